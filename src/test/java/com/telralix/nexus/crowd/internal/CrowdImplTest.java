/*
 * Exercises CrowdImpl, which keeps the Crowd settings as one capability in the CapabilityRegistry
 * and hands out clients. The tests read results back through the registry's single capability of
 * CrowdCapabilityDescriptor.TYPE, the CrowdConfigurationAuditor's records and RealmManager. The
 * example host has no valid licence for the crowd feature, so its capability stays inactive. The
 * one test needing an active capability therefore builds CrowdImpl by hand over mocks.
 */
package com.telralix.nexus.crowd.internal;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import com.atlassian.crowd.service.client.CrowdClient;
import com.google.inject.Injector;
import com.telralix.nexus.crowd.CrowdConfiguration;
import com.telralix.nexus.crowd.CrowdFeature;
import com.telralix.nexus.crowd.internal.capability.CrowdCapability;
import com.telralix.nexus.crowd.internal.capability.CrowdCapabilityDescriptor;
import com.telralix.nexus.crowd.internal.ui.CrowdStateContributor;
import com.telralix.nexus.crowd.internal.ui.CrowdStateXO;
import com.telralix.nexus.licensing.ext.NexusProfessionalFeature;
import example.CrowdExample;
import org.junit.Before;
import org.junit.Test;
import org.sonatype.configuration.validation.InvalidConfigurationException;
import org.sonatype.configuration.validation.ValidationMessage;
import org.sonatype.nexus.audit.AuditData;
import org.sonatype.nexus.capability.CapabilityContext;
import org.sonatype.nexus.capability.CapabilityReference;
import org.sonatype.nexus.capability.CapabilityRegistry;
import org.sonatype.nexus.common.event.EventManager;
import org.sonatype.nexus.security.realm.RealmManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.doReturn;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;
import static org.sonatype.nexus.capability.CapabilityReferenceFilterBuilder.capabilities;

public class CrowdImplTest
{
  private static final String URL = "http://127.0.0.1:8095/crowd";

  private Injector injector;

  private CrowdImpl crowd;

  private CapabilityRegistry registry;

  @Before
  public void start() {
    injector = CrowdExample.start();
    crowd = injector.getInstance(CrowdImpl.class);
    registry = injector.getInstance(CapabilityRegistry.class);
  }

  /**
   * Returns a new object on every call, so changes one test makes to it never reach the next call;
   * timeout and trust store stay unset.
   */
  private static CrowdConfiguration config() {
    return new CrowdConfiguration().withCrowdServerUrl(URL).withApplicationName("nexus").withApplicationPassword("secret");
  }

  /**
   * Fails the test unless exactly one Crowd capability exists, which also proves a second
   * configure updated rather than added.
   */
  private CapabilityReference crowdCapability() {
    Collection<? extends CapabilityReference> references = registry.get(capabilities().withType(CrowdCapabilityDescriptor.TYPE));
    assertEquals(1, references.size());
    return references.iterator().next();
  }

  /**
   * Records accumulate within one injector: one per successful configure, none for a refused one.
   */
  private List<AuditData> audited() {
    return injector.getInstance(CrowdConfigurationAuditor.class).getRecords();
  }

  @Test
  public void configureAddsTheCapabilityThenUpdatesItKeepingIdEnabledAndNotesAndAuditsWithoutPassword() {
    crowd.configure(config());
    CapabilityContext context = crowdCapability().context();
    String id = context.id();
    assertTrue(context.isEnabled());
    assertNull(context.notes());
    // Disables the capability and sets notes directly in the registry, keeping its properties, so
    // the next configure can be checked to leave both alone.
    registry.update(id, false, "kept", context.properties());

    CrowdConfiguration changed = config().withHttpTimeout(30).withUseTrustStore(true);
    crowd.configure(changed);
    context = crowdCapability().context();
    assertEquals(id, context.id());
    assertFalse(context.isEnabled());
    assertEquals("kept", context.notes());
    // The stored properties must equal the full map of the new configuration.
    assertEquals(changed.asMap(), context.properties());

    assertEquals(2, audited().size());
    AuditData data = audited().get(1);
    assertEquals(CrowdConfigurationAuditor.DOMAIN, data.getDomain());
    // The attributes are all strings, and exact map equality means no applicationPassword key was
    // recorded.
    assertEquals(Map.of("applicationName", "nexus", "serverUrl", URL, "httpTimeout", "30", "useTrustStore", "true"),
        data.getAttributes());
  }

  @Test
  public void configurationGivesBackWhatWasStoredLeavingOutAnUnsetTimeout() {
    // Before any configure there is no configuration at all, not an empty one.
    assertNull(crowd.configuration());
    crowd.configure(config());
    Map<String, String> stored = crowd.configuration().asMap();
    assertEquals(config().asMap(), stored);
    // config() sets no timeout, so the key must be absent rather than hold an empty or default
    // value.
    assertFalse(stored.containsKey(CrowdConfiguration.HTTP_TIMEOUT));
  }

