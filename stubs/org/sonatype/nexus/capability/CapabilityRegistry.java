// Stand-in for the host's capability registry: adds, updates, enables, disables and finds capabilities.
package org.sonatype.nexus.capability;

import com.google.common.base.Predicate;

import java.util.Collection;
import java.util.Map;

import javax.annotation.Nullable;

/**
 * add and update throw the unchecked InvalidConfigurationException for a configuration that breaks its constraints.
 */
public interface CapabilityRegistry
{
  CapabilityReference add(CapabilityType type, boolean enabled, @Nullable String notes, Map<String, String> properties);

  CapabilityReference update(String id, boolean enabled, @Nullable String notes, Map<String, String> properties);

  CapabilityReference enable(String id);

  CapabilityReference disable(String id);

  Collection<? extends CapabilityReference> get(Predicate<CapabilityReference> filter);
}
