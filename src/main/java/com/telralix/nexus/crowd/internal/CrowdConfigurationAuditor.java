/*
 * Turns configuration change events into audit records in the security.crowd domain, with type
 * "changed" and the system context. Nothing is recorded while auditing is off.
 */
package com.telralix.nexus.crowd.internal;

import com.google.common.eventbus.AllowConcurrentEvents;
import com.google.common.eventbus.Subscribe;
import com.telralix.nexus.crowd.CrowdConfiguration;

import java.util.Map;

import javax.inject.Named;
import javax.inject.Singleton;

import org.sonatype.nexus.audit.AuditData;
import org.sonatype.nexus.audit.AuditorSupport;
import org.sonatype.nexus.common.event.EventAware;

/**
 * Crowd configuration auditor.
 */
@Named
@Singleton
public class CrowdConfigurationAuditor
    extends AuditorSupport
    implements EventAware
{
  public static final String DOMAIN = "security.crowd";

  @Subscribe
  @AllowConcurrentEvents
  public void on(final CrowdConfigurationChangedEvent event) {
    if (isRecording()) {
      CrowdConfiguration config = event.getConfiguration();

      AuditData data = new AuditData();
      data.setDomain(DOMAIN);
      data.setType("changed");
      data.setContext("system");

      // The password is not among the attributes. The server URL goes under "serverUrl" rather
      // than the configuration key, and the timeout and trust flag are converted with the
      // superclass string helper.
      Map<String, Object> attributes = data.getAttributes();
      attributes.put(CrowdConfiguration.APPLICATION_NAME, config.getApplicationName());
      attributes.put("serverUrl", config.getCrowdServerUrl());
      attributes.put(CrowdConfiguration.HTTP_TIMEOUT, string(config.getHttpTimeout()));
      attributes.put(CrowdConfiguration.USE_TRUST_STORE, string(config.getUseTrustStore()));

      record(data);
    }
  }
}
