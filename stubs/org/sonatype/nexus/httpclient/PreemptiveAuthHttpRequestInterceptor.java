// Stand-in for the host's preemptive authentication: sends the target's Basic credentials with the first request, unasked.
package org.sonatype.nexus.httpclient;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.AuthState;
import org.apache.http.auth.Credentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.protocol.HttpContext;

public class PreemptiveAuthHttpRequestInterceptor
    implements HttpRequestInterceptor
{
  @Override
  public void process(final HttpRequest request, final HttpContext context) {
    HttpClientContext clientContext = HttpClientContext.adapt(context);
    AuthState authState = clientContext.getTargetAuthState();
    CredentialsProvider credentialsProvider = clientContext.getCredentialsProvider();
    HttpHost target = clientContext.getTargetHost();
    if (authState.getAuthScheme() == null && credentialsProvider != null && target != null) {
      Credentials credentials = credentialsProvider.getCredentials(new AuthScope(target));
      if (credentials != null) {
        authState.update(new BasicScheme(), credentials);
      }
    }
  }
}
