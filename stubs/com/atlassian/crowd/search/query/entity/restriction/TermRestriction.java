// Stand-in for the Crowd client's term restriction: a property compared with a value in a match mode.
package com.atlassian.crowd.search.query.entity.restriction;

import com.atlassian.crowd.embedded.api.SearchRestriction;
import com.google.common.base.Preconditions;

public class TermRestriction<T>
    implements SearchRestriction
{
  private final Property<T> property;

  private final MatchMode matchMode;

  private final T value;

  public TermRestriction(final Property<T> property, final MatchMode matchMode, final T value) {
    this.property = Preconditions.checkNotNull(property);
    this.matchMode = Preconditions.checkNotNull(matchMode);
    this.value = Preconditions.checkNotNull(value);
  }

  public Property<T> getProperty() {
    return property;
  }

  public MatchMode getMatchMode() {
    return matchMode;
  }

  public T getValue() {
    return value;
  }
}
