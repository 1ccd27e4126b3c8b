// Stand-in for the host's HTTP client manager implementation: builds an Apache HttpClient from a plan the customizer shapes.
package org.sonatype.nexus.httpclient;

import javax.inject.Named;
import javax.inject.Singleton;

import org.apache.http.impl.client.CloseableHttpClient;
import org.sonatype.nexus.httpclient.config.HttpClientConfiguration;

@Named
@Singleton
public class DefaultHttpClientManager
    implements HttpClientManager
{
  @Override
  public HttpClientConfiguration newConfiguration() {
    return new HttpClientConfiguration();
  }

  @Override
  public CloseableHttpClient create(final HttpClientPlan.Customizer customizer) {
    HttpClientPlan plan = new HttpClientPlan();
    customizer.customize(plan);
    return plan.getClient().build();
  }
}
