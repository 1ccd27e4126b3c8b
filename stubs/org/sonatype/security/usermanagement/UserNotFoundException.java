// Stand-in for the host's missing-user error.
package org.sonatype.security.usermanagement;

public class UserNotFoundException
    extends Exception
{
  private final String userId;

  public UserNotFoundException(final String userId, final String message, final Throwable cause) {
    super("User not found: " + userId + " (" + message + ")", cause);
    this.userId = userId;
  }

  public String getUserId() {
    return userId;
  }
}
