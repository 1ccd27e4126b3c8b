// Stand-in for the Crowd client's operation failure: the call did not complete, e.g. the server could not be reached.
package com.atlassian.crowd.exception;

public class OperationFailedException
    extends CrowdException
{
  public OperationFailedException(final String message) {
    super(message);
  }

  public OperationFailedException(final String message, final Throwable cause) {
    super(message, cause);
  }

  public OperationFailedException(final Throwable cause) {
    super(cause);
  }
}
