/*
 * Exposes the Crowd endpoints of CrowdApiResource under /v1/security/atlassian-crowd; unlike the
 * beta path it is not deprecated, and it adds no behaviour of its own.
 */
package com.telralix.nexus.crowd.internal.rest;

import com.telralix.nexus.crowd.Crowd;
import com.telralix.nexus.crowd.internal.CrowdRealm;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;
import javax.ws.rs.Path;

@Named
@Singleton
@Path(CrowdApiResourceV1.RESOURCE_URI)
public class CrowdApiResourceV1
    extends CrowdApiResource
{
  static final String RESOURCE_URI = "/v1/security/atlassian-crowd";

  @Inject
  public CrowdApiResourceV1(final Crowd crowd, final CrowdRealm crowdRealm) {
    super(crowd, crowdRealm);
  }

}
