// Stand-in for the licensing error: thrown when no valid licence covers what was asked for.
package org.sonatype.licensing;

public class LicensingException
    extends Exception
{
  public LicensingException(final String message) {
    super(message);
  }
}
