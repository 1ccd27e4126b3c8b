// Stand-in for the host's realm manager: keeps the set of enabled realm names.
package org.sonatype.nexus.security.realm;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.inject.Named;
import javax.inject.Singleton;

@Named
@Singleton
public class RealmManager
{
  private final Set<String> enabledRealms = ConcurrentHashMap.newKeySet();

  public boolean isRealmEnabled(final String realmName) {
    return enabledRealms.contains(realmName);
  }

  public void enableRealm(final String realmName, final boolean enable) {
    if (enable) {
      enabledRealms.add(realmName);
    }
    else {
      enabledRealms.remove(realmName);
    }
  }
}
