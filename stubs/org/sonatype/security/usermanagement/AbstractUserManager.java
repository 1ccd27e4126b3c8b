// Stand-in for the host's user manager base: its logger and its in-memory filter of users by search criteria.
package org.sonatype.security.usermanagement;

import java.util.Collections;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractUserManager
    implements UserManager
{
  protected final Logger log = LoggerFactory.getLogger(getClass());

  /**
   * Keeps the users whose id starts with the criteria's user id, whose email equals its email, and who hold one of its
   * role ids; an unset criterion keeps every user.
   */
  protected Set<User> filterListInMemeory(final Set<User> users, final UserSearchCriteria criteria) {
    return users.stream().filter(user -> matches(user, criteria)).collect(Collectors.toSet());
  }

  private boolean matches(final User user, final UserSearchCriteria criteria) {
    if (criteria.getUserId() != null && !criteria.getUserId().isEmpty()
        && !user.getUserId().toLowerCase().startsWith(criteria.getUserId().toLowerCase())) {
      return false;
    }
    if (criteria.getEmail() != null && !criteria.getEmail().isEmpty()
        && !criteria.getEmail().equalsIgnoreCase(user.getEmailAddress())) {
      return false;
    }
    Set<String> roleIds = criteria.getOneOfRoleIds() == null ? Collections.emptySet() : criteria.getOneOfRoleIds();
    return roleIds.isEmpty() || user.getRoles().stream().anyMatch(role -> roleIds.contains(role.getRoleId()));
  }
}
