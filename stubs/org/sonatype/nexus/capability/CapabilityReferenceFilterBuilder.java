// Stand-in for the host's capability filter: matches capability references by type.
package org.sonatype.nexus.capability;

import com.google.common.base.Predicate;

/**
 * This stub filters by type only, unlike the host's richer filter.
 */
public class CapabilityReferenceFilterBuilder
{
  public static CapabilityReferenceFilter capabilities() {
    return new CapabilityReferenceFilter();
  }

  public static class CapabilityReferenceFilter
      implements Predicate<CapabilityReference>
  {
    private CapabilityType type;

    public CapabilityReferenceFilter withType(final CapabilityType type) {
      this.type = type;
      return this;
    }

    @Override
    public boolean apply(final CapabilityReference input) {
      return type == null || type.equals(input.context().type());
    }
  }
}
