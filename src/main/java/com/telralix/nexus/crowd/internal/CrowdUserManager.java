/*
 * Adapts a Crowd server, reached through the injected Crowd's client(), to the security
 * framework's user manager contract: it looks up, creates, updates and deletes users, changes
 * passwords, and lists or searches users. Crowd users become DefaultUser objects with source
 * "Crowd" and roles built from the user's nested Crowd group names, so each conversion makes one
 * more group request. Create and update return the user by calling getUser again afterwards, so
 * the result reflects what Crowd stored. A missing Crowd configuration is reported as a transient
 * not-found on single-user calls and as an empty set on listing calls.
 */
package com.telralix.nexus.crowd.internal;

import com.atlassian.crowd.embedded.api.PasswordCredential;
import com.atlassian.crowd.embedded.api.SearchRestriction;
import com.atlassian.crowd.exception.OperationFailedException;
import com.atlassian.crowd.integration.rest.entity.UserEntity;
import com.atlassian.crowd.search.builder.Combine;
import com.atlassian.crowd.search.query.entity.restriction.MatchMode;
import com.atlassian.crowd.search.query.entity.restriction.NullRestrictionImpl;
import com.atlassian.crowd.search.query.entity.restriction.Property;
import com.atlassian.crowd.search.query.entity.restriction.PropertyImpl;
import com.atlassian.crowd.search.query.entity.restriction.TermRestriction;
import com.google.common.base.Function;
import com.google.common.base.Preconditions;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.telralix.nexus.crowd.Crowd;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;
import javax.enterprise.inject.Typed;
import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import org.codehaus.plexus.util.StringUtils;
import org.sonatype.configuration.validation.InvalidConfigurationException;
import org.sonatype.security.usermanagement.AbstractUserManager;
import org.sonatype.security.usermanagement.DefaultUser;
import org.sonatype.security.usermanagement.RoleIdentifier;
import org.sonatype.security.usermanagement.User;
import org.sonatype.security.usermanagement.UserManager;
import org.sonatype.security.usermanagement.UserNotFoundException;
import org.sonatype.security.usermanagement.UserNotFoundTransientException;
import org.sonatype.security.usermanagement.UserSearchCriteria;
import org.sonatype.security.usermanagement.UserStatus;

/**
 * Crowd {@link UserManager}.
 */
@Named(CrowdUserManager.SOURCE)
@Typed(value = UserManager.class)
@Singleton
public class CrowdUserManager extends AbstractUserManager {

  /**
   * Serves as the bean name, as the source stamped on every converted user, and as the only role
   * source that addUser and updateUser treat as a Crowd group.
   */
  public static final String SOURCE = "Crowd";

  /**
   * Crowd's "name" property; searches match a requested user id against it as a prefix.
   */
  private static final Property<String> USERNAME = new PropertyImpl<>("name", String.class);

  /**
   * Crowd's "email" property; searches require an exact match on it.
   */
  private static final Property<String> EMAIL = new PropertyImpl<>("email", String.class);

  private final Crowd crowd;

  @Inject
  public CrowdUserManager(final Crowd crowd) {
    // Rejecting null here makes construction fail at once rather than on the first crowd.client()
    // call.
    this.crowd = Preconditions.checkNotNull(crowd);
  }

  @Override
  public String getAuthenticationRealmName() {
    return "Crowd";
  }

  @Override
  public String getSource() {
    return SOURCE;
  }

  @Override
  public boolean supportsWrite() {
    return true;
  }

  @Override
  public User getUser(final String userId) throws UserNotFoundException {
    try {
      // The conversion also loads the user's roles. If that role lookup fails, the user is still
      // returned, with an empty role set.
      return convert(crowd.client().getUser(userId));
    }
    catch (com.atlassian.crowd.exception.UserNotFoundException e) {
      throw new UserNotFoundException(userId, e.getMessage(), e);
    }
    catch (CrowdNotConfiguredException e) {
      // crowd not configured
      throw new UserNotFoundTransientException(userId, e.getMessage(), e);
    }
    catch (Exception e) {
      CrowdRealm.logWarning(log, "Unable to look up Crowd user " + userId, e);
      // Any other failure becomes a transient not-found rather than a plain one, so callers can
      // tell an unreachable server from a user that is truly absent.
      throw new UserNotFoundTransientException(userId, e.getMessage(), e);
    }
  }

  @Override
  public User addUser(final User user, final String password) throws InvalidConfigurationException {
    try {
      // The user must exist before memberships can be added. For roles {(Crowd, dev), (default,
      // admin)}, only dev is added as a Crowd group.
      crowd.client().addUser(convert(user), new PasswordCredential(password));
      for (RoleIdentifier roleIdentifier : user.getRoles()) {
        if (roleIdentifier.getSource().equals(SOURCE)) {
          crowd.client().addUserToGroup(user.getUserId(), roleIdentifier.getRoleId());
        }
      }
      // Any failure above, including a failure while adding groups, becomes
      // InvalidConfigurationException. By that point the user may already exist in Crowd.
      return getUser(user.getUserId());
    }
    catch (Exception e) {
      CrowdRealm.logError(log, "Failed to create Crowd user " + user.getUserId(), e);
      throw new InvalidConfigurationException("Failed to create Crowd user " + user.getUserId(), e);
    }
  }

