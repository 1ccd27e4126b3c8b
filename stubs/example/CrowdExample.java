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

import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Key;
import crowd.server.CrowdServer;
import org.eclipse.sisu.BeanEntry;
import org.eclipse.sisu.inject.BeanLocator;
import org.eclipse.sisu.space.BeanScanning;
import org.eclipse.sisu.space.SpaceModule;
import org.eclipse.sisu.space.URLClassSpace;
import org.eclipse.sisu.wire.ParameterKeys;
import org.eclipse.sisu.wire.WireModule;
import org.sonatype.nexus.common.app.NexusStartedEvent;
import org.sonatype.nexus.common.event.EventAware;
import org.sonatype.nexus.common.event.EventManager;
import org.sonatype.nexus.common.log.LogConfigurationCustomizer;
import org.sonatype.nexus.common.log.LoggerLevel;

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
      for (Object component : components(injector)) {
        print("created", component.getClass().getName());
      }
    }
    finally {
      server.stop();
    }
  }

  private static void print(final String what, final Object answer) {
    System.out.println(what + ": " + answer);
  }
}
