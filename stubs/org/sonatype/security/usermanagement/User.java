// Stand-in for the host's user.
package org.sonatype.security.usermanagement;

import java.util.Set;

public interface User
{
  String getUserId();

  String getFirstName();

  String getLastName();

  String getEmailAddress();

  String getSource();

  UserStatus getStatus();

  Set<RoleIdentifier> getRoles();
}
