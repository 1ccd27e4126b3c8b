// Stand-in for the host's capability reference: one capability the registry holds, with its context; it serves the
// older capability API too.
package org.sonatype.nexus.capability;

import java.util.Map;

import javax.annotation.Nullable;

public class DefaultCapabilityReference
    implements org.sonatype.nexus.plugins.capabilities.CapabilityReference, CapabilityContext
{
  private final String id;

  private final CapabilityType type;

  private final Capability capability;

  Map<String, String> properties;

  boolean enabled;

  String notes;

  boolean active;

  boolean updating;

  DefaultCapabilityReference(final String id, final CapabilityType type, final Capability capability,
                             final Map<String, String> properties, final boolean enabled, @Nullable final String notes)
  {
    this.id = id;
    this.type = type;
    this.capability = capability;
    this.properties = properties;
    this.enabled = enabled;
    this.notes = notes;
  }

  Capability capability() {
    return capability;
  }

  @Override
  public CapabilityContext context() {
    return this;
  }

  @Override
  public <T> T capabilityAs(final Class<T> capabilityType) {
    return capabilityType.cast(capability);
  }

  @Override
  public String id() {
    return id;
  }

  @Override
  public CapabilityType type() {
    return type;
  }

  @Override
  public boolean isEnabled() {
    return enabled;
  }

  @Override
  public boolean isActive() {
    return active;
  }

  @Override
  public String notes() {
    return notes;
  }

  @Override
  public Map<String, String> properties() {
    return properties;
  }

  @Override
  public String stateDescription() {
    if (!enabled) {
      return "disabled";
    }
    if (active) {
      return "active";
    }
    org.sonatype.nexus.plugins.capabilities.Condition condition = capability.activationCondition();
    return condition.isSatisfied() ? "failed to activate" : "waiting for: " + condition;
  }

  @Override
  public String toString() {
    return "capability " + id + " (" + type + ", " + stateDescription() + ")";
  }
}
