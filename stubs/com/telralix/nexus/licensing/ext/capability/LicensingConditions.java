// Stand-in for the maker's licensing conditions: a capability condition that holds while the licence verifier
// accepts a feature, which the verifier here never does.
package com.telralix.nexus.licensing.ext.capability;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import org.sonatype.licensing.feature.Feature;
import org.sonatype.licensing.feature.LicenseFeatureVerifier;
import org.sonatype.nexus.capability.Condition;
import org.sonatype.nexus.capability.Conditions;

import static com.google.common.base.Preconditions.checkNotNull;

@Named
@Singleton
public class LicensingConditions
{
  private final LicenseFeatureVerifier verifier;

  @Inject
  public LicensingConditions(final LicenseFeatureVerifier verifier) {
    this.verifier = checkNotNull(verifier);
  }

  public Condition licenseIsValid(final Feature feature) {
    return Conditions.condition("a valid licence for feature " + feature.getId(), () -> verifier.verify(feature));
  }
}
