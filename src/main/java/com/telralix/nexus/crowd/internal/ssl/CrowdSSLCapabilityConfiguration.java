/*
 * Configuration with no settings: the map constructor only rejects null and ignores the contents,
 * and asMap returns a new empty map each time.
 */
package com.telralix.nexus.crowd.internal.ssl;

import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;

import java.util.Map;

import org.sonatype.nexus.capability.support.CapabilityConfigurationSupport;

public class CrowdSSLCapabilityConfiguration
    extends CapabilityConfigurationSupport
{

  public CrowdSSLCapabilityConfiguration() {
  }

  public CrowdSSLCapabilityConfiguration(final Map<String, String> properties) {
    Preconditions.checkNotNull(properties);
  }

  @Override
  public Map<String, String> asMap() {
    return Maps.newHashMap();
  }

  @Override
  public String toString() {
    return getClass().getSimpleName()
        + "{" +
        '}';
  }

}
