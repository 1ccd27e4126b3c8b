// Stand-in for the older API's capability reference: the same reference as the current API's.
package org.sonatype.nexus.plugins.capabilities;

public interface CapabilityReference
    extends org.sonatype.nexus.capability.CapabilityReference
{
}
