/*
 * Capability that turns trust-store use for the Crowd key on while it is active and off again when
 * it is passivated. The configuration it receives carries no settings and is unused by both hooks.
 * It activates only while Nexus is active and the license is valid for the injected SSL feature.
 * The capability is passivated during its own updates, so an update goes through the disable and
 * enable pair.
 */
package com.telralix.nexus.crowd.internal.ssl;

import com.google.common.base.Preconditions;
import com.telralix.nexus.crowd.model.CrowdTrustStoreKey;
import com.telralix.nexus.plugin.support.capability.CapabilitySupport;
import com.telralix.nexus.ssl.plugin.SSLFeature;
import com.telralix.nexus.ssl.plugin.TrustStore;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.sonatype.nexus.plugins.capabilities.Condition;

@Named(CrowdSSLCapabilityDescriptor.TYPE_ID)
public class CrowdSSLCapability
    extends CapabilitySupport<CrowdSSLCapabilityConfiguration>
{

  private final TrustStore trustStore;

  private final SSLFeature feature;

  @Inject
  public CrowdSSLCapability(final SSLFeature feature, final TrustStore trustStore) {
    this.trustStore = Preconditions.checkNotNull(trustStore);
    this.feature = Preconditions.checkNotNull(feature);
  }

  @Override
  protected CrowdSSLCapabilityConfiguration createConfig(final Map<String, String> properties) {
    return new CrowdSSLCapabilityConfiguration(properties);
  }

  @Override
  protected void onActivate(final CrowdSSLCapabilityConfiguration config) {
    // Both hooks pass the same key from CrowdTrustStoreKey, so disable undoes exactly what enable
    // turned on.
    trustStore.enableFor(CrowdTrustStoreKey.crowdTrustStoreKey());
  }

  @Override
  protected void onPassivate(final CrowdSSLCapabilityConfiguration config) {
    trustStore.disableFor(CrowdTrustStoreKey.crowdTrustStoreKey());
  }

  @Override
  public Condition activationCondition() {
    return conditions().logical().and(
        conditions().nexus().active(),
        licensingConditions().licenseIsValid(feature),
        conditions().capabilities().passivateCapabilityDuringUpdate());
  }

}
