/*
 * Exposes Crowd groups as read-only Nexus roles. Every role lookup first checks whether the shared
 * Crowd facade is enabled. Listing roles falls back to an empty set on any failure, while fetching
 * one role raises NoSuchRoleException. Each group name becomes the role's id, name and
 * description, with the Crowd realm as its source. No privileges come from Crowd: the privilege
 * methods return null or an empty list.
 */
package com.telralix.nexus.crowd.internal;

import com.atlassian.crowd.search.query.entity.restriction.MatchMode;
import com.atlassian.crowd.search.query.entity.restriction.Property;
import com.atlassian.crowd.search.query.entity.restriction.PropertyImpl;
import com.atlassian.crowd.search.query.entity.restriction.TermRestriction;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Function;
import com.google.common.base.Preconditions;
import com.google.common.collect.Iterables;
import com.google.common.collect.Sets;
import com.telralix.nexus.crowd.Crowd;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.enterprise.inject.Typed;
import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.sonatype.nexus.security.authz.AbstractReadOnlyAuthorizationManager;
import org.sonatype.nexus.security.authz.AuthorizationManager;
import org.sonatype.nexus.security.privilege.NoSuchPrivilegeException;
import org.sonatype.nexus.security.privilege.Privilege;
import org.sonatype.nexus.security.role.NoSuchRoleException;
import org.sonatype.nexus.security.role.Role;

/**
 * Crowd {@link AuthorizationManager}.
 */
@Named("Crowd")
@Typed(AuthorizationManager.class)
@Singleton
public class CrowdAuthorizationManager
    extends AbstractReadOnlyAuthorizationManager
{
  private static final Logger log = LoggerFactory.getLogger(CrowdAuthorizationManager.class);

  /**
   * Group attribute matched in listRoles, so only groups whose active flag is true are returned.
   */
  @VisibleForTesting
  protected static final Property<Boolean> ACTIVE = new PropertyImpl<Boolean>("active", Boolean.class);

  private final Crowd crowd;

  @Inject
  public CrowdAuthorizationManager(final Crowd crowd) {
    this.crowd = Preconditions.checkNotNull(crowd);
  }

  @Override
  public String getSource() {
    return CrowdConstants.CROWD_REALM_NAME;
  }

  @Override
  public Set<Role> listRoles() {
    if (crowd.isEnabled()) {
      try {
        // Searches from index 0 with Integer.MAX_VALUE as the result limit, so all active groups
        // are fetched in one call.
        return convertToRoles(crowd.client().searchGroupNames(new TermRestriction<>(ACTIVE, MatchMode.EXACTLY_MATCHES, true), 0, Integer.MAX_VALUE));
      }
      catch (Exception e) {
        // With debug logging on, the full stack trace is logged; otherwise only the exception
        // class and message are logged.
        if (log.isDebugEnabled()) {
          log.error("Unable to list roles", e);
        }
        else {
          log.error("Unable to list roles due to {}/{}", e.getClass().getName(), e.getMessage());
        }
      }
    }
    else {
      log.debug("Crowd client is not enabled.");
    }
    return Collections.emptySet();
  }

  @Override
  public Role getRole(final String id) throws NoSuchRoleException {
    if (crowd.isEnabled()) {
      try {
        // Any failure here, including a missing group or an inoperable client, surfaces as
        // NoSuchRoleException carrying the original cause.
        return convertToRole(crowd.client().getGroup(id).getName());
      }
      catch (Exception e) {
        throw new NoSuchRoleException(id, e);
      }
    }
    else {
      // Unlike listRoles, a disabled facade is an error here rather than an empty result.
      throw new IllegalStateException("Crowd client is not enabled.");
    }
  }

  @Override
  public Set<Privilege> listPrivileges() {
    return null;
  }

  @Override
  public Privilege getPrivilege(String id) throws NoSuchPrivilegeException {
    return null;
  }

  @Override
  public Privilege getPrivilegeByName(String name) throws NoSuchPrivilegeException {
    return null;
  }

  @Override
  public List<Privilege> getPrivileges(Set<String> filter) {
    return Collections.emptyList();
  }

  @Override
  public String getRealmName() {
    return CrowdConstants.CROWD_REALM_NAME;
  }

  private Set<Role> convertToRoles(List<String> from) {
    // Iterables.transform gives a lazy view; copying it into a HashSet runs convertToRole once per
    // group name.
    return Sets.newHashSet(Iterables.transform(from, new Function<String, Role>(){

      @Override
      public Role apply(final String from) {
        return convertToRole(from);
      }
    }));
  }

  private Role convertToRole(final String from) {
    Role role = new Role();
    role.setRoleId(from);
    role.setName(from);
    role.setDescription(from);
    // Read-only, matching the read-only manager this class extends.
    role.setReadOnly(true);
    role.setSource(getSource());
    return role;
  }
}
