/*
 * Tests the Crowd realm, CrowdUserManager and CrowdAuthorizationManager against a local Crowd
 * server. The server is loaded from the sample directory before every test and stopped after it,
 * so changes one test makes to users or groups do not reach the next. The client CrowdImpl builds
 * for that server is wrapped in a Mockito spy so tests can verify which group calls reached it.
 * The realm gets its other members from a class-wide injector before its private crowd field is
 * replaced by reflection.
 */
package com.telralix.nexus.crowd.internal;

import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.util.Set;
import java.util.stream.Collectors;

import com.atlassian.crowd.service.client.CrowdClient;
import com.google.inject.Injector;
import com.telralix.nexus.crowd.Crowd;
import com.telralix.nexus.crowd.CrowdConfiguration;
import crowd.server.CrowdServer;
import example.CrowdExample;
import org.apache.shiro.authc.AccountException;
import org.apache.shiro.authc.AuthenticationException;
import org.apache.shiro.authc.AuthenticationToken;
import org.apache.shiro.authc.DisabledAccountException;
import org.apache.shiro.authc.IncorrectCredentialsException;
import org.apache.shiro.authc.UsernamePasswordToken;
import org.apache.shiro.authc.pam.UnsupportedTokenException;
import org.apache.shiro.subject.SimplePrincipalCollection;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.sonatype.nexus.security.role.NoSuchRoleException;
import org.sonatype.nexus.security.role.Role;
import org.sonatype.security.usermanagement.DefaultUser;
import org.sonatype.security.usermanagement.RoleIdentifier;
import org.sonatype.security.usermanagement.User;
import org.sonatype.security.usermanagement.UserNotFoundException;
import org.sonatype.security.usermanagement.UserNotFoundTransientException;
import org.sonatype.security.usermanagement.UserSearchCriteria;
import org.sonatype.security.usermanagement.UserStatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.spy;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

/**
 * Login, users and roles over Crowd. These components sit behind the licence check, so the tests begin behind it: the
 * facade is a mock whose client is the one {@code CrowdImpl.client(config)} makes for the Crowd server stand-in.
 */
public class CrowdUsersTest
{
  /**
   * Shared by all tests and used only to build components; server, client and facade are made anew
   * for each test.
   */
  private static Injector injector;

  private CrowdServer server;

  private CrowdClient client;

  private Crowd crowd;

  @BeforeClass
  public static void startHost() {
    injector = CrowdExample.start();
  }

  @Before
  public void startCrowd() throws Exception {
    // Reloading the server from the file for each test resets users, passwords and group
    // memberships that earlier tests changed.
    server = CrowdServer.start(0, Paths.get("stubs/crowd/server/sample-directory.txt"));
    // The spy forwards calls to the real client and records them for the verify checks of the
    // update test.
    client = spy(clientFor(server.url()));
    crowd = activeCrowd(client);
  }

  @After
  public void stopCrowd() {
    server.stop();
  }

  /**
   * Builds a client named nexus with password nexus-secret for any URL; the unreachable-server
   * test uses it with port 1.
   */
  private static CrowdClient clientFor(final String url) {
    return injector.getInstance(CrowdImpl.class).client(new CrowdConfiguration().withApplicationName("nexus")
        .withApplicationPassword("nexus-secret").withCrowdServerUrl(url));
  }

  /**
   * The mock reports enabled, and tests may re-stub isEnabled to false on the same object.
   */
  private static Crowd activeCrowd(final CrowdClient client) {
    Crowd crowd = mock(Crowd.class);
    when(crowd.client()).thenReturn(client);
    when(crowd.isEnabled()).thenReturn(true);
    return crowd;
  }

  /**
   * The realm as the injector fills it, its facade then swapped for the one behind the licence check.
   */
  private static CrowdRealm realm(final Crowd crowd) {
    try {
      CrowdRealm realm = new CrowdRealm();
      // Injection runs first, so the reflective write that follows replaces only crowd and is not
      // overwritten.
      injector.injectMembers(realm);
      // The field is found by its name; if CrowdRealm renames it, NoSuchFieldException arises and
      // becomes IllegalStateException.
      Field field = CrowdRealm.class.getDeclaredField("crowd");
      field.setAccessible(true);
      field.set(realm, crowd);
      return realm;
    }
    catch (ReflectiveOperationException e) {
      throw new IllegalStateException(e);
    }
  }

