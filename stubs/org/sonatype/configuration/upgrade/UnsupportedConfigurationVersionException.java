// Stand-in for the host's error for a configuration version no upgrader knows.
package org.sonatype.configuration.upgrade;

public class UnsupportedConfigurationVersionException
    extends Exception
{
  public UnsupportedConfigurationVersionException(final String message) {
    super(message);
  }
}
