// Stand-in for the host's HTTP client manager: hands out client configurations and builds HTTP clients from customizers.
package org.sonatype.nexus.httpclient;

import org.apache.http.impl.client.CloseableHttpClient;
import org.sonatype.nexus.httpclient.config.HttpClientConfiguration;

public interface HttpClientManager
{
  HttpClientConfiguration newConfiguration();

  CloseableHttpClient create(HttpClientPlan.Customizer customizer);
}
