// Stand-in for the Crowd client's missing user: the server holds no user of the name asked for.
package com.atlassian.crowd.exception;

public class UserNotFoundException
    extends CrowdException
{
  public UserNotFoundException(final String message) {
    super(message);
  }
}
