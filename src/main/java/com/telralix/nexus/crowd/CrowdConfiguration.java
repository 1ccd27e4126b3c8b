/*
 * Holds the Crowd connection settings and converts them between three forms: the string map a
 * capability stores, the bean with fluent setters, and the Properties the Crowd client library
 * reads. The map constructor and asMap share the key constants below, so a configuration written
 * by asMap reads back the same way. getCrowdClientProperties switches to the client library's own
 * key names, except for the trust store flag, which keeps the key that CrowdClientProperties reads
 * back.
 */
package com.telralix.nexus.crowd;

import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;

import java.util.Map;
import java.util.Properties;

import javax.validation.constraints.Min;
import javax.validation.constraints.NotBlank;

import org.sonatype.nexus.capability.CapabilityConfigurationSupport;
import org.sonatype.nexus.common.text.Strings2;
import org.sonatype.nexus.validation.constraint.UrlString;

/**
 * Crowd configuration.
 */
public class CrowdConfiguration extends CapabilityConfigurationSupport
{

  public static final String APPLICATION_NAME = "applicationName";

  public static final String APPLICATION_PASSWORD = "applicationPassword";

  public static final String CROWD_SERVER_URL = "crowdServerUrl";

  public static final String HTTP_TIMEOUT = "httpTimeout";

  public static final String USE_TRUST_STORE = "useTrustStore";

  @NotBlank
  private String applicationName;

  @NotBlank
  private String applicationPassword;

  @NotBlank
  @UrlString
  private String crowdServerUrl;

  /**
   * Zero or more when set; null means no http.timeout entry is written to the map or the client
   * properties.
   */
  @Min(0L)
  private Integer httpTimeout;

  private boolean useTrustStore;

  public CrowdConfiguration() {
  }

  /**
   * Configuration from properties.
   */
  public CrowdConfiguration(final Map<String, String> properties) {
    Preconditions.checkNotNull(properties);

    // Missing keys leave these fields null.
    this.applicationName = properties.get(APPLICATION_NAME);
    this.applicationPassword = properties.get(APPLICATION_PASSWORD);
    this.crowdServerUrl = properties.get(CROWD_SERVER_URL);
    // The second argument is the fallback for an absent entry: a null timeout and a false trust
    // store flag.
    this.httpTimeout = parseInteger(properties.get(HTTP_TIMEOUT), null);
    this.useTrustStore = parseBoolean(properties.get(USE_TRUST_STORE), false);
  }

  public String getApplicationName() {
    return applicationName;
  }

  /**
   * Each with-method changes this instance and returns it, so calls chain on one object rather
   * than producing copies.
   */
  public CrowdConfiguration withApplicationName(final String applicationName) {
    this.applicationName = applicationName;
    return this;
  }

  public String getApplicationPassword() {
    return applicationPassword;
  }

  public CrowdConfiguration withApplicationPassword(final String applicationPassword) {
    this.applicationPassword = applicationPassword;
    return this;
  }

  public String getCrowdServerUrl() {
    return crowdServerUrl;
  }

  public CrowdConfiguration withCrowdServerUrl(final String url) {
    this.crowdServerUrl = url;
    return this;
  }

  public Integer getHttpTimeout() {
    return httpTimeout;
  }

  public CrowdConfiguration withHttpTimeout(final Integer httpTimeout) {
    this.httpTimeout = httpTimeout;
    return this;
  }

  public boolean getUseTrustStore() {
    return useTrustStore;
  }

  public CrowdConfiguration withUseTrustStore(boolean useTrustStore) {
    this.useTrustStore = useTrustStore;
    return this;
  }

  public Map<String, String> asMap() {
    Map<String, String> map = Maps.newHashMap();
    map.put(APPLICATION_NAME, applicationName);
    map.put(APPLICATION_PASSWORD, applicationPassword);
    map.put(CROWD_SERVER_URL, crowdServerUrl);
    // A null timeout is left out rather than stored as the text "null", so reading the map back
    // through the constructor gives null again; a timeout of 30 is stored as "30".
    if (httpTimeout != null) {
      map.put(HTTP_TIMEOUT, String.valueOf(httpTimeout));
    }
    map.put(USE_TRUST_STORE, String.valueOf(useTrustStore));
    return map;
  }

  /**
   * Properties rejects null values, so the application name, password and server URL must be set
   * before this is called; the timeout stays optional, as in asMap.
   */
  public Properties getCrowdClientProperties() {
    Properties props = new Properties();
    props.setProperty("application.name", applicationName);
    props.setProperty("application.password", applicationPassword);
    props.setProperty("crowd.server.url", crowdServerUrl);
    if (httpTimeout != null) {
      props.setProperty("http.timeout", String.valueOf(httpTimeout));
    }
    props.setProperty(USE_TRUST_STORE, String.valueOf(useTrustStore));
    return props;
  }

  @Override
  public String toString() {
    // The password is passed through Strings2.mask, while the other fields print as they are.
    return getClass().getSimpleName() + "{" +
        "applicationName=" + this.applicationName +
        ", applicationPassword=" + Strings2.mask(this.applicationPassword) +
        ", crowdServerUrl=" + this.crowdServerUrl +
        ", httpTimeout=" + this.httpTimeout +
        ", useTrustStore=" + this.useTrustStore +
        '}';
  }
}
