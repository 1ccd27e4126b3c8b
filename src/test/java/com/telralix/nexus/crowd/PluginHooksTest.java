/*
 * Builds one injector for the whole class in startHost and asks it for the plug-in's hook objects,
 * checking the values each hands to the host. These are coordinates and UI module names,
 * documentation bundle ids and descriptions, the permissions of both security resources, and the
 * logger levels. They also include the XML the three configuration model writers produce and the
 * password encryption round trip of the helper. Each test works on values it makes itself or reads
 * from the shared injector.
 */
package com.telralix.nexus.crowd;

import java.io.StringWriter;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

import com.google.inject.Injector;
import com.telralix.nexus.crowd.internal.CrowdLogConfigurationCustomizer;
import com.telralix.nexus.crowd.internal.DocumentationBundleImpl;
import com.telralix.nexus.crowd.internal.NexusDocumentationBundleImpl;
import com.telralix.nexus.crowd.internal.UiContributorImpl;
import com.telralix.nexus.crowd.internal.config.DefaultCrowdPluginConfigurationHelper;
import com.telralix.security.crowd.config.model.Configuration;
import com.telralix.security.crowd.config.model.io.xpp3.CrowdPluginConfigurationXpp3Writer;
import com.telralix.security.crowd.ui.CrowdDocumentationResourceBundle;
import com.telralix.security.crowd.ui.CrowdUiContributor;
import example.CrowdExample;
import org.junit.BeforeClass;
import org.junit.Test;
import org.sonatype.nexus.common.log.LoggerLevel;
import org.sonatype.nexus.security.privilege.Privilege;
import org.sonatype.security.realms.tools.StaticSecurityResource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * What the host takes from the plug-in's hooks.
 */
public class PluginHooksTest
{
  /**
   * The groupId:artifactId form that the plug-in and both UI contributors must report.
   */
  private static final String COORDINATES = "com.telralix.nexus.plugins:nexus-crowd-plugin";

  private static Injector injector;

  @BeforeClass
  public static void startHost() {
    injector = CrowdExample.start();
  }

  @Test
  public void identityAndUiContributionsNameThePlugin() {
    assertEquals(COORDINATES, injector.getInstance(CrowdPlugin.class).getCoordinates());
    assertEquals(COORDINATES, injector.getInstance(UiContributorImpl.class).contribute(false).getModule());
    assertEquals(COORDINATES, injector.getInstance(CrowdUiContributor.class).contribute(false).getModule());
    // With the flag true the contributor's dependency must end in -debug.js; the lines above pass
    // false and check only the module.
    assertTrue(injector.getInstance(CrowdUiContributor.class).contribute(true).getDependency().endsWith("-debug.js"));
  }

  @Test
  public void documentationBundlesDescribeThePlugin() {
    assertEquals("nexus-crowd-plugin", injector.getInstance(DocumentationBundleImpl.class).getPluginId());
    assertEquals(COORDINATES + " API", injector.getInstance(NexusDocumentationBundleImpl.class).getDescription());
    // A second bundle class keeps an id and description of its own, so it is checked apart from
    // DocumentationBundleImpl.
    CrowdDocumentationResourceBundle old = injector.getInstance(CrowdDocumentationResourceBundle.class);
    assertEquals("enterprise-crowd-plugin", old.getPluginId());
    assertEquals("Enterprise Crowd Plugin API", old.getDescription());
  }

  @Test
  public void bothSecurityResourcesGiveTheFourPrivileges() {
    // The two resources share the simple name CrowdSecurityResource in different packages, so both
    // are spelled in full.
    for (StaticSecurityResource resource : new StaticSecurityResource[]{
        injector.getInstance(com.telralix.nexus.crowd.internal.security.CrowdSecurityResource.class),
        injector.getInstance(com.telralix.security.crowd.security.CrowdSecurityResource.class)}) {
      // Permissions are sorted before comparing, so their order does not matter, but a duplicate
      // or an extra privilege changes the string.
      assertEquals("[nexus:crowd:read, nexus:crowd:update, nexus:crowdconfig:read, nexus:crowdconfig:update]",
          resource.getPrivileges().stream().map(Privilege::getPermission).sorted().collect(Collectors.toList()).toString());
    }
  }

