// Stand-in for the host's user manager: the users of one source.
package org.sonatype.security.usermanagement;

import java.util.Set;

import org.sonatype.configuration.validation.InvalidConfigurationException;

public interface UserManager
{
  String getSource();

  String getAuthenticationRealmName();

  boolean supportsWrite();

  Set<User> listUsers();

  Set<String> listUserIds();

  Set<User> searchUsers(UserSearchCriteria criteria);

  User getUser(String userId) throws UserNotFoundException;

  User addUser(User user, String password) throws InvalidConfigurationException;

  User updateUser(User user) throws UserNotFoundException, InvalidConfigurationException;

  void deleteUser(String userId) throws UserNotFoundException;

  void changePassword(String userId, String newPassword) throws UserNotFoundException, InvalidConfigurationException;
}
