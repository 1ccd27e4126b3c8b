// Stand-in for the Crowd client's checked base exception: every failure the client reports derives from it.
package com.atlassian.crowd.exception;

public abstract class CrowdException
    extends Exception
{
  protected CrowdException(final String message) {
    super(message);
  }

  protected CrowdException(final String message, final Throwable cause) {
    super(message, cause);
  }

  protected CrowdException(final Throwable cause) {
    super(cause);
  }
}
