// Stand-in for the Crowd REST client factory: makes a client that talks to the server its properties name.
package com.atlassian.crowd.integration.rest.service.factory;

import com.atlassian.crowd.integration.rest.service.RestCrowdClient;
import com.atlassian.crowd.service.client.ClientProperties;
import com.atlassian.crowd.service.client.CrowdClient;

public class RestCrowdClientFactory
{
  public CrowdClient newInstance(final ClientProperties properties) {
    return new RestCrowdClient(properties);
  }
}
