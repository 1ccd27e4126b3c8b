/*
 * Publishes a "crowd" state entry that records whether the license verifier accepts the injected
 * crowd feature. The verifier and feature are fixed at construction, and each getState call
 * verifies again.
 */
package com.telralix.nexus.crowd.internal.ui;

import static com.google.common.base.Preconditions.checkNotNull;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import org.sonatype.licensing.feature.Feature;
import org.sonatype.licensing.feature.LicenseFeatureVerifier;
import org.sonatype.nexus.rapture.StateContributor;

@Named
@Singleton
public class CrowdStateContributor
    implements StateContributor
{
  private final LicenseFeatureVerifier licenseFeatureVerifier;
  private final Feature feature;

  @Inject
  public CrowdStateContributor(final LicenseFeatureVerifier licenseFeatureVerifier,
                               @Named("crowd") final Feature feature)
  {
    // Null arguments throw NullPointerException here, at injection time, not later inside
    // getState.
    this.licenseFeatureVerifier = checkNotNull(licenseFeatureVerifier);
    this.feature = checkNotNull(feature);
  }

  @Override
  public Map<String, Object> getState() {
    // Returns an immutable single-entry map. The verify result is boxed into the record's Boolean
    // licenseValid.
    return Map.of("crowd", new CrowdStateXO(licenseFeatureVerifier.verify(feature)));
  }
}
