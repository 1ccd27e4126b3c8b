// Stand-in for the host's authorization manager: the roles and privileges one source gives.
package org.sonatype.nexus.security.authz;

import java.util.List;
import java.util.Set;

import org.sonatype.nexus.security.privilege.NoSuchPrivilegeException;
import org.sonatype.nexus.security.privilege.Privilege;
import org.sonatype.nexus.security.role.NoSuchRoleException;
import org.sonatype.nexus.security.role.Role;

/**
 * The host's interface also declares the writing half (adding, updating and deleting roles and
 * privileges), which this stub leaves out.
 */
public interface AuthorizationManager
{
  String getSource();

  String getRealmName();

  boolean supportsWrite();

  Set<Role> listRoles();

  Role getRole(String id) throws NoSuchRoleException;

  Set<Privilege> listPrivileges();

  Privilege getPrivilege(String id) throws NoSuchPrivilegeException;

  Privilege getPrivilegeByName(String name) throws NoSuchPrivilegeException;

  List<Privilege> getPrivileges(Set<String> ids);
}
