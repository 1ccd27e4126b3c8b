/*
 * Registers the plugin's documentation bundle as a singleton tied to the injected CrowdPlugin
 * identity; all behaviour comes from DocumentationBundleSupport.
 */
package com.telralix.nexus.crowd.internal;

import com.telralix.nexus.crowd.CrowdPlugin;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import org.sonatype.nexus.plugin.support.DocumentationBundleSupport;

/**
 * Documentation-bundle.
 */
@Named
@Singleton
public class DocumentationBundleImpl
extends DocumentationBundleSupport
{

  @Inject
  public DocumentationBundleImpl(final CrowdPlugin plugin) {
    super(plugin);
  }

}
