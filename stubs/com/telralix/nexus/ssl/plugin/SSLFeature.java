// Stand-in for the SSL plug-in's licensed feature.
package com.telralix.nexus.ssl.plugin;

import com.telralix.nexus.licensing.ext.AbstractNexusFeature;

import javax.inject.Named;
import javax.inject.Singleton;

@Named(SSLFeature.ID)
@Singleton
public class SSLFeature
    extends AbstractNexusFeature
{
  public static final String ID = "ssl";

  @Override
  public String getId() {
    return ID;
  }

  @Override
  public String getName() {
    return "SSL";
  }

  @Override
  public String getDescription() {
    return "SSL trust store";
  }

  @Override
  public String getShortName() {
    return "SSL";
  }
}
