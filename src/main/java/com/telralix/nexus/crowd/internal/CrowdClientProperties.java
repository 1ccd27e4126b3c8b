/*
 * Extends the Crowd client's property holder with a trust store flag, which is filled in by the
 * same updateProperties pass as the standard settings.
 */
package com.telralix.nexus.crowd.internal;

import com.atlassian.crowd.service.client.ClientPropertiesImpl;
import com.telralix.nexus.crowd.CrowdConfiguration;

import java.util.Properties;

/**
 * {@link ClientPropertiesImpl} with an added {@code useTrustStore} property.
 */
public class CrowdClientProperties
  extends ClientPropertiesImpl
{
  protected boolean useTrustStore;

  @Override
  public void updateProperties(final Properties properties) {
    // The standard properties load first, and then the extra flag is read under the useTrustStore
    // key. Boolean.valueOf yields false when the key is absent or holds anything but "true",
    // ignoring case.
    super.updateProperties(properties);

    useTrustStore = Boolean.valueOf(loadAndLogPropertyString(properties, CrowdConfiguration.USE_TRUST_STORE));
  }

  public boolean getUseTrustStore() {
    return useTrustStore;
  }

  public static CrowdClientProperties newInstanceFromProperties(final Properties properties) {
    CrowdClientProperties clientProperties = new CrowdClientProperties();
    clientProperties.updateProperties(properties);

    return clientProperties;
  }
}