  @Override
  public User updateUser(final User user) throws UserNotFoundException, InvalidConfigurationException {
    try {
      crowd.client().updateUser(convert(user));
      // The old roles come from nested membership, so they include groups the user holds only
      // through other groups.
      final Set<RoleIdentifier> oldRoles = getRoles(user.getUserId());
      // This filtered view drops null roles and roles from other sources, so foreign roles are
      // never sent to Crowd.
      final Set<RoleIdentifier> newRoles = Sets.filter(user.getRoles(), new Predicate<RoleIdentifier>()
      {
        @Override
        public boolean apply(@Nullable final RoleIdentifier roleIdentifier) {
          return roleIdentifier != null && getSource().equals(roleIdentifier.getSource());
        }
      });
      // Only the difference is applied. Example: old {a, b} and new {b, c} removes a and adds c; b
      // is untouched. Only direct memberships are removed: a group held through another group stays.
      final List<String> directGroups = crowd.client().getNamesOfGroupsForUser(user.getUserId(), 0, Integer.MAX_VALUE);
      for (RoleIdentifier roleIdentifier : Sets.difference(oldRoles, newRoles)) {
        if (directGroups.contains(roleIdentifier.getRoleId())) {
          crowd.client().removeUserFromGroup(user.getUserId(), roleIdentifier.getRoleId());
        }
      }
      // Groups already held only through nesting are in oldRoles, so they are not added as direct
      // memberships. Example: if c is inherited and new is {c}, nothing is added.
      for (RoleIdentifier roleIdentifier : Sets.difference(newRoles, oldRoles)) {
        crowd.client().addUserToGroup(user.getUserId(), roleIdentifier.getRoleId());
      }
      return getUser(user.getUserId());
    }
    catch (com.atlassian.crowd.exception.UserNotFoundException e) {
      throw new UserNotFoundException(user.getUserId(), e.getMessage(), e);
    }
    catch (CrowdNotConfiguredException e) {
      throw new UserNotFoundTransientException(user.getUserId(), e.getMessage(), e);
    }
    catch (OperationFailedException e) {
      // This catch must come before the general Exception catch. Otherwise Crowd operation
      // failures would be reported as configuration errors instead of transient not-found.
      CrowdRealm.logWarning(log, "Unable to update Crowd user " + user.getUserId(), e);
      throw new UserNotFoundTransientException(user.getUserId(), e.getMessage(), e);
    }
    catch (Exception e) {
      CrowdRealm.logError(log, "Failed to update Crowd user " + user.getUserId(), e);
      throw new InvalidConfigurationException("Failed to update Crowd user " + user.getUserId(), e);
    }
  }

  @Override
  public void deleteUser(final String userId) throws UserNotFoundException {
    try {
      crowd.client().removeUser(userId);
    }
    catch (com.atlassian.crowd.exception.UserNotFoundException e) {
      throw new UserNotFoundException(userId, e.getMessage(), e);
    }
    catch (CrowdNotConfiguredException e) {
      throw new UserNotFoundTransientException(userId, e.getMessage(), e);
    }
    catch (OperationFailedException e) {
      CrowdRealm.logWarning(log, "Unable to remove Crowd user " + userId, e);
      throw new UserNotFoundTransientException(userId, e.getMessage(), e);
    }
    catch (Exception e) {
      CrowdRealm.logError(log, "Unable to remove Crowd user " + userId, e);
      // Unlike the other write methods, an unexpected failure during deletion surfaces as a plain
      // not-found.
      throw new UserNotFoundException(userId, e.getMessage(), e);
    }
  }

  @Override
  public void changePassword(final String userId, final String newPassword)
      throws UserNotFoundException, InvalidConfigurationException
  {
    try {
      // Only the password changes; the profile and memberships stay as they are.
      crowd.client().updateUserCredential(userId, newPassword);
    }
    catch (com.atlassian.crowd.exception.UserNotFoundException e) {
      throw new UserNotFoundException(userId, e.getMessage(), e);
    }
    catch (CrowdNotConfiguredException e) {
      throw new UserNotFoundTransientException(userId, e.getMessage(), e);
    }
    catch (OperationFailedException e) {
      CrowdRealm.logWarning(log, "Unable to update credentials of Crowd user " + userId, e);
      throw new UserNotFoundTransientException(userId, e.getMessage(), e);
    }
    catch (Exception e) {
      CrowdRealm.logError(log, "Failed to update credentials of user " + userId, e);
      throw new InvalidConfigurationException("Failed to update credentials of Crowd user " + userId, e);
    }
  }

