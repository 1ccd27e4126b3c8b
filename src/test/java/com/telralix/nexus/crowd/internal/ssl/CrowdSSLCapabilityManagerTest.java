/*
 * Tests CrowdSSLCapabilityManager, taken from an injector made by CrowdExample.start() before each
 * test. The first test checks that enable creates the single capability of
 * CrowdSSLCapabilityDescriptor.TYPE and afterwards only changes its enabled flag, while the
 * registry refuses a second capability of that type. The second test drives a capability's
 * activation hooks by hand and reads the outcome from the TrustStore for the Crowd key.
 */
package com.telralix.nexus.crowd.internal.ssl;

import java.util.Map;

import com.google.inject.Injector;
import com.telralix.nexus.ssl.plugin.TrustStore;
import example.CrowdExample;
import org.junit.Before;
import org.junit.Test;
import org.sonatype.configuration.validation.InvalidConfigurationException;
import org.sonatype.nexus.plugins.capabilities.CapabilityReference;
import org.sonatype.nexus.plugins.capabilities.CapabilityRegistry;

import static com.telralix.nexus.crowd.model.CrowdTrustStoreKey.crowdTrustStoreKey;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.sonatype.nexus.plugins.capabilities.support.CapabilityReferenceFilterBuilder.capabilities;

public class CrowdSSLCapabilityManagerTest
{
  private Injector injector;

  private CrowdSSLCapabilityManager manager;

  @Before
  public void start() {
    injector = CrowdExample.start();
    manager = injector.getInstance(CrowdSSLCapabilityManager.class);
  }

  @Test
  public void enableCreatesTheOneCapabilityThenUpdatesItsEnabledFlag() throws Exception {
    assertNull(manager.get("crowd"));
    CapabilityReference created = manager.enable("crowd", false);
    String id = created.context().id();
    assertEquals(CrowdSSLCapabilityDescriptor.TYPE, created.context().type());
    assertFalse(created.context().isEnabled());

    // A second enable keeps the id from the first and only sets the flag; being enabled does not
    // make the capability active here.
    manager.enable("crowd", true);
    CapabilityReference found = manager.get("crowd");
    assertEquals(id, found.context().id());
    assertTrue(found.context().isEnabled());
    assertFalse(found.context().isActive());

    CapabilityRegistry registry = injector.getInstance(CapabilityRegistry.class);
    assertThrows(InvalidConfigurationException.class,
        () -> registry.add(CrowdSSLCapabilityDescriptor.TYPE, true, null, Map.of()));
    assertEquals(1, registry.get(capabilities().withType(CrowdSSLCapabilityDescriptor.TYPE)).size());
  }

  @Test
  public void behindTheLicenceCheckActivationEnablesTheTrustStoreForCrowdAndPassivationDisablesIt() throws Exception {
    CrowdSSLCapability capability = manager.enable("crowd", true).capabilityAs(CrowdSSLCapability.class);
    TrustStore trustStore = injector.getInstance(TrustStore.class);
    // onActivate and onPassivate are called directly, because the registry leaves the enabled
    // capability inactive, as the test above shows.
    capability.onActivate();
    assertTrue(trustStore.isEnabledFor(crowdTrustStoreKey()));
    capability.onPassivate();
    assertFalse(trustStore.isEnabledFor(crowdTrustStoreKey()));
  }
}
