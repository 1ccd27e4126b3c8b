// Stand-in for the host's UI contributor support: the contribution of the owning plug-in.
package org.sonatype.nexus.plugins.ui.contribution;

import com.google.common.base.Preconditions;

import org.sonatype.nexus.plugin.PluginIdentity;

public class UiContributorSupport
    implements UiContributor
{
  private final PluginIdentity owner;

  public UiContributorSupport(final PluginIdentity owner) {
    this.owner = Preconditions.checkNotNull(owner);
  }

  @Override
  public UiContribution contribute(final boolean debug) {
    return new UiContributionBuilder(owner, owner.getGroupId(), owner.getArtifactId()).build(debug);
  }
}
