// Stand-in for the Crowd client's invalid user: the server refused a user to add or update.
package com.atlassian.crowd.exception;

public class InvalidUserException
    extends CrowdException
{
  public InvalidUserException(final String message) {
    super(message);
  }
}
