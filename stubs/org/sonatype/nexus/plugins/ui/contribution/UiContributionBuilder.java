// Stand-in for the host's UI contribution builder: the plug-in's script under its coordinates, the debug one when asked.
package org.sonatype.nexus.plugins.ui.contribution;

import org.sonatype.nexus.plugins.ui.contribution.UiContributor.UiContribution;

public class UiContributionBuilder
{
  private final String groupId;

  private final String artifactId;

  public UiContributionBuilder(final Object owner, final String groupId, final String artifactId) {
    this.groupId = groupId;
    this.artifactId = artifactId;
  }

  public UiContribution build(final boolean debug) {
    String path = "static/" + groupId + "/" + artifactId + (debug ? "-debug" : "") + ".js";
    return new UiContribution(path, groupId + ":" + artifactId);
  }
}
