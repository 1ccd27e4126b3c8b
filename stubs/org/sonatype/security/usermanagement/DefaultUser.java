// Stand-in for the host's user: a data holder.
package org.sonatype.security.usermanagement;

import java.util.HashSet;
import java.util.Set;

public class DefaultUser
    implements User
{
  private String userId;

  private String firstName;

  private String lastName;

  private String emailAddress;

  private String source;

  private UserStatus status;

  private Set<RoleIdentifier> roles = new HashSet<>();

  @Override
  public String getUserId() {
    return userId;
  }

  public void setUserId(final String userId) {
    this.userId = userId;
  }

  @Override
  public String getFirstName() {
    return firstName;
  }

  public void setFirstName(final String firstName) {
    this.firstName = firstName;
  }

  @Override
  public String getLastName() {
    return lastName;
  }

  public void setLastName(final String lastName) {
    this.lastName = lastName;
  }

  @Override
  public String getEmailAddress() {
    return emailAddress;
  }

  public void setEmailAddress(final String emailAddress) {
    this.emailAddress = emailAddress;
  }

  @Override
  public String getSource() {
    return source;
  }

  public void setSource(final String source) {
    this.source = source;
  }

  @Override
  public UserStatus getStatus() {
    return status;
  }

  public void setStatus(final UserStatus status) {
    this.status = status;
  }

  @Override
  public Set<RoleIdentifier> getRoles() {
    return roles;
  }

  public void setRoles(final Set<RoleIdentifier> roles) {
    this.roles = roles;
  }
}
