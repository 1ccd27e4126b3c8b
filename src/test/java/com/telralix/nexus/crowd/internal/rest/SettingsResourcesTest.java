/*
 * Tests the Crowd settings REST resources as the injector from CrowdExample.start() wires them.
 * CrowdApiResourceV1 and CrowdApiResourceBeta take a CrowdApiXO; ConfigurationResource takes a
 * CrowdConfigurationResource that wraps a DTO. Before each test a CrowdServer loaded from a sample
 * directory file starts, along with a plain HTTP server on a free port that answers with HTML;
 * after each test both are stopped. The tests check that a stored password comes back only as a
 * placeholder, which keeps the stored value when sent back. They also check that connection checks
 * refuse with status 400 and a readable message, and that clearing the cache empties the realm's
 * authorization cache.
 */
package com.telralix.nexus.crowd.internal.rest;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;

import com.google.inject.Injector;
import com.sun.net.httpserver.HttpServer;
import com.telralix.nexus.crowd.Crowd;
import com.telralix.nexus.crowd.internal.CrowdRealm;
import com.telralix.nexus.crowd.internal.capability.CrowdCapabilityDescriptor;
import com.telralix.security.crowd.rest.api.dto.CrowdConfigurationDTO;
import com.telralix.security.crowd.rest.api.dto.CrowdConfigurationResource;
import crowd.server.CrowdServer;
import example.CrowdExample;
import org.apache.shiro.authz.SimpleAuthorizationInfo;
import org.apache.shiro.cache.MemoryConstrainedCacheManager;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.sonatype.nexus.capability.CapabilityReferenceFilterBuilder;
import org.sonatype.nexus.capability.CapabilityRegistry;
import org.sonatype.nexus.rapture.PasswordPlaceholder;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The settings resources as the program joins them: injector, capability registry and Crowd server stand-ins.
 */
public class SettingsResourcesTest
{
  private CrowdServer server;

  /**
   * Answers every path with 200 and an HTML page, so a URL pointing here reaches a server that is
   * not a Crowd REST service.
   */
  private HttpServer notCrowd;

  private Injector injector;

  @Before
  public void start() throws Exception {
    server = CrowdServer.start(0, Paths.get("stubs/crowd/server/sample-directory.txt"));
    notCrowd = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    notCrowd.createContext("/", exchange -> {
      byte[] body = "<html>hello</html>".getBytes(StandardCharsets.UTF_8);
      exchange.sendResponseHeaders(200, body.length);
      exchange.getResponseBody().write(body);
      exchange.close();
    });
    notCrowd.start();
    injector = CrowdExample.start();
  }

  @After
  public void stop() {
    server.stop();
    notCrowd.stop(0);
  }

  private String notCrowdUrl() {
    return "http://127.0.0.1:" + notCrowd.getAddress().getPort() + "/crowd";
  }

  /**
   * Enabled and realm-active are both true and the name is always nexus; only the URL and the
   * password vary between calls.
   */
  private CrowdApiXO settings(final String url, final String password) {
    CrowdApiXO xo = new CrowdApiXO();
    xo.setEnabled(true);
    xo.setRealmActive(true);
    xo.setApplicationName("nexus");
    xo.setApplicationPassword(password);
    xo.setUrl(url);
    return xo;
  }

  /**
   * Null means the call went through. A WebApplicationException must carry status 400 and yields
   * its message. Any other exception passes on and fails the test.
   */
  private static String refusal(final Runnable call) {
    try {
      call.run();
      return null;
    }
    catch (WebApplicationException e) {
      assertEquals(400, e.getResponse().getStatus());
      return e.getMessage();
    }
  }

  @Test
  public void readAndUpdateSettings() {
    CrowdApiResourceV1 v1 = injector.getInstance(CrowdApiResourceV1.class);
    CrowdApiXO blank = v1.readSettings();
    assertFalse(blank.getEnabled() || blank.getRealmActive());
    // The concatenation is empty only if all three values are empty strings; a null would add the
    // text null.
    assertEquals("", blank.getUrl() + blank.getApplicationName() + blank.getApplicationPassword());

    CrowdApiXO stored = v1.updateSettings(settings(server.url(), "nexus-secret"));
    // The answer carries a placeholder, not the password that was sent.
    assertTrue(PasswordPlaceholder.is(stored.getApplicationPassword()));
    assertEquals(server.url(), stored.getUrl());
    assertTrue(stored.getRealmActive());
    // enabled, but not active without a licence
    assertFalse(stored.getEnabled());
    // The stored capability itself is enabled, even though the answer above reports enabled as
    // false.
    assertTrue(injector.getInstance(CapabilityRegistry.class).get(CapabilityReferenceFilterBuilder.capabilities()
        .withType(CrowdCapabilityDescriptor.TYPE)).iterator().next().context().isEnabled());

    CrowdApiResourceBeta beta = injector.getInstance(CrowdApiResourceBeta.class);
    // Sending the placeholder back through the beta resource keeps the stored password, as the
    // next line checks.
    beta.updateSettings(settings(server.url(), stored.getApplicationPassword()));
    assertEquals("nexus-secret", injector.getInstance(Crowd.class).configuration().getApplicationPassword());
  }

