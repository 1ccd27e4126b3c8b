// Stand-in for the Crowd client's expired credential: the user's password has expired.
package com.atlassian.crowd.exception;

public class ExpiredCredentialException
    extends CrowdException
{
  public ExpiredCredentialException(final String message) {
    super(message);
  }
}
