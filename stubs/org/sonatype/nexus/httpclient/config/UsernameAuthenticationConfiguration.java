// Stand-in for the host's user name authentication configuration: a user name and its encrypted password.
package org.sonatype.nexus.httpclient.config;

import org.sonatype.nexus.crypto.secrets.Secret;

public class UsernameAuthenticationConfiguration
{
  private String username;

  private Secret password;

  public String getUsername() {
    return username;
  }

  public void setUsername(final String username) {
    this.username = username;
  }

  public Secret getPassword() {
    return password;
  }

  public void setPassword(final Secret password) {
    this.password = password;
  }
}
