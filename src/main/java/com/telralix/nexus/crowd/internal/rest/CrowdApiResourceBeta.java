/*
 * Exposes the Crowd endpoints of CrowdApiResource under /beta/atlassian-crowd, hidden from the
 * Swagger API listing and marked deprecated; it adds no behaviour of its own.
 */
package com.telralix.nexus.crowd.internal.rest;

import com.telralix.nexus.crowd.Crowd;
import com.telralix.nexus.crowd.internal.CrowdRealm;

import io.swagger.annotations.Api;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;
import javax.ws.rs.Path;

@Api(hidden = true)
@Named
@Singleton
@Path(CrowdApiResourceBeta.RESOURCE_URI)
@Deprecated
public class CrowdApiResourceBeta
    extends CrowdApiResource
{
  static final String RESOURCE_URI = "/beta/atlassian-crowd";

  @Inject
  public CrowdApiResourceBeta(final Crowd crowd, final CrowdRealm crowdRealm) {
    super(crowd, crowdRealm);
  }

}
