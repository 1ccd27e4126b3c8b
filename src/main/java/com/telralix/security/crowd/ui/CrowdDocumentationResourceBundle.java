/*
 * Publishes a named singleton documentation bundle, whose base class uses the returned plugin id
 * and description to label this plugin's API documentation.
 */
package com.telralix.security.crowd.ui;

import javax.inject.Named;
import javax.inject.Singleton;

import org.sonatype.nexus.plugins.rest.AbstractDocumentationNexusResourceBundle;

@Named
@Singleton
public class CrowdDocumentationResourceBundle
  extends AbstractDocumentationNexusResourceBundle
{

  @Override
  public String getPluginId()
  {
    return "enterprise-crowd-plugin";
  }

  @Override
  public String getDescription()
  {
    return "Enterprise Crowd Plugin API";
  }

}