  /**
   * Turns the outcome into a string: the success text, or the exception's simple name and message,
   * so tests compare the whole result or its start.
   */
  private static String login(final CrowdRealm realm, final AuthenticationToken token) {
    try {
      realm.getAuthenticationInfo(token);
      return "logged in";
    }
    catch (AuthenticationException e) {
      return e.getClass().getSimpleName() + ": " + e.getMessage();
    }
  }

  @Test
  public void rightPasswordPassesCrowdAndThenMeetsTheLicenceCheck() {
    // The expected licence message shows the password passed Crowd and the realm refused
    // afterwards.
    assertEquals(AccountException.class.getSimpleName() + ": Unable to login due to license limitation",
        login(realm(crowd), new UsernamePasswordToken("alice", "alice-secret")));
  }

  @Test
  public void crowdRefusalsBecomeShiroErrors() {
    CrowdRealm realm = realm(crowd);
    // A wrong password, bob's inactive account and a token that is no UsernamePasswordToken each
    // map to a Shiro exception of their own.
    assertTrue(login(realm, new UsernamePasswordToken("alice", "wrong")).startsWith(
        IncorrectCredentialsException.class.getSimpleName()));
    assertTrue(login(realm, new UsernamePasswordToken("bob", "bob-secret")).startsWith(
        DisabledAccountException.class.getSimpleName()));
    assertTrue(login(realm, mock(AuthenticationToken.class)).startsWith(UnsupportedTokenException.class.getSimpleName()));
    // the program's own facade: no Crowd capability is active
    CrowdRealm inactive = new CrowdRealm();
    injector.injectMembers(inactive);
    // Without an active capability no client can be had, and the failure surfaces as a plain
    // AuthenticationException with this message.
    assertEquals("AuthenticationException: Could not retrieve info from Crowd.",
        login(inactive, new UsernamePasswordToken("alice", "alice-secret")));
  }

  @Test
  public void authorizationHoldsTheNestedGroups() {
    CrowdRealm realm = realm(crowd);
    SimplePrincipalCollection alice = new SimplePrincipalCollection("alice", "Crowd");
    // hasRole must see every group alice belongs to, including nested membership, and nothing
    // more.
    assertTrue(realm.hasRole(alice, "developers") && realm.hasRole(alice, "staff"));
    assertFalse(realm.hasRole(alice, "admins"));
  }

  @Test
  public void getUserConvertsTheCrowdUser() throws Exception {
    User alice = new CrowdUserManager(crowd).getUser("alice");
    // Joining first name, last name, email, status and source into one string checks all five
    // conversions in one assertion.
    assertEquals("Alice Archer alice@example.com active Crowd", alice.getFirstName() + " " + alice.getLastName() + " "
        + alice.getEmailAddress() + " " + alice.getStatus() + " " + alice.getSource());
    // Each Crowd group becomes a RoleIdentifier with source Crowd.
    assertEquals(Set.of(new RoleIdentifier("Crowd", "developers"), new RoleIdentifier("Crowd", "staff")), alice.getRoles());
    // bob's inactive account converts to UserStatus.disabled.
    assertEquals(UserStatus.disabled, new CrowdUserManager(crowd).getUser("bob").getStatus());
  }

  @Test
  public void missingUserIsNotFoundAndUnreachableServerIsTransient() throws Exception {
    // The transient catch comes first so that a transient failure fails the test instead of
    // reaching the broader catch below.
    try {
      new CrowdUserManager(crowd).getUser("nobody");
      fail();
    }
    catch (UserNotFoundTransientException e) {
      fail("a missing user is not transient");
    }
    catch (UserNotFoundException expected) {
    }
    try {
      // Port 1 on the loopback address is taken to have nothing listening, so the lookup cannot
      // reach Crowd and must be reported as transient.
      new CrowdUserManager(activeCrowd(clientFor("http://127.0.0.1:1/crowd"))).getUser("alice");
      fail();
    }
    catch (UserNotFoundTransientException expected) {
    }
  }

  @Test
  public void listsAllUsers() {
    CrowdUserManager users = new CrowdUserManager(crowd);
    // The sample directory holds these three users.
    assertEquals(Set.of("alice", "bob", "carol"), users.listUserIds());
    assertEquals(3, users.listUsers().size());
  }

