/*
 * Sets log levels so that the Crowd client's property holder logs only warnings and above, while
 * this plugin's package gets the default level.
 */
package com.telralix.nexus.crowd.internal;

import javax.inject.Named;
import javax.inject.Singleton;

import org.sonatype.nexus.common.log.LogConfigurationCustomizer;
import org.sonatype.nexus.common.log.LoggerLevel;

/**
 * Logging customizer.
 */
@Singleton
@Named
public class CrowdLogConfigurationCustomizer
    implements LogConfigurationCustomizer
{
  @Override
  public void customize(final Configuration configuration) {
    configuration.setLoggerLevel("com.atlassian.crowd.service.client.ClientPropertiesImpl", LoggerLevel.WARN);
    configuration.setLoggerLevel("com.telralix.nexus.crowd", LoggerLevel.DEFAULT);
  }
}
