// Stand-in for the host's documentation hook: the REST documentation a plug-in ships.
package org.sonatype.nexus.plugins.rest;

public interface NexusDocumentationBundle
{
  String getPluginId();

  String getDescription();
}
