// Stand-in for the host's HTTP client plan: the Apache HttpClient builder that customizers shape before the client is built.
package org.sonatype.nexus.httpclient;

import org.apache.http.impl.client.HttpClientBuilder;

public class HttpClientPlan
{
  private final HttpClientBuilder client = HttpClientBuilder.create();

  public HttpClientBuilder getClient() {
    return client;
  }

  public interface Customizer
  {
    void customize(HttpClientPlan plan);
  }
}