  @Test
  public void searchGoesToCrowdByIdAndEmailAndFiltersTheRestInMemory() {
    CrowdUserManager users = new CrowdUserManager(crowd);
    UserSearchCriteria criteria = new UserSearchCriteria();
    // ca finds carol, so the id criterion is not an exact match.
    criteria.setUserId("ca");
    assertEquals(Set.of("carol"), ids(users.searchUsers(criteria)));
    criteria = new UserSearchCriteria();
    criteria.setEmail("bob@example.com");
    assertEquals(Set.of("bob"), ids(users.searchUsers(criteria)));
    criteria = new UserSearchCriteria();
    // Only alice holds staff; the role criterion applies to the users already fetched.
    criteria.setOneOfRoleIds(Set.of("staff"));
    assertEquals(Set.of("alice"), ids(users.searchUsers(criteria)));
    // Adding source default excludes every user, since all of them come from source Crowd.
    criteria.setSource("default");
    assertTrue(users.searchUsers(criteria).isEmpty());
  }

  private static Set<String> ids(final Set<User> users) {
    return users.stream().map(User::getUserId).collect(Collectors.toSet());
  }

  @Test
  public void addUserJoinsItsCrowdGroupsOnly() throws Exception {
    DefaultUser dave = new DefaultUser();
    dave.setUserId("dave");
    dave.setFirstName("Dave");
    dave.setLastName("Diaz");
    dave.setEmailAddress("dave@example.com");
    dave.setStatus(UserStatus.active);
    // One role from Crowd and one from source default; only the Crowd one should become a group
    // membership.
    dave.setRoles(Set.of(new RoleIdentifier("Crowd", "admins"), new RoleIdentifier("default", "nx-admin")));
    User added = new CrowdUserManager(crowd).addUser(dave, "dave-secret");
    assertEquals(Set.of(new RoleIdentifier("Crowd", "admins")), added.getRoles());
    // Read back through the client, the user exists on the server with its display name built from
    // first and last name.
    assertEquals("Dave Diaz", client.getUser("dave").getDisplayName());
  }

  @Test
  public void updateUserAppliesOnlyTheDifferenceOfGroups() throws Exception {
    CrowdUserManager users = new CrowdUserManager(crowd);
    // The cast relies on getUser returning a DefaultUser.
    DefaultUser carol = (DefaultUser) users.getUser("carol");
    // carol starts in admins; the update should add developers, remove admins and never send
    // nx-admin, which belongs to source default.
    carol.setRoles(Set.of(new RoleIdentifier("Crowd", "developers"), new RoleIdentifier("default", "nx-admin")));
    User updated = users.updateUser(carol);
    verify(client).addUserToGroup("carol", "developers");
    verify(client).removeUserFromGroup("carol", "admins");
    verify(client, never()).removeUserFromGroup("carol", "nx-admin");
    // staff was not requested, so the returned roles are what Crowd reports after the update, not
    // the requested set.
    assertEquals(Set.of(new RoleIdentifier("Crowd", "developers"), new RoleIdentifier("Crowd", "staff")), updated.getRoles());
  }

  @Test
  public void deleteUserAndChangePassword() throws Exception {
    CrowdUserManager users = new CrowdUserManager(crowd);
    users.changePassword("alice", "new-secret");
    // Authenticating with the new password throws if the change did not take, so no assertion is
    // needed.
    client.authenticateUser("alice", "new-secret");
    users.deleteUser("bob");
    // After deleting bob only the other two users remain.
    assertEquals(Set.of("alice", "carol"), users.listUserIds());
  }

  @Test
  public void listRolesGivesTheActiveGroupsAsReadOnlyCrowdRoles() {
    Set<Role> roles = new CrowdAuthorizationManager(crowd).listRoles();
    // Every group in the sample directory becomes a role, each read-only with source Crowd.
    assertEquals(Set.of("developers", "admins", "staff"), roles.stream().map(Role::getRoleId).collect(Collectors.toSet()));
    assertTrue(roles.stream().allMatch(role -> role.isReadOnly() && "Crowd".equals(role.getSource())));
    // Re-stubbing the same mock as disabled makes listRoles return an empty set instead of
    // throwing.
    when(crowd.isEnabled()).thenReturn(false);
    assertTrue(new CrowdAuthorizationManager(crowd).listRoles().isEmpty());
  }

  @Test
  public void getRoleByNameOrNoSuchRoleOrNotEnabled() throws Exception {
    CrowdAuthorizationManager roles = new CrowdAuthorizationManager(crowd);
    // getRole looks a group up by name; an unknown name gives NoSuchRoleException.
    assertEquals("admins", roles.getRole("admins").getName());
    try {
      roles.getRole("nobody");
      fail();
    }
    catch (NoSuchRoleException expected) {
    }
    // Unlike listRoles, getRole throws IllegalStateException while Crowd is not enabled.
    when(crowd.isEnabled()).thenReturn(false);
    try {
      roles.getRole("admins");
      fail();
    }
    catch (IllegalStateException expected) {
    }
  }
}
