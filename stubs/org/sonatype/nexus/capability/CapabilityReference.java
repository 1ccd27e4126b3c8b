// Stand-in for the host's capability reference: a capability held by the registry, and its context.
package org.sonatype.nexus.capability;

public interface CapabilityReference
{
  CapabilityContext context();

  <T> T capabilityAs(Class<T> type);
}