  @Test
  public void logCustomizerQuietsClientPropertiesAndDefaultsThePlugin() {
    Map<String, LoggerLevel> levels = new HashMap<>();
    // customize takes a callback; levels::put records each logger name and level it is given, a
    // later level for the same name replacing the earlier.
    injector.getInstance(CrowdLogConfigurationCustomizer.class).customize(levels::put);
    assertEquals(LoggerLevel.WARN, levels.get("com.atlassian.crowd.service.client.ClientPropertiesImpl"));
    assertEquals(LoggerLevel.DEFAULT, levels.get("com.telralix.nexus.crowd"));
  }

  @Test
  public void modelWritersWriteTheirVersionAndLeaveOutUnsetFields() throws Exception {
    // Only applicationName is set, so the output must hold the version and that field and leave
    // httpTimeout out.
    Configuration current = new Configuration();
    current.setApplicationName("nexus");
    StringWriter out = new StringWriter();
    new CrowdPluginConfigurationXpp3Writer().write(out, current);
    assertTrue(out.toString().contains("<version>2.8.0</version>"));
    assertTrue(out.toString().contains("<applicationName>nexus</applicationName>"));
    assertFalse(out.toString().contains("httpTimeout"));

    // The 2.7.0 model is checked the other way round: httpTimeout set and applicationName unset.
    com.telralix.security.crowd.config.model.v2_7_0.Configuration v270 =
        new com.telralix.security.crowd.config.model.v2_7_0.Configuration();
    v270.setHttpTimeout("30");
    out = new StringWriter();
    new com.telralix.security.crowd.config.model.v2_7_0.io.xpp3.CrowdPluginConfigurationXpp3Writer().write(out, v270);
    assertTrue(out.toString().contains("<version>2.7.0</version>"));
    assertTrue(out.toString().contains("<httpTimeout>30</httpTimeout>"));
    assertFalse(out.toString().contains("applicationName"));

    // The 1.0.1 model names the server URL crowdServerUrl; neither httpTimeout nor useGroups may
    // appear while unset.
    com.telralix.security.crowd.config.model.v1_0_1.Configuration v101 =
        new com.telralix.security.crowd.config.model.v1_0_1.Configuration();
    v101.setCrowdServerUrl("http://localhost:8095/crowd");
    out = new StringWriter();
    new com.telralix.security.crowd.config.model.v1_0_1.io.xpp3.CrowdPluginConfigurationXpp3Writer().write(out, v101);
    assertTrue(out.toString().contains("<version>1.0.1</version>"));
    assertTrue(out.toString().contains("<crowdServerUrl>http://localhost:8095/crowd</crowdServerUrl>"));
    assertFalse(out.toString().contains("httpTimeout") || out.toString().contains("useGroups"));
  }

  @Test
  public void helperEncryptsAndDecryptsTheApplicationPasswordAndLeavesAnEmptyOneAlone() {
    DefaultCrowdPluginConfigurationHelper helper = injector.getInstance(DefaultCrowdPluginConfigurationHelper.class);
    Configuration config = new Configuration();
    config.setApplicationPassword("secret");
    // encryptPasswords and decryptPasswords work in place on the Configuration, so the same object
    // is read after each.
    helper.encryptPasswords(config);
    assertNotEquals("secret", config.getApplicationPassword());
    helper.decryptPasswords(config);
    assertEquals("secret", config.getApplicationPassword());

    // With no password set, encryption must leave null as null rather than produce an encrypted
    // value.
    Configuration empty = new Configuration();
    helper.encryptPasswords(empty);
    assertNull(empty.getApplicationPassword());
  }
}
