/*
 * Registers this plugin's static security definitions, which the base class loads from the
 * classpath XML file whose path getResourcePath returns.
 */
package com.telralix.nexus.crowd.internal.security;

import javax.inject.Named;
import javax.inject.Singleton;

import org.sonatype.security.realms.tools.AbstractStaticSecurityResource;
import org.sonatype.security.realms.tools.StaticSecurityResource;

@Named("CrowdSecurityResource")
@Singleton
public class CrowdSecurityResource
    extends AbstractStaticSecurityResource
    implements StaticSecurityResource
{

  @Override
  public String getResourcePath() {
    return "/META-INF/crowd-plugin-security.xml";
  }

}
