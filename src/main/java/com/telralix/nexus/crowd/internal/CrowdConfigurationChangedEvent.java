/*
 * Immutable carrier for the configuration applied by CrowdImpl.configure, posted through the event
 * manager and consumed by the auditor. Its text form embeds the configuration's, whose password
 * goes through Strings2.mask.
 */
package com.telralix.nexus.crowd.internal;

import com.telralix.nexus.crowd.CrowdConfiguration;

/**
 * Crowd configuration changed event.
 */
public class CrowdConfigurationChangedEvent
{
  private final CrowdConfiguration configuration;

  public CrowdConfigurationChangedEvent(final CrowdConfiguration configuration) {
    this.configuration = configuration;
  }

  public CrowdConfiguration getConfiguration() {
    return configuration;
  }

  @Override
  public String toString() {
    return getClass().getSimpleName() + "{" +
        "configuration=" + configuration +
        '}';
  }
}
