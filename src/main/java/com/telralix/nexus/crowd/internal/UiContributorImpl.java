/*
 * Registers the plugin's UI contribution as a singleton owned by the injected CrowdPlugin
 * identity; DocumentationBundleSupport's sibling UiContributorSupport supplies all behaviour.
 */
package com.telralix.nexus.crowd.internal;

import com.telralix.nexus.crowd.CrowdPlugin;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import org.sonatype.nexus.plugins.ui.contribution.UiContributorSupport;

/**
 * UI contributor.
 */
@Named
@Singleton
public class UiContributorImpl
    extends UiContributorSupport
{

  @Inject
  public UiContributorImpl(final CrowdPlugin owner) {
    super(owner);
  }

}
