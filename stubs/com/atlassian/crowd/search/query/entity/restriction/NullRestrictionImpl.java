// Stand-in for the Crowd client's empty restriction: a search condition that every entity meets.
package com.atlassian.crowd.search.query.entity.restriction;

import com.atlassian.crowd.embedded.api.SearchRestriction;

public final class NullRestrictionImpl
    implements SearchRestriction
{
  public static final NullRestrictionImpl INSTANCE = new NullRestrictionImpl();

  private NullRestrictionImpl() {
  }
}
