// Stand-in for the licence verifier of a host with no licence installed: it refuses every feature, always.
package org.sonatype.licensing.feature;

import javax.inject.Named;
import javax.inject.Singleton;

import org.sonatype.licensing.LicensingException;

@Named
@Singleton
public class UnlicensedFeatureVerifier
    implements LicenseFeatureVerifier
{
  /**
   * No licence is installed, so no feature is covered.
   */
  @Override
  public boolean verify(final Feature feature) {
    return false;
  }

  @Override
  public void verifyLicenseAndFeature(final Feature feature) throws LicensingException {
    throw new LicensingException("No licence installed: feature " + feature.getId() + " is not licensed");
  }
}
