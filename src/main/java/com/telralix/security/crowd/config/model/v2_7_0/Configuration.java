/*
 * Holds one version of a plugin's connection settings as plain string fields with getters, setters
 * and a shallow clone, and turns them into a Properties set for a client. version starts as
 * MODEL_VERSION and modelEncoding as UTF-8, while the other four fields start null. The XML writer
 * reads these getters, and getCrowdClientProperties exposes only the connection fields that are
 * set.
 */
package com.telralix.security.crowd.config.model.v2_7_0;

import java.io.Serializable;
import java.util.Properties;

@SuppressWarnings("serial")
public class Configuration
    implements org.sonatype.configuration.Configuration, Serializable, Cloneable
{
  /**
   * Defaults to the model version constant, but setVersion can replace it with any string,
   * including null.
   */
  private String version = MODEL_VERSION;

  private String applicationName;

  private String applicationPassword;

  private String crowdServerUrl;

  /**
   * Kept as raw text and passed on unparsed, with no unit or range check here.
   */
  private String httpTimeout;

  /**
   * Used by the XML writer for both the declaration and the stream encoding.
   */
  private String modelEncoding = "UTF-8";

  public static final String MODEL_VERSION = "2.7.0";

  /**
   * Object.clone copies field references, which is enough because every field is an immutable
   * String; since the class is Cloneable the catch is not expected to run, and it rethrows
   * unchecked with the cause kept.
   */
  public Configuration clone() {
      try {
          return (Configuration) super.clone();
      }
      catch (Exception ex) {
          throw (RuntimeException) new UnsupportedOperationException(getClass().getName()
              + " does not support clone()").initCause(ex);
      }
  }

  public String getApplicationName() {
      return this.applicationName;
  }

  public String getApplicationPassword() {
      return this.applicationPassword;
  }

  public String getCrowdServerUrl() {
      return this.crowdServerUrl;
  }

  public String getHttpTimeout() {
      return this.httpTimeout;
  }

  public String getModelEncoding() {
      return this.modelEncoding;
  }

  public String getVersion() {
      return this.version;
  }

  public void setApplicationName(String applicationName) {
      this.applicationName = applicationName;
  }

  public void setApplicationPassword(String applicationPassword) {
      this.applicationPassword = applicationPassword;
  }

  public void setCrowdServerUrl(String crowdServerUrl) {
      this.crowdServerUrl = crowdServerUrl;
  }

  public void setHttpTimeout(String httpTimeout) {
      this.httpTimeout = httpTimeout;
  }

  public void setModelEncoding(String modelEncoding) {
      this.modelEncoding = modelEncoding;
  }

  public void setVersion(String version) {
      this.version = version;
  }

  /**
   * A new Properties is built on each call and null fields are skipped, because Properties rejects
   * null values; with only name and URL set, the result has two keys, and version and
   * modelEncoding are never included.
   */
  public Properties getCrowdClientProperties() {
      Properties props = new Properties();
      if (applicationName != null) props.setProperty("application.name", this.applicationName);
      if (applicationPassword != null) props.setProperty("application.password", this.applicationPassword);
      if (crowdServerUrl != null) props.setProperty("crowd.server.url", this.crowdServerUrl);
      if (httpTimeout != null) props.setProperty("http.timeout", this.httpTimeout);
      return props;
  }
}
