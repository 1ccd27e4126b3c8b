// Stand-in for the Crowd client's missing group: the server holds no group of the name asked for.
package com.atlassian.crowd.exception;

public class GroupNotFoundException
    extends CrowdException
{
  public GroupNotFoundException(final String message) {
    super(message);
  }
}