  @Override
  public Set<String> listUserIds() {
    try {
      // Uses the match-everything restriction and paging from 0 to Integer.MAX_VALUE to fetch
      // every name in one request.
      return Sets.newHashSet(crowd.client().searchUserNames(allUsers(), 0, Integer.MAX_VALUE));
    }
    catch (CrowdNotConfiguredException e) {
      // crowd not configured
      return Collections.emptySet();
    }
    catch (Exception e) {
      // Listing degrades to an empty set instead of throwing, so a Crowd outage looks like having
      // no users.
      CrowdRealm.logWarning(log, "Failed to retrieve Crowd users", e);
      return Collections.emptySet();
    }
  }

  @Override
  public Set<User> listUsers() {
    return searchUsers(allUsers());
  }

  @Override
  public Set<User> searchUsers(final UserSearchCriteria criteria) {
    // A criteria without a source matches any source; a criteria naming another source gets no
    // Crowd users.
    if (criteria.getSource() == null || getSource().equals(criteria.getSource())) {
      // Crowd narrows the results on the server, then the inherited in-memory filter applies the
      // same criteria to what comes back.
      return filterListInMemeory(searchUsers(asSearchRestriction(criteria)), criteria);
    }
    else {
      return Collections.emptySet();
    }
  }

  private Set<User> searchUsers(final SearchRestriction restriction) {
    try {
      Iterable<com.atlassian.crowd.model.user.User> users =
          crowd.client().searchUsers(restriction, 0, Integer.MAX_VALUE);
      // Copying the lazy transform into a HashSet runs every conversion, and its role lookups,
      // inside this try. Their failures therefore fall into the catches below.
      return Sets.newHashSet(Iterables.transform(users, new Function<com.atlassian.crowd.model.user.User, User>()
      {
        @Nullable
        @Override
        public User apply(@Nullable final com.atlassian.crowd.model.user.User input) {
          return convert(input);
        }
      }));
    }
    catch (CrowdNotConfiguredException e) {
      // crowd not configured
      return Collections.emptySet();
    }
    catch (Exception e) {
      CrowdRealm.logWarning(log, "Failed to retrieve Crowd users", e);
      return Collections.emptySet();
    }
  }

  private SearchRestriction allUsers() {
    return asSearchRestriction(null);
  }

  private SearchRestriction asSearchRestriction(final UserSearchCriteria criteria) {
    List<SearchRestriction> restrictions = Lists.newArrayList();
    if (criteria != null) {
      if (StringUtils.isNotEmpty(criteria.getUserId())) {
        restrictions.add(new TermRestriction<>(USERNAME, MatchMode.STARTS_WITH, criteria.getUserId()));
      }
      if (StringUtils.isNotEmpty(criteria.getEmail())) {
        restrictions.add(new TermRestriction<>(EMAIL, MatchMode.EXACTLY_MATCHES, criteria.getEmail()));
      }
    }
    if (restrictions.isEmpty()) {
      return NullRestrictionImpl.INSTANCE;
    }
    else if (restrictions.size() == 1) {
      return restrictions.get(0);
    }
    else {
      return Combine.allOf(restrictions);
    }
  }

  private Set<RoleIdentifier> getRoles(final String userId) {
    try {
      // Each group name becomes a RoleIdentifier with this manager's source. Any failure yields an
      // empty mutable set, so a conversion never fails on roles.
      List<String> groups = crowd.client().getNamesOfGroupsForNestedUser(userId, 0, Integer.MAX_VALUE);
      return Sets.newHashSet(Iterables.transform(groups, new Function<String, RoleIdentifier>()
      {
        @Override
        public RoleIdentifier apply(final String groupId) {
          return new RoleIdentifier(getSource(), groupId);
        }
      }));
    }
    catch (Exception e) {
      CrowdRealm.logWarning(log, "Unable to look roles for user " + userId, e);
      return Sets.newHashSet();
    }
  }

  private User convert(final com.atlassian.crowd.model.user.User crowdUser) {
    DefaultUser user = new DefaultUser();
    user.setUserId(crowdUser.getName());
    user.setFirstName(crowdUser.getFirstName());
    user.setLastName(crowdUser.getLastName());
    user.setEmailAddress(crowdUser.getEmailAddress());
    // Crowd's active flag maps to active; an inactive Crowd user becomes disabled.
    user.setStatus(crowdUser.isActive() ? UserStatus.active : UserStatus.disabled);
    user.setSource(SOURCE);
    // This happens after setUserId because the role lookup uses the converted id.
    user.setRoles(getRoles(user.getUserId()));
    return user;
  }

  private com.atlassian.crowd.model.user.User convert(final User user) {
    // The display name joins the first and last names with a space, for example "Ada" and
    // "Lovelace" give "Ada Lovelace". The active flag is true only when the status equals active,
    // so any other status, null included, creates or updates an inactive Crowd user.
    return new UserEntity(
        user.getUserId(),
        user.getFirstName(),
        user.getLastName(),
        user.getFirstName() + " " + user.getLastName(),
        user.getEmailAddress(),
        null,
        UserStatus.active.equals(user.getStatus())
    );
  }
}
