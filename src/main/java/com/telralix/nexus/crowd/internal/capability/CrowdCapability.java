/*
 * Ties the Crowd service to the capability lifecycle: it starts the service when the capability
 * activates and stops it when the capability passivates. Activation needs three things: the
 * repository manager must be active, the licence must be valid for the Crowd feature, and the
 * capability must not be in the middle of an update. While active, the description reports the
 * realm state and the server URL; otherwise it shows a fixed disabled text.
 */
package com.telralix.nexus.crowd.internal.capability;

import com.google.common.base.Preconditions;
import com.telralix.nexus.crowd.CrowdConfiguration;
import com.telralix.nexus.crowd.CrowdFeature;
import com.telralix.nexus.crowd.internal.CrowdImpl;
import com.telralix.nexus.licensing.ext.capability.LicensingConditions;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.sonatype.goodies.i18n.I18N;
import org.sonatype.goodies.i18n.MessageBundle;
import org.sonatype.nexus.capability.CapabilitySupport;
import org.sonatype.nexus.capability.Condition;

/**
 * Atlassian Crowd {@link Capability}.
 *
 */
@Named(CrowdCapabilityDescriptor.TYPE_ID)
public class CrowdCapability
    extends CapabilitySupport<CrowdConfiguration>
{
  private static final Messages messages = I18N.create(Messages.class);

  private final LicensingConditions licensingConditions;

  private final CrowdFeature crowdFeature;

  private final CrowdImpl crowd;

  @Inject
  public CrowdCapability(final LicensingConditions licensingConditions,
                         final CrowdFeature crowdFeature,
                         final CrowdImpl crowd) {
    this.licensingConditions = Preconditions.checkNotNull(licensingConditions);
    this.crowdFeature = Preconditions.checkNotNull(crowdFeature);
    this.crowd = Preconditions.checkNotNull(crowd);
  }

  @Override
  protected CrowdConfiguration createConfig(final Map<String, String> properties) {
    return new CrowdConfiguration(properties);
  }

  @Override
  public Condition activationCondition() {
    // All three conditions must hold together; when any stops holding, the capability framework
    // passivates the capability and onPassivate stops the service.
    return conditions().logical().and(
        conditions().nexus().active(),
        licensingConditions.licenseIsValid(crowdFeature),
        conditions().capabilities().passivateCapabilityDuringUpdate()
    );
  }

  @Override
  public void onActivate() throws Exception {
    crowd.start();
  }

  @Override
  public void onPassivate() throws Exception {
    crowd.stop();
  }

  @Override
  public String renderDescription() throws Exception {
    if (context().isActive()) {
      String realmState;
      if (crowd.isRealmActive()) {
        realmState = messages.active();
      }
      else {
        realmState = messages.inactive();
      }
      // For example, an active realm renders as "Realm active, Server: " followed by the
      // configured server URL.
      return messages.description(realmState, crowd.configuration().getCrowdServerUrl());
    }
    else {
      return messages.disabledDescription();
    }
  }

  /**
   * The default texts apply unless a message bundle supplies others.
   */
  private interface Messages
      extends MessageBundle
  {
    @DefaultMessage("active")
    String active();

    @DefaultMessage("inactive")
    String inactive();

    @DefaultMessage("Realm %s, Server: %s")
    String description(String realmState, String serverUrl);

    @DefaultMessage("Crowd disabled")
    String disabledDescription();
  }
}
