// Stand-in for the host's capability type: the type id, equal by id.
package org.sonatype.nexus.capability;

import static com.google.common.base.Preconditions.checkNotNull;

public class CapabilityType
{
  private final String typeId;

  protected CapabilityType(final String typeId) {
    this.typeId = checkNotNull(typeId);
  }

  public static CapabilityType capabilityType(final String typeId) {
    return new CapabilityType(typeId);
  }

  @Override
  public boolean equals(final Object o) {
    return o instanceof CapabilityType && typeId.equals(((CapabilityType) o).typeId);
  }

  @Override
  public int hashCode() {
    return typeId.hashCode();
  }

  @Override
  public String toString() {
    return typeId;
  }
}
