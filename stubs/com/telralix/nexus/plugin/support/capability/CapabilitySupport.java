// Stand-in for the maker's capability base: a capability handed its configuration on activation and passivation,
// with the licensing conditions.
package com.telralix.nexus.plugin.support.capability;

import com.telralix.nexus.licensing.ext.capability.LicensingConditions;

import javax.inject.Inject;

public abstract class CapabilitySupport<C>
    extends org.sonatype.nexus.capability.CapabilitySupport<C>
{
  @Inject
  private LicensingConditions licensingConditions;

  protected LicensingConditions licensingConditions() {
    return licensingConditions;
  }

  @Override
  public void onActivate() throws Exception {
    onActivate(getConfig());
  }

  @Override
  public void onPassivate() throws Exception {
    onPassivate(getConfig());
  }

  protected void onActivate(final C config) throws Exception {
  }

  protected void onPassivate(final C config) throws Exception {
  }
}
