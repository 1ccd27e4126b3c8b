package com.telralix.nexus.crowd;

import com.atlassian.crowd.service.client.CrowdClient;

import javax.annotation.Nullable;

/**
 * Crowd facade.
 */
public interface Crowd {
  /**
   * Apply new configuration.
   */
  Crowd configure(final CrowdConfiguration configuration);

  /**
   * Access the current (if any) configuration.
   */
  @Nullable
  CrowdConfiguration configuration();

  /**
   * Access to client, can be inoperable.
   */
  CrowdClient client();

  /**
   * Creates a new client using the given configuration.
   * NOTE: It is the responsibility of the caller to configure() using the given config.
   */
  CrowdClient client(CrowdConfiguration configuration);

  /**
   * Capability state; it is separate from the realm switch below, so the client can be usable
   * while the realm is off.
   */
  boolean isEnabled();

  void setEnabled(boolean enabled);

  /**
   * Whether the Crowd realm is enabled in realm management.
   */
  boolean isRealmActive();

  void setRealmActive(boolean enabled);
}
