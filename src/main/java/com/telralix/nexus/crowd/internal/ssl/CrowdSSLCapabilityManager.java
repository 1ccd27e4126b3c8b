/*
 * Finds and switches the single Crowd SSL capability in the capability registry. get ignores the
 * id it is given and returns the first registered capability of the Crowd SSL type, or null if
 * there is none. enable builds on get: it adds a new capability with no notes and empty properties
 * when none exists. Otherwise it updates the existing one, keeping its notes and properties and
 * changing only the enabled flag.
 */
package com.telralix.nexus.crowd.internal.ssl;

import com.google.common.base.Preconditions;
import com.google.common.base.Predicate;
import com.telralix.nexus.ssl.plugin.spi.CapabilityManager;

import java.util.Collection;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import org.sonatype.nexus.plugins.capabilities.CapabilityReference;
import org.sonatype.nexus.plugins.capabilities.CapabilityRegistry;
import org.sonatype.nexus.plugins.capabilities.support.CapabilityReferenceFilterBuilder;

@Named("crowd")
@Singleton
public class CrowdSSLCapabilityManager
    implements CapabilityManager
{

  private final CapabilityRegistry capabilityRegistry;

  @Inject
  public CrowdSSLCapabilityManager(final CapabilityRegistry capabilityRegistry) {
    this.capabilityRegistry = Preconditions.checkNotNull(capabilityRegistry);
  }

  @Override
  public CapabilityReference get(final String id) {
    // Filters on type alone; the id argument plays no part in the lookup.
    CapabilityReferenceFilterBuilder.CapabilityReferenceFilter filter = CapabilityReferenceFilterBuilder.capabilities()
        .withType(CrowdSSLCapabilityDescriptor.TYPE);
    Collection<? extends CapabilityReference> capabilities = capabilityRegistry.get((Predicate) filter);
    // Relies on the descriptor's uniqueness validator for "first" to mean "the only one"; a null
    // or empty result gives null.
    return capabilities == null || capabilities.isEmpty() ? null : capabilities.iterator().next();
  }

  @Override
  public CapabilityReference enable(final String id, final boolean enabled) throws Exception {
    CapabilityReference reference = get(id);
    if (reference == null) {
      return capabilityRegistry.add(
          // this is used to create a new capability
          CrowdSSLCapabilityDescriptor.TYPE, enabled, null, new CrowdSSLCapabilityConfiguration().asMap()
      );
    }
    else {
      // Reuses the stored id, notes and properties, so only the enabled flag can change.
      return capabilityRegistry.update(reference.context().id(), enabled, reference.context().notes(),
          reference.context().properties());
    }
  }

}
