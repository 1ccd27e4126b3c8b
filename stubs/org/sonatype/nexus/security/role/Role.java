// Stand-in for the host's role: a data holder.
package org.sonatype.nexus.security.role;

/**
 * Unlike the host's role, this stub carries no sets of privilege ids or nested role ids.
 */
public class Role
{
  private String roleId;

  private String name;

  private String description;

  private String source;

  private boolean readOnly;

  public String getRoleId() {
    return roleId;
  }

  public void setRoleId(final String roleId) {
    this.roleId = roleId;
  }

  public String getName() {
    return name;
  }

  public void setName(final String name) {
    this.name = name;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(final String description) {
    this.description = description;
  }

  public String getSource() {
    return source;
  }

  public void setSource(final String source) {
    this.source = source;
  }

  public boolean isReadOnly() {
    return readOnly;
  }

  public void setReadOnly(final boolean readOnly) {
    this.readOnly = readOnly;
  }
}
