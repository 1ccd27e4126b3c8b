package com.telralix.security.crowd.ui;

import javax.inject.Named;
import javax.inject.Singleton;

import org.sonatype.nexus.plugins.ui.contribution.UiContributionBuilder;
import org.sonatype.nexus.plugins.ui.contribution.UiContributor;

@Named
@Singleton
public class CrowdUiContributor implements UiContributor
{
  public static final String ARTIFACT_ID = "nexus-crowd-plugin";

  @Override
  public UiContribution contribute(final boolean debug) {
    // The builder gets this artifact id with group com.telralix.nexus.plugins. The debug flag is
    // passed straight to build.
    return new UiContributionBuilder(this, "com.telralix.nexus.plugins", ARTIFACT_ID).build(debug);
  }
}
