// Stand-in for the host's error for a configuration file that cannot be read.
package org.sonatype.configuration.upgrade;

public class ConfigurationIsCorruptedException
    extends Exception
{
  public ConfigurationIsCorruptedException(final String message) {
    super(message);
  }
}
