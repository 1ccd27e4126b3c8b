// Stand-in for the host's capability context: the registry's current record of one capability.
package org.sonatype.nexus.capability;

import java.util.Map;

import javax.annotation.Nullable;

public interface CapabilityContext
{
  String id();

  CapabilityType type();

  boolean isEnabled();

  boolean isActive();

  @Nullable
  String notes();

  Map<String, String> properties();

  /**
   * "active", "disabled", "failed to activate", or what the activation condition is waiting for.
   */
  String stateDescription();
}
