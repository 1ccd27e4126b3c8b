// Stand-in for the older API's capability type: the current API's type, made under the older name.
package org.sonatype.nexus.plugins.capabilities;

public class CapabilityType
    extends org.sonatype.nexus.capability.CapabilityType
{
  protected CapabilityType(final String typeId) {
    super(typeId);
  }

  public static CapabilityType capabilityType(final String typeId) {
    return new CapabilityType(typeId);
  }
}
