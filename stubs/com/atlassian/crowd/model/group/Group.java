// Stand-in for the Crowd client's group model: a group known by its name.
package com.atlassian.crowd.model.group;

public interface Group
{
  String getName();
}
