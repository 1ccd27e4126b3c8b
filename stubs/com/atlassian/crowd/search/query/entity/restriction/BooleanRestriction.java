// Stand-in for the Crowd client's combined restriction: met when all of its restrictions are met.
package com.atlassian.crowd.search.query.entity.restriction;

import com.atlassian.crowd.embedded.api.SearchRestriction;
import com.google.common.collect.ImmutableList;

import java.util.Collection;
import java.util.List;

public class BooleanRestriction
    implements SearchRestriction
{
  private final List<SearchRestriction> restrictions;

  public BooleanRestriction(final Collection<? extends SearchRestriction> restrictions) {
    this.restrictions = ImmutableList.copyOf(restrictions);
  }

  public List<SearchRestriction> getRestrictions() {
    return restrictions;
  }
}
