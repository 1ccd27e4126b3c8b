// Stand-in for the host's missing-privilege error.
package org.sonatype.nexus.security.privilege;

public class NoSuchPrivilegeException
    extends Exception
{
  public NoSuchPrivilegeException(final String id) {
    super("Privilege not found: " + id);
  }
}
