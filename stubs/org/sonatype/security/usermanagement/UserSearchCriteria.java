// Stand-in for the host's user search: a user id prefix, an email, role ids of which a user holds one, and a source.
package org.sonatype.security.usermanagement;

import java.util.HashSet;
import java.util.Set;

public class UserSearchCriteria
{
  private String userId;

  private String email;

  private String source;

  private Set<String> oneOfRoleIds = new HashSet<>();

  public String getUserId() {
    return userId;
  }

  public void setUserId(final String userId) {
    this.userId = userId;
  }

  public String getEmail() {
    return email;
  }

  public void setEmail(final String email) {
    this.email = email;
  }

  public String getSource() {
    return source;
  }

  public void setSource(final String source) {
    this.source = source;
  }

  public Set<String> getOneOfRoleIds() {
    return oneOfRoleIds;
  }

  public void setOneOfRoleIds(final Set<String> oneOfRoleIds) {
    this.oneOfRoleIds = oneOfRoleIds;
  }
}
