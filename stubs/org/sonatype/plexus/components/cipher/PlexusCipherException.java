// Stand-in for the host's cipher error.
package org.sonatype.plexus.components.cipher;

public class PlexusCipherException
    extends Exception
{
  public PlexusCipherException(final String message, final Throwable cause) {
    super(message, cause);
  }
}
