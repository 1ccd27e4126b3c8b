// Stand-in for the host's static security hook: privileges a plug-in ships.
package org.sonatype.security.realms.tools;

import java.util.List;

import org.sonatype.nexus.security.privilege.Privilege;

public interface StaticSecurityResource
{
  List<Privilege> getPrivileges();
}
