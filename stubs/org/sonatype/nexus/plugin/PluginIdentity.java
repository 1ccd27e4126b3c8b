// Stand-in for the host's plug-in identity: the Maven coordinates the host ties a plug-in's resources to.
package org.sonatype.nexus.plugin;

public class PluginIdentity
{
  private final String groupId;

  private final String artifactId;

  public PluginIdentity(final String groupId, final String artifactId) throws Exception {
    this.groupId = groupId;
    this.artifactId = artifactId;
  }

  public String getGroupId() {
    return groupId;
  }

  public String getArtifactId() {
    return artifactId;
  }

  public String getCoordinates() {
    return groupId + ":" + artifactId;
  }
}
