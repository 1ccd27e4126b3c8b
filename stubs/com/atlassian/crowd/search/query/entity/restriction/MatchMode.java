// Stand-in for the Crowd client's match modes: how a term restriction compares a property with its value.
package com.atlassian.crowd.search.query.entity.restriction;

public enum MatchMode
{
  EXACTLY_MATCHES,
  STARTS_WITH
}
