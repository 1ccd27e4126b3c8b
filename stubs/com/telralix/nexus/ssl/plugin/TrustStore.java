// Stand-in for the SSL plug-in's trust store: which users (keys) have the host-managed certificates enabled.
package com.telralix.nexus.ssl.plugin;

public interface TrustStore
{
  void enableFor(Key key);

  void disableFor(Key key);

  boolean isEnabledFor(Key key);

  /**
   * Names one user of the trust store.
   */
  interface Key
  {
  }
}
