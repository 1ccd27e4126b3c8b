// Stand-in for the host's capability: what the capability registry drives, for capabilities of both capability APIs.
package org.sonatype.nexus.capability;

import java.util.Map;

public interface Capability
{
  /**
   * Called by the registry once, before activation: the capability's live context and the conditions it may use.
   */
  void init(CapabilityContext context, Conditions conditions);

  /**
   * The configuration made from the given properties; the registry checks it before it applies the properties.
   */
  Object configOf(Map<String, String> properties);

  /**
   * While it is satisfied an enabled capability is active. The older API's type, which both APIs' conditions are.
   */
  org.sonatype.nexus.plugins.capabilities.Condition activationCondition();

  void onActivate() throws Exception;

  void onPassivate() throws Exception;
}
