// Stand-in for the host's HTTP client configuration: the connection settings and the authentication a client uses.
package org.sonatype.nexus.httpclient.config;

import javax.annotation.Nullable;

public class HttpClientConfiguration
{
  private ConnectionConfiguration connection;

  private UsernameAuthenticationConfiguration authentication;

  @Nullable
  public ConnectionConfiguration getConnection() {
    return connection;
  }

  public void setConnection(@Nullable final ConnectionConfiguration connection) {
    this.connection = connection;
  }

  @Nullable
  public UsernameAuthenticationConfiguration getAuthentication() {
    return authentication;
  }

  public void setAuthentication(@Nullable final UsernameAuthenticationConfiguration authentication) {
    this.authentication = authentication;
  }
}
