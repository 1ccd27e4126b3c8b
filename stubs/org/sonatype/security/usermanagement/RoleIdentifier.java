// Stand-in for the host's role reference: a role id within a source, equal by both.
package org.sonatype.security.usermanagement;

import java.util.Objects;

public class RoleIdentifier
{
  private final String source;

  private final String roleId;

  public RoleIdentifier(final String source, final String roleId) {
    this.source = source;
    this.roleId = roleId;
  }

  public String getSource() {
    return source;
  }

  public String getRoleId() {
    return roleId;
  }

  @Override
  public boolean equals(final Object o) {
    return o instanceof RoleIdentifier && Objects.equals(source, ((RoleIdentifier) o).source)
        && Objects.equals(roleId, ((RoleIdentifier) o).roleId);
  }

  @Override
  public int hashCode() {
    return Objects.hash(source, roleId);
  }

  @Override
  public String toString() {
    return source + ":" + roleId;
  }
}
