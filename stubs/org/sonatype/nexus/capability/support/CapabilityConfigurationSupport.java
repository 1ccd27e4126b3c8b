// Stand-in for the older API's capability configuration base: a configuration gives its properties as a map.
package org.sonatype.nexus.capability.support;

import java.util.Map;

public abstract class CapabilityConfigurationSupport
{
  public abstract Map<String, String> asMap();
}
