// The start: a short example that does the host's part (starts the Crowd server stand-in, builds the plug-in's
// components as the host does, and calls the plug-in's entry points on the input given on the command line).
package example;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import java.util.stream.Collectors;

import javax.ws.rs.WebApplicationException;

import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Key;
import com.telralix.nexus.crowd.CrowdPlugin;
import com.telralix.nexus.crowd.internal.CrowdRealm;
import com.telralix.nexus.crowd.internal.CrowdUserManager;
import com.telralix.nexus.crowd.internal.capability.CrowdCapability;
import com.telralix.nexus.crowd.internal.capability.CrowdCapabilityDescriptor;
import com.telralix.nexus.crowd.internal.rest.CrowdApiResourceV1;
import com.telralix.nexus.crowd.internal.rest.CrowdApiXO;
import com.telralix.nexus.crowd.internal.ui.CrowdStateContributor;
import com.telralix.nexus.licensing.ext.NexusProfessionalFeature;
import crowd.server.CrowdServer;
import org.apache.shiro.authc.AuthenticationException;
import org.apache.shiro.authc.UsernamePasswordToken;
import org.eclipse.sisu.BeanEntry;
import org.eclipse.sisu.inject.BeanLocator;
import org.eclipse.sisu.space.BeanScanning;
import org.eclipse.sisu.space.SpaceModule;
import org.eclipse.sisu.space.URLClassSpace;
import org.eclipse.sisu.wire.ParameterKeys;
import org.eclipse.sisu.wire.WireModule;
import org.sonatype.licensing.feature.Feature;
import org.sonatype.nexus.capability.CapabilityReference;
import org.sonatype.nexus.capability.CapabilityReferenceFilterBuilder;
import org.sonatype.nexus.capability.CapabilityRegistry;
import org.sonatype.nexus.common.app.NexusStartedEvent;
import org.sonatype.nexus.common.event.EventAware;
import org.sonatype.nexus.common.event.EventManager;
import org.sonatype.nexus.common.log.LogConfigurationCustomizer;
import org.sonatype.nexus.common.log.LoggerLevel;
import org.sonatype.nexus.plugins.rest.NexusDocumentationBundle;
import org.sonatype.nexus.plugins.ui.contribution.UiContributor;
import org.sonatype.nexus.security.privilege.Privilege;
import org.sonatype.security.realms.tools.StaticSecurityResource;
import org.sonatype.security.usermanagement.User;
import org.sonatype.security.usermanagement.UserNotFoundException;

public final class CrowdExample
{
  private CrowdExample() {
  }

  /**
   * One injector over every {@code @Named} component on the class path, as the host builds it; then the host's
   * start-up: log levels applied, event subscribers registered, and the host marked as started.
   */
  public static Injector start() {
    Injector injector = Guice.createInjector(new WireModule(
        new SpaceModule(new URLClassSpace(CrowdExample.class.getClassLoader()), BeanScanning.GLOBAL_INDEX),
        binder -> binder.bind(ParameterKeys.PROPERTIES).toInstance(System.getProperties())));
    BeanLocator locator = injector.getInstance(BeanLocator.class);
    for (BeanEntry<?, LogConfigurationCustomizer> entry : locator.locate(Key.get(LogConfigurationCustomizer.class))) {
      entry.getValue().customize(CrowdExample::setLoggerLevel);
    }
    EventManager eventManager = injector.getInstance(EventManager.class);
    for (BeanEntry<?, EventAware> entry : locator.locate(Key.get(EventAware.class))) {
      eventManager.register(entry.getValue());
    }
    eventManager.post(new NexusStartedEvent());
    return injector;
  }

  /**
   * The host applies a level through the SLF4J simple binding's settings, read as each logger is made.
   */
  private static void setLoggerLevel(final String name, final LoggerLevel level) {
    if (level == LoggerLevel.DEFAULT) {
      System.clearProperty("org.slf4j.simpleLogger.log." + name);
    }
    else {
      System.setProperty("org.slf4j.simpleLogger.log." + name, level.name().toLowerCase());
    }
  }

  /**
   * Every {@code @Named} component of the plug-in, as listed in the Sisu index, created through the injector.
   */
  public static List<Object> components(final Injector injector) throws Exception {
    List<Object> components = new ArrayList<>();
    ClassLoader loader = CrowdExample.class.getClassLoader();
    for (URL index : Collections.list(loader.getResources("META-INF/sisu/javax.inject.Named"))) {
      try (InputStream in = index.openStream()) {
        for (String name : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\\s+")) {
          if (name.startsWith("com.telralix.nexus.crowd.") || name.startsWith("com.telralix.security.crowd.")) {
            components.add(injector.getInstance(loader.loadClass(name)));
          }
        }
      }
    }
    return components;
  }

