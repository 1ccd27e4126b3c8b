// Stand-in for the host's documentation bundle support: the bundle of a plug-in, named after its identity.
package org.sonatype.nexus.plugins.rest;

import com.google.common.base.Preconditions;

import org.sonatype.nexus.plugin.PluginIdentity;

public class NexusDocumentationBundleSupport
    extends AbstractDocumentationNexusResourceBundle
{
  private final PluginIdentity plugin;

  public NexusDocumentationBundleSupport(final PluginIdentity plugin) {
    this.plugin = Preconditions.checkNotNull(plugin);
  }

  @Override
  public String getPluginId() {
    return plugin.getArtifactId();
  }

  @Override
  public String getDescription() {
    return plugin.getCoordinates() + " API";
  }
}
