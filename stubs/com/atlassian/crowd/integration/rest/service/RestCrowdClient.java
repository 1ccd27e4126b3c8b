// Stand-in for the Crowd REST client: each call is one request to the server's user management resources through RestExecutor.
package com.atlassian.crowd.integration.rest.service;

import com.atlassian.crowd.embedded.api.PasswordCredential;
import com.atlassian.crowd.embedded.api.SearchRestriction;
import com.atlassian.crowd.exception.ApplicationPermissionException;
import com.atlassian.crowd.exception.ExpiredCredentialException;
import com.atlassian.crowd.exception.GroupNotFoundException;
import com.atlassian.crowd.exception.InactiveAccountException;
import com.atlassian.crowd.exception.InvalidAuthenticationException;
import com.atlassian.crowd.exception.InvalidUserException;
import com.atlassian.crowd.exception.OperationFailedException;
import com.atlassian.crowd.exception.UserNotFoundException;
import com.atlassian.crowd.integration.rest.entity.GroupEntity;
import com.atlassian.crowd.integration.rest.entity.GroupEntityList;
import com.atlassian.crowd.integration.rest.entity.PasswordEntity;
import com.atlassian.crowd.integration.rest.entity.SearchRestrictionEntity;
import com.atlassian.crowd.integration.rest.entity.UserEntity;
import com.atlassian.crowd.integration.rest.entity.UserEntityList;
import com.atlassian.crowd.model.group.Group;
import com.atlassian.crowd.model.user.User;
import com.atlassian.crowd.search.query.entity.restriction.NullRestrictionImpl;
import com.atlassian.crowd.service.client.ClientProperties;
import com.atlassian.crowd.service.client.CrowdClient;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class RestCrowdClient
    implements CrowdClient
{
  private final RestExecutor executor;

  public RestCrowdClient(final ClientProperties properties) {
    this.executor = new RestExecutor(properties);
  }

  @Override
  public void testConnection()
      throws OperationFailedException, InvalidAuthenticationException, ApplicationPermissionException
  {
    searchUserNames(NullRestrictionImpl.INSTANCE, 0, 1);
  }

  @Override
  public User authenticateUser(final String username, final String password)
      throws InactiveAccountException, ExpiredCredentialException, OperationFailedException,
      InvalidAuthenticationException, ApplicationPermissionException
  {
    // An unknown user name comes back like a wrong password, as InvalidAuthenticationException,
    // while Crowd's own client declares UserNotFoundException for authenticateUser, which this
    // interface lacks.
    return executor.execute("POST", "/authentication?username=" + encode(username), new PasswordEntity(password),
        UserEntity.class, InactiveAccountException.class, ExpiredCredentialException.class);
  }

  @Override
  public User getUser(final String name)
      throws UserNotFoundException, OperationFailedException, InvalidAuthenticationException,
      ApplicationPermissionException
  {
    return executor.execute("GET", "/user?username=" + encode(name), null, UserEntity.class, UserNotFoundException.class);
  }

  @Override
  public void addUser(final User user, final PasswordCredential credential)
      throws InvalidUserException, OperationFailedException, InvalidAuthenticationException,
      ApplicationPermissionException
  {
    // Only InvalidUserException is mapped here; Crowd's client also declares
    // InvalidCredentialException for a password the server rejects, and the server here rejects
    // none.
    executor.execute("POST", "/user", UserEntity.of(user, new PasswordEntity(credential.getCredential())), null,
        InvalidUserException.class);
  }

  @Override
  public void updateUser(final User user)
      throws InvalidUserException, UserNotFoundException, OperationFailedException, InvalidAuthenticationException,
      ApplicationPermissionException
  {
    executor.execute("PUT", "/user?username=" + encode(user.getName()), UserEntity.of(user, null), null,
        InvalidUserException.class, UserNotFoundException.class);
  }

  @Override
  public void removeUser(final String name)
      throws UserNotFoundException, OperationFailedException, InvalidAuthenticationException,
      ApplicationPermissionException
  {
    executor.execute("DELETE", "/user?username=" + encode(name), null, null, UserNotFoundException.class);
  }

  @Override
  public void updateUserCredential(final String name, final String password)
      throws UserNotFoundException, OperationFailedException, InvalidAuthenticationException,
      ApplicationPermissionException
  {
    executor.execute("PUT", "/user/password?username=" + encode(name), new PasswordEntity(password), null,
        UserNotFoundException.class);
  }

  @Override
  public void addUserToGroup(final String username, final String groupName)
      throws UserNotFoundException, GroupNotFoundException, OperationFailedException, InvalidAuthenticationException,
      ApplicationPermissionException
  {
    // The group name travels in the query with an empty body, whereas Crowd's REST resource for
    // adding a direct membership reads the group from the request body.
    executor.execute("POST", membership(username, groupName), null, null, UserNotFoundException.class,
        GroupNotFoundException.class);
  }

  @Override
  public void removeUserFromGroup(final String username, final String groupName)
      throws UserNotFoundException, GroupNotFoundException, OperationFailedException, InvalidAuthenticationException,
      ApplicationPermissionException
  {
    executor.execute("DELETE", membership(username, groupName), null, null, UserNotFoundException.class,
        GroupNotFoundException.class);
  }

  @Override
  public List<User> searchUsers(final SearchRestriction restriction, final int startIndex, final int maxResults)
      throws OperationFailedException, InvalidAuthenticationException, ApplicationPermissionException
  {
    return new ArrayList<>(search("user", restriction, startIndex, maxResults, UserEntityList.class).getUsers());
  }

  @Override
  public List<String> searchUserNames(final SearchRestriction restriction, final int startIndex, final int maxResults)
      throws OperationFailedException, InvalidAuthenticationException, ApplicationPermissionException
  {
    return search("user", restriction, startIndex, maxResults, UserEntityList.class).getUsers().stream()
        .map(UserEntity::getName).collect(Collectors.toList());
  }

  @Override
  public List<String> searchGroupNames(final SearchRestriction restriction, final int startIndex, final int maxResults)
      throws OperationFailedException, InvalidAuthenticationException, ApplicationPermissionException
  {
    return names(search("group", restriction, startIndex, maxResults, GroupEntityList.class));
  }

  @Override
  public Group getGroup(final String name)
      throws GroupNotFoundException, OperationFailedException, InvalidAuthenticationException,
      ApplicationPermissionException
  {
    return executor.execute("GET", "/group?groupname=" + encode(name), null, GroupEntity.class,
        GroupNotFoundException.class);
  }

  @Override
  public List<String> getNamesOfGroupsForUser(final String username, final int startIndex, final int maxResults)
      throws UserNotFoundException, OperationFailedException, InvalidAuthenticationException,
      ApplicationPermissionException
  {
    return names(executor.execute("GET", "/user/group/direct?username=" + encode(username) + page(startIndex, maxResults),
        null, GroupEntityList.class, UserNotFoundException.class));
  }

  @Override
  public List<String> getNamesOfGroupsForNestedUser(final String username, final int startIndex, final int maxResults)
      throws UserNotFoundException, OperationFailedException, InvalidAuthenticationException,
      ApplicationPermissionException
  {
    return names(executor.execute("GET", "/user/group/nested?username=" + encode(username) + page(startIndex, maxResults),
        null, GroupEntityList.class, UserNotFoundException.class));
  }

  private <T> T search(final String entityType, final SearchRestriction restriction, final int startIndex,
                       final int maxResults, final Class<T> answer)
      throws OperationFailedException, InvalidAuthenticationException, ApplicationPermissionException
  {
    return executor.execute("POST", "/search?entity-type=" + entityType + page(startIndex, maxResults),
        SearchRestrictionEntity.of(restriction), answer);
  }

  private static List<String> names(final GroupEntityList groups) {
    return groups.getGroups().stream().map(GroupEntity::getName).collect(Collectors.toList());
  }

  private static String membership(final String username, final String groupName) {
    return "/user/group/direct?username=" + encode(username) + "&groupname=" + encode(groupName);
  }

  private static String page(final int startIndex, final int maxResults) {
    return "&start-index=" + startIndex + "&max-results=" + maxResults;
  }

  private static String encode(final String value) {
    return URLEncoder.encode(value, StandardCharsets.UTF_8);
  }
}
