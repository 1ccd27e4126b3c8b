// Stand-in for the Crowd client's restriction builder: combines restrictions into one that needs all of them.
package com.atlassian.crowd.search.builder;

import com.atlassian.crowd.embedded.api.SearchRestriction;
import com.atlassian.crowd.search.query.entity.restriction.BooleanRestriction;

import java.util.Collection;

public final class Combine
{
  private Combine() {
  }

  public static BooleanRestriction allOf(final Collection<? extends SearchRestriction> restrictions) {
    return new BooleanRestriction(restrictions);
  }
}