  @Test
  public void clientFailsUnconfiguredAndWhileTheCapabilityIsNotActiveForWantOfALicence() {
    // The two messages tell the states apart: first no capability at all, then one that exists but
    // is not active.
    assertEquals("Crowd not configured",
        assertThrows(IllegalStateException.class, () -> crowd.client().authenticateUser("u", "p")).getMessage());
    crowd.configure(config());
    assertFalse(crowd.isEnabled());
    // The state description names the missing licence, which is why isEnabled stays false after
    // configure.
    assertEquals("waiting for: a valid licence for feature crowd", crowdCapability().context().stateDescription());
    assertEquals("Crowd not enabled",
        assertThrows(IllegalStateException.class, () -> crowd.client().authenticateUser("u", "p")).getMessage());
  }

  @Test
  public void behindTheLicenceCheckOneClientIsReusedUntilConfigure() {
    // Builds an active capability from mocks: the context reports active, the capability returns
    // config(), and the registry returns that one reference for any filter. This lets client()
    // pass its checks without a licence.
    CapabilityContext context = mock(CapabilityContext.class);
    when(context.isActive()).thenReturn(true);
    CrowdCapability capability = mock(CrowdCapability.class);
    when(capability.getConfig()).thenReturn(config());
    CapabilityReference reference = mock(CapabilityReference.class);
    when(reference.context()).thenReturn(context);
    when(reference.capabilityAs(CrowdCapability.class)).thenReturn(capability);
    CapabilityRegistry activeRegistry = mock(CapabilityRegistry.class);
    doReturn(List.of(reference)).when(activeRegistry).get(any());
    CrowdImpl active = new CrowdImpl(mock(EventManager.class), new RealmManager(), activeRegistry);

    CrowdClient client = active.client();
    // Two calls without configure between them give the same client object; configure drops it, so
    // the next call builds another.
    assertSame(client, active.client());
    active.configure(config());
    assertNotSame(client, active.client());
  }

  @Test
  public void setEnabledNeedsACapabilityToEnableAndSwitchesItsFlag() {
    // With no capability, disabling does not throw but enabling does, and neither leaves a
    // capability behind.
    crowd.setEnabled(false);
    assertThrows(IllegalStateException.class, () -> crowd.setEnabled(true));
    assertTrue(registry.get(capabilities()).isEmpty());

    crowd.configure(config());
    // Once a capability exists, both directions switch its enabled flag in the registry.
    crowd.setEnabled(false);
    assertFalse(crowdCapability().context().isEnabled());
    crowd.setEnabled(true);
    assertTrue(crowdCapability().context().isEnabled());
  }

  @Test
  public void realmActiveIsTheCrowdRealmInRealmManagement() {
    // The RealmManager comes from the same injector as CrowdImpl, so it sees the change under the
    // realm name Crowd.
    RealmManager realmManager = injector.getInstance(RealmManager.class);
    crowd.setRealmActive(true);
    assertTrue(realmManager.isRealmEnabled("Crowd"));
    assertTrue(crowd.isRealmActive());
    crowd.setRealmActive(false);
    assertFalse(realmManager.isRealmEnabled("Crowd"));
  }

  @Test
  public void aConfigurationWithoutValidUrlIsRefused() {
    // configure validates before storing: a null URL gives an error keyed crowdServerUrl, and
    // crowd:8095 is refused as well.
    InvalidConfigurationException e = assertThrows(InvalidConfigurationException.class,
        () -> crowd.configure(config().withCrowdServerUrl(null)));
    assertEquals("crowdServerUrl", ((ValidationMessage) e.getValidationResponse().getValidationErrors().get(0)).getKey());
    assertThrows(InvalidConfigurationException.class, () -> crowd.configure(config().withCrowdServerUrl("crowd:8095")));
    // Neither refusal stored a configuration or wrote an audit record.
    assertNull(crowd.configuration());
    assertTrue(audited().isEmpty());
  }

  @Test
  public void descriptionReadsCrowdDisabledWhileNotActive() throws Exception {
    crowd.configure(config());
    // The capability exists but is not active, so its description reads Crowd disabled.
    assertEquals("Crowd disabled", crowdCapability().capabilityAs(CrowdCapability.class).renderDescription());
  }

  @Test
  public void stateContributorReportsTheCrowdLicenceInvalid() {
    // Without a licence, the UI state under key crowd carries false.
    assertEquals(Map.of("crowd", new CrowdStateXO(false)), injector.getInstance(CrowdStateContributor.class).getState());
  }

  @Test
  public void crowdFeatureRegistersAsProfessionalSubFeature() {
    // The feature must be among the professional feature's sub-features within the same injector.
    CrowdFeature feature = injector.getInstance(CrowdFeature.class);
    assertTrue(injector.getInstance(NexusProfessionalFeature.class).getSubFeatures().contains(feature));
  }
}
