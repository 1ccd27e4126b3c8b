// Stand-in for the Crowd client's search property: the name and type of an entity property a restriction tests.
package com.atlassian.crowd.search.query.entity.restriction;

public interface Property<T>
{
  String getPropertyName();

  Class<T> getPropertyType();
}
