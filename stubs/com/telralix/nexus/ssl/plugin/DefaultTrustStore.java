// Stand-in for the SSL plug-in's trust store implementation: keeps the set of keys it is enabled for.
package com.telralix.nexus.ssl.plugin;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.inject.Named;
import javax.inject.Singleton;

@Named
@Singleton
public class DefaultTrustStore
    implements TrustStore
{
  private final Set<Key> enabledKeys = ConcurrentHashMap.newKeySet();

  @Override
  public void enableFor(final Key key) {
    enabledKeys.add(key);
  }

  @Override
  public void disableFor(final Key key) {
    enabledKeys.remove(key);
  }

  @Override
  public boolean isEnabledFor(final Key key) {
    return enabledKeys.contains(key);
  }
}
