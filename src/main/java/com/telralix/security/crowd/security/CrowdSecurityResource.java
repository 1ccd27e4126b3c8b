/*
 * Registers a named singleton static security resource whose only job is to name a classpath XML
 * file, which the inherited base class reads security definitions from.
 */
package com.telralix.security.crowd.security;

import javax.inject.Named;
import javax.inject.Singleton;

import org.sonatype.security.realms.tools.AbstractStaticSecurityResource;
import org.sonatype.security.realms.tools.StaticSecurityResource;

@Singleton
@Named( "CrowdSecurityResource" )
public class CrowdSecurityResource
    extends AbstractStaticSecurityResource
    implements StaticSecurityResource
{
    @Override
    public String getResourcePath()
    {
        return "/META-INF/crowd-plugin-security.xml";
    }
}