  public static void main(final String[] args) throws Exception {
    if (args.length != 5) {
      System.err.println("usage: CrowdExample DIRECTORY-FILE APPLICATION-NAME APPLICATION-PASSWORD USER PASSWORD");
      System.exit(2);
    }
    CrowdServer server = CrowdServer.start(0, Paths.get(args[0]));
    try {
      Injector injector = start();
      BeanLocator locator = injector.getInstance(BeanLocator.class);
      for (Object component : components(injector)) {
        print("created", component.getClass().getName());
      }
      hooks(injector, locator);

      CrowdApiResourceV1 api = injector.getInstance(CrowdApiResourceV1.class);
      print("read settings", describe(api.readSettings()));
      CrowdApiXO settings = new CrowdApiXO();
      settings.setEnabled(true);
      settings.setRealmActive(true);
      settings.setUrl(server.url());
      settings.setApplicationName(args[1]);
      settings.setApplicationPassword(args[2]);
      try {
        api.verifyConnection(settings);
        print("verify connection", "ok");
      }
      catch (WebApplicationException e) {
        print("verify connection", e.getResponse().getStatus() + " " + e.getMessage());
        return;
      }
      print("update settings", describe(api.updateSettings(settings)));
      print("read settings", describe(api.readSettings()));

      CapabilityReference capability = injector.getInstance(CapabilityRegistry.class)
          .get(CapabilityReferenceFilterBuilder.capabilities().withType(CrowdCapabilityDescriptor.TYPE)).iterator().next();
      print("capability", capability.context().id() + " " + capability.context().type() + ", enabled: "
          + capability.context().isEnabled() + ", " + capability.context().stateDescription() + " ("
          + capability.capabilityAs(CrowdCapability.class).renderDescription() + ")");
      print("licence state", injector.getInstance(CrowdStateContributor.class).getState());

      try {
        print("user", describe(injector.getInstance(CrowdUserManager.class).getUser(args[3])));
      }
      catch (UserNotFoundException e) {
        print("user", e.getMessage());
      }
      try {
        injector.getInstance(CrowdRealm.class).getAuthenticationInfo(new UsernamePasswordToken(args[3], args[4]));
        print("login", "ok");
      }
      catch (AuthenticationException e) {
        print("login", e.getClass().getSimpleName() + ": " + e.getMessage());
      }
    }
    finally {
      server.stop();
    }
  }

  /**
   * What the host took from the plug-in's hooks at start-up.
   */
  private static void hooks(final Injector injector, final BeanLocator locator) {
    print("plug-in", injector.getInstance(CrowdPlugin.class).getCoordinates());
    for (BeanEntry<?, UiContributor> entry : locator.locate(Key.get(UiContributor.class))) {
      print("ui contribution", entry.getValue().contribute(false).getDependency());
    }
    for (BeanEntry<?, NexusDocumentationBundle> entry : locator.locate(Key.get(NexusDocumentationBundle.class))) {
      print("documentation", entry.getValue().getPluginId() + ": " + entry.getValue().getDescription());
    }
    for (BeanEntry<?, StaticSecurityResource> entry : locator.locate(Key.get(StaticSecurityResource.class))) {
      print("privileges", entry.getValue().getPrivileges().stream().map(Privilege::getPermission).collect(Collectors.toList()));
    }
    for (BeanEntry<?, LogConfigurationCustomizer> entry : locator.locate(Key.get(LogConfigurationCustomizer.class))) {
      entry.getValue().customize((name, level) -> print("log level", name + " " + level));
    }
    print("licensed sub-features", injector.getInstance(NexusProfessionalFeature.class).getSubFeatures().stream()
        .map(Feature::getId).collect(Collectors.toList()));
  }

  private static String describe(final CrowdApiXO xo) {
    return "enabled: " + xo.getEnabled() + ", realm active: " + xo.getRealmActive() + ", url: " + xo.getUrl()
        + ", application: " + xo.getApplicationName() + ", password: " + xo.getApplicationPassword();
  }

  private static String describe(final User user) {
    return user.getUserId() + " (" + user.getFirstName() + " " + user.getLastName() + ", " + user.getEmailAddress()
        + ", " + user.getStatus() + ", roles " + user.getRoles() + ")";
  }

  private static void print(final String what, final Object answer) {
    System.out.println(what + ": " + answer);
  }
}
