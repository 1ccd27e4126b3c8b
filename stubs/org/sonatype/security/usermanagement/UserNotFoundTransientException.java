// Stand-in for the host's error for a user that could not be looked up for now (the source is unreachable).
package org.sonatype.security.usermanagement;

public class UserNotFoundTransientException
    extends UserNotFoundException
{
  public UserNotFoundTransientException(final String userId, final String message, final Throwable cause) {
    super(userId, message, cause);
  }
}
