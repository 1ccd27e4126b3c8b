// Stand-in for the Crowd client's inactive account: the user gave the right password but is not active.
package com.atlassian.crowd.exception;

public class InactiveAccountException
    extends CrowdException
{
  public InactiveAccountException(final String message) {
    super(message);
  }
}
