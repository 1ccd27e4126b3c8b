// Stand-in for the licence verifier: tells whether the installed licence covers a feature.
package org.sonatype.licensing.feature;

import org.sonatype.licensing.LicensingException;

public interface LicenseFeatureVerifier
{
  boolean verify(Feature feature);

  void verifyLicenseAndFeature(Feature feature) throws LicensingException;
}
