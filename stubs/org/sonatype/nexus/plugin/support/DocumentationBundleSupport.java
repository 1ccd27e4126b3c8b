// Stand-in for the host's newer documentation bundle support: the same as the older one.
package org.sonatype.nexus.plugin.support;

import org.sonatype.nexus.plugin.PluginIdentity;
import org.sonatype.nexus.plugins.rest.NexusDocumentationBundleSupport;

public class DocumentationBundleSupport
    extends NexusDocumentationBundleSupport
{
  public DocumentationBundleSupport(final PluginIdentity plugin) {
    super(plugin);
  }
}
