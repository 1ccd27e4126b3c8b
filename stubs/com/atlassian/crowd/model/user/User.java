// Stand-in for the Crowd client's user model: the user's name, names, email address and active flag.
package com.atlassian.crowd.model.user;

public interface User
{
  String getName();

  String getFirstName();

  String getLastName();

  String getDisplayName();

  String getEmailAddress();

  boolean isActive();
}
