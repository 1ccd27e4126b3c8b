/*
 * Builds an HTTP client for Crowd and reuses it while the application name, password and timeout
 * passed to get() stay the same. The first call, or any change to those values, builds a new
 * client. It takes a fresh configuration from the manager, adds username authentication with the
 * password passed through the secrets service, and applies the optional timeout. The client is
 * created with a preemptive-authentication interceptor first in line. A global HTTP-client
 * configuration change drops the cached client, so the next get() rebuilds it. Both methods are
 * synchronized, so the client and the values it was built from change together.
 */
package com.telralix.nexus.crowd.internal;

import com.google.common.base.Preconditions;
import com.google.common.eventbus.Subscribe;

import java.util.Objects;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import org.apache.http.client.HttpClient;
import org.eclipse.sisu.Dynamic;
import org.sonatype.goodies.common.ComponentSupport;
import org.sonatype.goodies.common.Time;
import org.sonatype.nexus.common.event.EventAware;
import org.sonatype.nexus.crypto.secrets.SecretsService;
import org.sonatype.nexus.httpclient.HttpClientManager;
import org.sonatype.nexus.httpclient.HttpClientPlan;
import org.sonatype.nexus.httpclient.PreemptiveAuthHttpRequestInterceptor;
import org.sonatype.nexus.httpclient.config.ConfigurationCustomizer;
import org.sonatype.nexus.httpclient.config.ConnectionConfiguration;
import org.sonatype.nexus.httpclient.config.HttpClientConfiguration;
import org.sonatype.nexus.httpclient.config.HttpClientConfigurationChangedEvent;
import org.sonatype.nexus.httpclient.config.UsernameAuthenticationConfiguration;
import org.sonatype.nexus.security.UserIdHelper;

/**
 * Provides properly configured HTTP-client for use with Crowd.
 *
 * The {@link HttpClient} is cached until the application credentials or timeout change, or the global
 * HTTP-client configuration changes.
 */
@Named
@Singleton
public class Hc4Client
    extends ComponentSupport
    implements EventAware
{
  private final HttpClientManager httpClientManager;

  /**
   * Guarded by this instance's lock, as are the cache keys: get() and on() hold it.
   */
  private HttpClient httpClient;

  /**
   * The application name the cached client was built with; get() compares it, the stored password
   * and the stored timeout with its arguments to decide on a rebuild.
   */
  private String applicationName;

  private String applicationPassword;

  private Integer httpTimeout;

  private final SecretsService secretsService;

  @Inject
  public Hc4Client(final @Dynamic HttpClientManager httpClientManager,
                   final SecretsService secretsService)
  {
    this.httpClientManager = Preconditions.checkNotNull(httpClientManager);
    this.secretsService = Preconditions.checkNotNull(secretsService);
  }

  /**
   * Returns the cached client when all three arguments equal the stored values, compared
   * null-safely with Objects.equals; otherwise it builds and caches a new one. For example, a call
   * with timeout 30 after one with timeout null rebuilds the client.
   */
  public synchronized HttpClient get(final String applicationName, final String applicationPassword, final Integer httpTimeout) {
    if (httpClient == null || !Objects.equals(applicationName, this.applicationName) || !Objects.equals(applicationPassword, this.applicationPassword) || !Objects.equals(httpTimeout, this.httpTimeout)) {
      HttpClientConfiguration configuration = httpClientManager.newConfiguration();

      UsernameAuthenticationConfiguration authentication = new UsernameAuthenticationConfiguration();
      authentication.setUsername(applicationName);
      authentication.setPassword(secretsService.encryptMaven("authentication-config", applicationPassword.toCharArray(),
          UserIdHelper.get()));
      configuration.setAuthentication(authentication);

      // A null timeout leaves the connection settings of the manager's new configuration
      // untouched; a value is read as seconds, so 30 becomes a 30-second timeout.
      if (httpTimeout != null) {
        ConnectionConfiguration connection = new ConnectionConfiguration();
        connection.setTimeout(Time.seconds(httpTimeout));

        configuration.setConnection(connection);
      }

      this.httpClient = httpClientManager.create(new ConfigurationCustomizer(configuration)
      {
        @Override
        public void customize(final HttpClientPlan plan) {
          super.customize(plan);
          plan.getClient().addInterceptorFirst(new PreemptiveAuthHttpRequestInterceptor());
        }
      });
      // The values are stored only after create() returns, so if it throws, the previous client
      // and its values stay cached.
      this.applicationName = applicationName;
      this.applicationPassword = applicationPassword;
      this.httpTimeout = httpTimeout;

      log.debug("Created a new HTTP-client for Crowd; application-name: {}", applicationName);
    }

    return httpClient;
  }

  @Subscribe
  public synchronized void on(final HttpClientConfigurationChangedEvent event) {
    // Only the client is cleared; the stored values stay, and the null client alone is enough to
    // force the rebuild.
    this.httpClient = null;
  }
}
