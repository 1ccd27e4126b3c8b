// Stand-in for the Crowd client's failed authentication: the application's or the user's name or password was refused.
package com.atlassian.crowd.exception;

public class InvalidAuthenticationException
    extends CrowdException
{
  public InvalidAuthenticationException(final String message) {
    super(message);
  }
}
