// Stand-in for the host's privilege: an id, a name, a description and the permission it grants.
package org.sonatype.nexus.security.privilege;

public class Privilege
{
  private String id;

  private String name;

  private String description;

  private String permission;

  public Privilege(final String id, final String name, final String description, final String permission) {
    this.id = id;
    this.name = name;
    this.description = description;
    this.permission = permission;
  }

  public String getId() {
    return id;
  }

  public String getName() {
    return name;
  }

  public String getDescription() {
    return description;
  }

  public String getPermission() {
    return permission;
  }
}
