// Stand-in for the older API's capability registry: adds, updates, enables, disables and finds capabilities.
package org.sonatype.nexus.plugins.capabilities;

import com.google.common.base.Predicate;

import java.util.Collection;
import java.util.Map;

import javax.annotation.Nullable;

/**
 * add and update throw the unchecked InvalidConfigurationException for a configuration the type's validator refuses.
 */
public interface CapabilityRegistry
{
  CapabilityReference add(CapabilityType type, boolean enabled, @Nullable String notes, Map<String, String> properties);

  CapabilityReference update(String id, boolean enabled, @Nullable String notes, Map<String, String> properties);

  CapabilityReference enable(String id);

  CapabilityReference disable(String id);

  Collection<? extends CapabilityReference> get(Predicate<? super CapabilityReference> filter);
}
