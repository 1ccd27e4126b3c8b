// Stand-in for the host's configuration customizer: applies a configuration's timeout and credentials to a plan's builder.
package org.sonatype.nexus.httpclient.config;

import com.google.common.base.Preconditions;

import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.sonatype.nexus.httpclient.HttpClientPlan;

public class ConfigurationCustomizer
    implements HttpClientPlan.Customizer
{
  private final HttpClientConfiguration configuration;

  public ConfigurationCustomizer(final HttpClientConfiguration configuration) {
    this.configuration = Preconditions.checkNotNull(configuration);
  }

  /**
   * The timeout bounds connecting, waiting for a pooled connection and waiting between answer packets.
   */
  @Override
  public void customize(final HttpClientPlan plan) {
    // Only the connection timeout and the username credentials are applied in this stub, unlike
    // the host's customizer, which also applies the proxy and other connection settings.
    ConnectionConfiguration connection = configuration.getConnection();
    if (connection != null && connection.getTimeout() != null) {
      int millis = Math.toIntExact(connection.getTimeout().toMillis());
      plan.getClient().setDefaultRequestConfig(RequestConfig.custom().setConnectTimeout(millis)
          .setConnectionRequestTimeout(millis).setSocketTimeout(millis).build());
    }
    UsernameAuthenticationConfiguration authentication = configuration.getAuthentication();
    if (authentication != null) {
      CredentialsProvider credentialsProvider = new BasicCredentialsProvider();
      credentialsProvider.setCredentials(AuthScope.ANY, new UsernamePasswordCredentials(authentication.getUsername(),
          new String(authentication.getPassword().decrypt())));
      plan.getClient().setDefaultCredentialsProvider(credentialsProvider);
    }
  }
}
