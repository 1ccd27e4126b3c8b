// Stand-in for the Crowd client's permission failure: the application may not perform the call.
package com.atlassian.crowd.exception;

public class ApplicationPermissionException
    extends CrowdException
{
  public ApplicationPermissionException(final String message) {
    super(message);
  }
}
