// Stand-in for the Crowd client's search property implementation: a property name with its value type.
package com.atlassian.crowd.search.query.entity.restriction;

import com.google.common.base.Preconditions;

public class PropertyImpl<T>
    implements Property<T>
{
  private final String propertyName;

  private final Class<T> propertyType;

  public PropertyImpl(final String propertyName, final Class<T> propertyType) {
    this.propertyName = Preconditions.checkNotNull(propertyName);
    this.propertyType = Preconditions.checkNotNull(propertyType);
  }

  @Override
  public String getPropertyName() {
    return propertyName;
  }

  @Override
  public Class<T> getPropertyType() {
    return propertyType;
  }
}
