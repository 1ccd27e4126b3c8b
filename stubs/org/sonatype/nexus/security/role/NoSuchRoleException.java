// Stand-in for the host's missing-role error.
package org.sonatype.nexus.security.role;

public class NoSuchRoleException
    extends Exception
{
  public NoSuchRoleException(final String id, final Throwable cause) {
    super("Role not found: " + id, cause);
  }
}
