// Stand-in for the Crowd client's properties implementation: loads the client properties from Properties, logging each value.
package com.atlassian.crowd.service.client;

import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClientPropertiesImpl
    implements ClientProperties
{
  private static final Logger log = LoggerFactory.getLogger(ClientPropertiesImpl.class);

  private static final String APPLICATION_PASSWORD = "application.password";

  private String applicationName;

  private String applicationPassword;

  private String baseURL;

  private String httpTimeout;

  public void updateProperties(final Properties properties) {
    applicationName = loadAndLogPropertyString(properties, "application.name");
    applicationPassword = loadAndLogPropertyString(properties, APPLICATION_PASSWORD);
    baseURL = loadAndLogPropertyString(properties, "crowd.server.url");
    httpTimeout = loadAndLogPropertyString(properties, "http.timeout");
  }

  /**
   * Returns the property's value (null when absent) and logs it at info; the application password is masked.
   */
  protected String loadAndLogPropertyString(final Properties properties, final String name) {
    String value = properties.getProperty(name);
    log.info("Loading property: '{}' : '{}'", name, APPLICATION_PASSWORD.equals(name) && value != null ? "********" : value);
    return value;
  }

  @Override
  public String getApplicationName() {
    return applicationName;
  }

  @Override
  public String getApplicationPassword() {
    return applicationPassword;
  }

  @Override
  public String getBaseURL() {
    return baseURL;
  }

  @Override
  public String getHttpTimeout() {
    return httpTimeout;
  }
}
