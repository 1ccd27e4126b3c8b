/*
 * Exposes a named singleton documentation bundle built on the Nexus support class, passing it the
 * injected Crowd plugin.
 */
package com.telralix.nexus.crowd.internal;

import com.telralix.nexus.crowd.CrowdPlugin;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import org.sonatype.nexus.plugins.rest.NexusDocumentationBundleSupport;

/**
 * Documentation bundle for {@link org.sonatype.nexus.plugins.rest.NexusDocumentationBundle}.
 */
@Named
@Singleton
public class NexusDocumentationBundleImpl
    extends NexusDocumentationBundleSupport
{
  @Inject
  public NexusDocumentationBundleImpl(final CrowdPlugin plugin) {
    // The plugin goes straight to the support superclass, and this class adds no behaviour of its
    // own.
    super(plugin);
  }
}
