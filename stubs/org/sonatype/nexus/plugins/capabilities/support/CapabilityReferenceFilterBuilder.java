// Stand-in for the older API's capability filter: the current API's filter by type, under the older name.
package org.sonatype.nexus.plugins.capabilities.support;

import org.sonatype.nexus.capability.CapabilityType;

public class CapabilityReferenceFilterBuilder
{
  public static CapabilityReferenceFilter capabilities() {
    return new CapabilityReferenceFilter();
  }

  public static class CapabilityReferenceFilter
      extends org.sonatype.nexus.capability.CapabilityReferenceFilterBuilder.CapabilityReferenceFilter
  {
    @Override
    public CapabilityReferenceFilter withType(final CapabilityType type) {
      super.withType(type);
      return this;
    }
  }
}