  @Test
  public void verifyConnectionAnswersReadableRefusals() {
    CrowdApiResourceV1 v1 = injector.getInstance(CrowdApiResourceV1.class);
    assertNull(refusal(() -> v1.verifyConnection(settings(server.url(), "nexus-secret"))));
    assertEquals("Invalid application name and/or password",
        refusal(() -> v1.verifyConnection(settings(server.url(), "wrong"))));
    // The .invalid domain is reserved and never resolves, so the host lookup fails.
    assertTrue(refusal(() -> v1.verifyConnection(settings("http://no-such-host.invalid/crowd", "nexus-secret")))
        .startsWith("Unknown host <no-such-host.invalid"));
    assertEquals("The URL " + notCrowdUrl() + " does not specify a valid Crowd User Management REST service",
        refusal(() -> v1.verifyConnection(settings(notCrowdUrl(), "nexus-secret"))));

    String placeholder = v1.updateSettings(settings(server.url(), "nexus-secret")).getApplicationPassword();
    // The placeholder stands for the stored password. It is accepted while the URL is the saved
    // one and refused for any other URL.
    assertNull(refusal(() -> v1.verifyConnection(settings(server.url(), placeholder))));
    assertEquals("Application password is required when the Crowd server URL is changed",
        refusal(() -> v1.verifyConnection(settings(notCrowdUrl(), placeholder))));
  }

  @Test
  public void clearCacheClearsTheRealmCaches() {
    CrowdRealm realm = injector.getInstance(CrowdRealm.class);
    // Shiro leaves authentication caching off by default, so it is turned on before the cache
    // manager is set; setting the manager then makes the realm create its caches from it.
    realm.setAuthenticationCachingEnabled(true);
    realm.setCacheManager(new MemoryConstrainedCacheManager());
    realm.getAuthorizationCache().put("alice", new SimpleAuthorizationInfo());
    injector.getInstance(CrowdApiResourceV1.class).clearCache();
    assertEquals(0, realm.getAuthorizationCache().size());
  }

  private CrowdConfigurationResource payload(final String url, final String password) {
    CrowdConfigurationDTO dto = new CrowdConfigurationDTO();
    dto.setApplicationName("nexus");
    dto.setApplicationPassword(password);
    dto.setCrowdServerUrl(url);
    CrowdConfigurationResource resource = new CrowdConfigurationResource();
    resource.setData(dto);
    return resource;
  }

  @Test
  public void configurationResourceKeepsTheStoredPasswordBehindThePlaceholder() throws Exception {
    ConfigurationResource resource = injector.getInstance(ConfigurationResource.class);
    // Before any update the password reads as null here, where CrowdApiResourceV1 gives an empty
    // string.
    assertNull(resource.get().getData().getApplicationPassword());
    String placeholder = resource.update(payload(server.url(), "nexus-secret")).getData().getApplicationPassword();
    resource.update(payload(server.url(), placeholder));
    assertEquals("nexus-secret", injector.getInstance(Crowd.class).configuration().getApplicationPassword());
  }

  @Test
  public void configurationResourceTestsTheConnection() throws Exception {
    ConfigurationResource resource = injector.getInstance(ConfigurationResource.class);
    String placeholder = resource.update(payload(server.url(), "nexus-secret")).getData().getApplicationPassword();
    // Success is a Response with status 204.
    assertEquals(204, ((Response) resource.testConnection(payload(server.url(), placeholder))).getStatus());
    assertEquals("Application password is required when the Crowd server URL is changed",
        refusal(() -> test(resource, payload(notCrowdUrl(), placeholder))));
    assertEquals("Invalid application name and/or password", refusal(() -> test(resource, payload(server.url(), "wrong"))));
    assertTrue(refusal(() -> test(resource, payload("http://no-such-host.invalid/crowd", "x")))
        .startsWith("Unknown host <no-such-host.invalid"));
    assertEquals("The URL " + notCrowdUrl() + " does not specify a valid Crowd User Management REST service",
        refusal(() -> test(resource, payload(notCrowdUrl(), "x"))));
  }

  /**
   * Runtime exceptions such as WebApplicationException pass unchanged, so refusal can read them.
   * Any checked exception is wrapped in IllegalStateException, which refusal does not catch, so
   * the test fails.
   */
  private static void test(final ConfigurationResource resource, final CrowdConfigurationResource payload) {
    try {
      resource.testConnection(payload);
    }
    catch (RuntimeException e) {
      throw e;
    }
    catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }
}
