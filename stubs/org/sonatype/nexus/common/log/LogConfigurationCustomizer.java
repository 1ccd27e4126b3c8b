// Stand-in for the host's logging hook: the host hands each customizer its configuration and applies the levels set.
package org.sonatype.nexus.common.log;

public interface LogConfigurationCustomizer
{
  void customize(Configuration configuration);

  interface Configuration
  {
    void setLoggerLevel(String name, LoggerLevel level);
  }
}
