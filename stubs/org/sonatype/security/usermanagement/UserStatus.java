// Stand-in for the host's user status.
package org.sonatype.security.usermanagement;

public enum UserStatus
{
  active, disabled
}
