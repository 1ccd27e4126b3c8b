package com.telralix.nexus.crowd.model;

import com.telralix.nexus.ssl.plugin.TrustStore;

/**
 * The key under which Crowd's connections use the host's trust store. There is one, so it is equal only to itself.
 */
public final class CrowdTrustStoreKey
    implements TrustStore.Key
{
  private static final CrowdTrustStoreKey INSTANCE = new CrowdTrustStoreKey();

  private CrowdTrustStoreKey() {
  }

  public static CrowdTrustStoreKey crowdTrustStoreKey() {
    return INSTANCE;
  }

  @Override
  public String toString() {
    return "crowd";
  }
}
