/*
 * Implements the Crowd facade on top of the capability registry. The configuration lives as the
 * properties of a capability of the Crowd type, and "enabled" means that capability is active.
 * configure writes the capability, drops the cached client and posts a change event. client()
 * lazily rebuilds the client from the stored configuration, or hands back a proxy that fails on
 * every call when Crowd is unconfigured or inactive. Realm activation goes through the realm
 * manager, separate from the capability state.
 */
package com.telralix.nexus.crowd.internal;

import com.atlassian.crowd.integration.rest.service.factory.RestCrowdClientFactory;
import com.atlassian.crowd.service.client.ClientProperties;
import com.atlassian.crowd.service.client.CrowdClient;
import com.google.common.base.Preconditions;
import com.telralix.nexus.crowd.Crowd;
import com.telralix.nexus.crowd.CrowdConfiguration;
import com.telralix.nexus.crowd.internal.capability.CrowdCapability;
import com.telralix.nexus.crowd.internal.capability.CrowdCapabilityDescriptor;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collection;

import javax.annotation.Nullable;
import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import org.sonatype.nexus.capability.CapabilityReference;
import org.sonatype.nexus.capability.CapabilityReferenceFilterBuilder;
import org.sonatype.nexus.capability.CapabilityRegistry;
import org.sonatype.nexus.common.event.EventManager;
import org.sonatype.nexus.common.stateguard.StateGuardLifecycleSupport;
import org.sonatype.nexus.security.realm.RealmManager;

@Named
@Singleton
public class CrowdImpl
    extends StateGuardLifecycleSupport
    implements Crowd
{
  private final EventManager eventManager;

  private final CapabilityRegistry capabilityRegistry;

  private final RestCrowdClientFactory clientFactory;

  private final RealmManager realmManager;

  /**
   * Cached client. configure() clears it and client() rebuilds it lazily, both holding this instance's lock.
   */
  private CrowdClient client;

  @Inject
  public CrowdImpl(final EventManager eventManager, final RealmManager realmManager, final CapabilityRegistry capabilityRegistry) {
    this.eventManager = Preconditions.checkNotNull(eventManager);
    this.realmManager = Preconditions.checkNotNull(realmManager);
    this.capabilityRegistry = Preconditions.checkNotNull(capabilityRegistry);
    this.clientFactory = new RestCrowdClientFactory();
  }

  @Override
  public synchronized Crowd configure(final CrowdConfiguration config) {
    // An existing capability keeps its id, enabled flag and notes and only gets the new
    // properties; otherwise a new one is added, enabled and with no notes.
    CapabilityReference reference = capabilityReference();
    if (reference != null) {
      capabilityRegistry.update(reference.context().id(), reference.context().isEnabled(), reference.context().notes(), config.asMap());
    }
    else {
      capabilityRegistry.add(CrowdCapabilityDescriptor.TYPE, true, null, config.asMap());
    }

    // reset client
    client = null;

    // Posted after the registry change and the client reset, while this instance's lock is still
    // held.
    eventManager.post(new CrowdConfigurationChangedEvent(config));

    return this;
  }

  @Override
  public CrowdConfiguration configuration() {
    CapabilityReference reference = capabilityReference();
    if (reference != null) {
      // Reads the configuration held by the capability, not a field of this class, so it reflects
      // whatever the registry holds.
      return reference.capabilityAs(CrowdCapability.class).getConfig();
    }

    return null;
  }

  @Override
  public synchronized CrowdClient client() {
    CrowdConfiguration config = configuration();
    // The failure proxies are built fresh on each call and never cached, so configuring and
    // enabling Crowd takes effect on the next call without a reset.
    if (config == null) {
      return createInoperableClient(new IllegalStateException("Crowd not configured"));
    }
    else if (!isEnabled()) {
      return createInoperableClient(new IllegalStateException("Crowd not enabled"));
    }
    // Built at most once between calls to configure, since both methods synchronize on this
    // instance.
    if (client == null) {
      client = client(config);
    }
    return client;
  }

  @Override
  public CrowdClient client(final CrowdConfiguration config) {
    // Builds a new client on every call from the Crowd client properties, so the trust store flag
    // is carried along; nothing is cached or stored here.
    ClientProperties clientProperties = CrowdClientProperties.newInstanceFromProperties(config.getCrowdClientProperties());
    log.debug("Creating a new Crowd client using configuration: {}", config);
    return clientFactory.newInstance(clientProperties);
  }

  @Override
  public boolean isEnabled() {
    CapabilityReference ref = capabilityReference();
    if (ref == null) {
      return false;
    }
    // Uses the capability's active state rather than its enabled flag.
    return ref.context().isActive();
  }

  @Override
  public void setEnabled(boolean enable) {
    log.debug("Enabled: {}", enable);
    CapabilityReference ref = capabilityReference();
    if (enable) {
      // Enabling needs an existing capability and throws IllegalStateException otherwise;
      // disabling with none present does nothing.
      Preconditions.checkState(ref != null, "Crowd capability was not yet configured");
      capabilityRegistry.enable(ref.context().id());
    }
    else if (ref != null) {
      capabilityRegistry.disable(ref.context().id());
    }
  }

  @Override
  public boolean isRealmActive() {
    return realmManager.isRealmEnabled(CrowdConstants.CROWD_REALM_NAME);
  }

  @Override
  public void setRealmActive(final boolean enabled) {
    realmManager.enableRealm(CrowdConstants.CROWD_REALM_NAME, enabled);
  }

  //
  // Helpers
  //

  @Nullable
  private CapabilityReference capabilityReference() {
    // If more than one Crowd capability exists, the first one returned by the registry is used.
    Collection<? extends CapabilityReference> refs = capabilityRegistry.get(CapabilityReferenceFilterBuilder
        .capabilities().withType(CrowdCapabilityDescriptor.TYPE));

    if (refs.isEmpty()) {
      return null;
    }
    return refs.iterator().next();
  }

  private static CrowdClient createInoperableClient(final Throwable cause) {
    InvocationHandler handler = new InvocationHandler()
    {
      @Override
      public Object invoke(final Object proxy, final Method method, final Object[] args) throws Throwable {
        // The same cause instance is thrown for every method, including toString, equals and
        // hashCode, because the proxy routes those to this handler too.
        throw cause;
      }
    };
    return (CrowdClient) Proxy.newProxyInstance(CrowdImpl.class.getClassLoader(),
        new Class<?>[]{CrowdClient.class}, handler);
  }
}
