// Stand-in for the Crowd client: the calls the plug-in makes on a Crowd server's users, groups and memberships.
package com.atlassian.crowd.service.client;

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
import com.atlassian.crowd.model.group.Group;
import com.atlassian.crowd.model.user.User;

import java.util.List;

/**
 * Every call can fail with OperationFailedException (no answer), InvalidAuthenticationException (application refused;
 * for authenticateUser also the user's name or password) or ApplicationPermissionException.
 */
public interface CrowdClient
{
  /**
   * Lists one user name, to check that the application may list users.
   */
  void testConnection()
      throws OperationFailedException, InvalidAuthenticationException, ApplicationPermissionException;

  User authenticateUser(String username, String password)
      throws InactiveAccountException, ExpiredCredentialException, OperationFailedException,
      InvalidAuthenticationException, ApplicationPermissionException;

  User getUser(String name)
      throws UserNotFoundException, OperationFailedException, InvalidAuthenticationException,
      ApplicationPermissionException;

  void addUser(User user, PasswordCredential credential)
      throws InvalidUserException, OperationFailedException, InvalidAuthenticationException,
      ApplicationPermissionException;

  void updateUser(User user)
      throws InvalidUserException, UserNotFoundException, OperationFailedException, InvalidAuthenticationException,
      ApplicationPermissionException;

  void removeUser(String name)
      throws UserNotFoundException, OperationFailedException, InvalidAuthenticationException,
      ApplicationPermissionException;

  void updateUserCredential(String name, String password)
      throws UserNotFoundException, OperationFailedException, InvalidAuthenticationException,
      ApplicationPermissionException;

  void addUserToGroup(String username, String groupName)
      throws UserNotFoundException, GroupNotFoundException, OperationFailedException, InvalidAuthenticationException,
      ApplicationPermissionException;

  void removeUserFromGroup(String username, String groupName)
      throws UserNotFoundException, GroupNotFoundException, OperationFailedException, InvalidAuthenticationException,
      ApplicationPermissionException;

  List<User> searchUsers(SearchRestriction restriction, int startIndex, int maxResults)
      throws OperationFailedException, InvalidAuthenticationException, ApplicationPermissionException;

  List<String> searchUserNames(SearchRestriction restriction, int startIndex, int maxResults)
      throws OperationFailedException, InvalidAuthenticationException, ApplicationPermissionException;

  List<String> searchGroupNames(SearchRestriction restriction, int startIndex, int maxResults)
      throws OperationFailedException, InvalidAuthenticationException, ApplicationPermissionException;

  Group getGroup(String name)
      throws GroupNotFoundException, OperationFailedException, InvalidAuthenticationException,
      ApplicationPermissionException;

  /**
   * Names of the groups the user is a direct member of.
   */
  List<String> getNamesOfGroupsForUser(String username, int startIndex, int maxResults)
      throws UserNotFoundException, OperationFailedException, InvalidAuthenticationException,
      ApplicationPermissionException;

  /**
   * Names of the groups the user is in, directly or through groups that are members of other groups.
   */
  List<String> getNamesOfGroupsForNestedUser(String username, int startIndex, int maxResults)
      throws UserNotFoundException, OperationFailedException, InvalidAuthenticationException,
      ApplicationPermissionException;
}
