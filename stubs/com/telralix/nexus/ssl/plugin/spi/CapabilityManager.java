// Stand-in for the SSL plug-in's capability manager hook: finds or enables the capability that ties a user to the
// trust store.
package com.telralix.nexus.ssl.plugin.spi;

import org.sonatype.nexus.plugins.capabilities.CapabilityReference;

public interface CapabilityManager
{
  CapabilityReference get(String id);

  CapabilityReference enable(String id, boolean enabled) throws Exception;
}
