package com.telralix.security.crowd.config.model;

import java.io.Serializable;
import java.util.Properties;

//@formatter:off
/**
 * Configuration
 */

//@formatter:on
public class Configuration implements Cloneable, Serializable, org.sonatype.configuration.Configuration {
    /**
     * Starting value of the version field, so a new instance reports model 2.8.0 unless setVersion
     * changes it.
     */
    public static final String MODEL_VERSION = "2.8.0";

    private String version = MODEL_VERSION;

    private String applicationName;

    private String applicationPassword;

    private String crowdServerUrl;

    /**
     * Held as text, not a number; getCrowdClientProperties passes it on unchanged, with no parsing
     * or range check.
     */
    private String httpTimeout;

    /**
     * The XML writer uses this as the declared document encoding, and also as the byte encoding
     * for stream output.
     */
    private String modelEncoding = "UTF-8";

    @Override
    public Configuration clone() {
        try {
            // Shallow copy; every field is an immutable String, so later setter calls on either
            // object do not affect the other.
            return (Configuration) super.clone();
        } catch (Exception ex) {
            throw (RuntimeException) new UnsupportedOperationException(getClass().getName()
                    + " does not support clone()").initCause(ex);
        }

    }

    /**
     * Get crowd/ApplicationName
     *
     * @return String
     */
    public String getApplicationName() {
        return applicationName;
    }

    /**
     * Get crowd/ApplicationPassword
     *
     * @return String
     */
    public String getApplicationPassword() {
        return applicationPassword;
    }

    /**
     * Get crowd/CrowdServerUrl
     *
     * @return String
     */
    public String getCrowdServerUrl() {
        return crowdServerUrl;
    }

    /**
     * Get crowd/HttpTimeout
     *
     * @return String
     */
    public String getHttpTimeout() {
        return httpTimeout;
    }

    /**
     * Get Field descriptor: modelEncoding type: String
     */
    public String getModelEncoding() {
        return modelEncoding;
    }

    /**
     * Get Field descriptor: version type: String cardinality: optional
     *
     * @return String
     */
    public String getVersion() {
        return version;
    }

    /**
     * Set crowd/ApplicationName
     *
     * @param applicationName as String
     */
    public void setApplicationName(String applicationName) {
        this.applicationName = applicationName;
    }

    /**
     * Set crowd/ApplicationPassword
     *
     * @param applicationPassword as String
     */
    public void setApplicationPassword(String applicationPassword) {
        this.applicationPassword = applicationPassword;
    }

    /**
     * Set crowd/CrowdServerUrl
     *
     * @param crowdServerUrl as String
     */
    public void setCrowdServerUrl(String crowdServerUrl) {
        this.crowdServerUrl = crowdServerUrl;
    }

    /**
     * Set crowd/HttpTimeout
     *
     * @param httpTimeout as String
     */
    public void setHttpTimeout(String httpTimeout) {
        this.httpTimeout = httpTimeout;
    }

    /**
     * Set Field descriptor: modelEncoding type: String
     */
    public void setModelEncoding(String modelEncoding) {
        this.modelEncoding = modelEncoding;
    }

    /**
     * Set Field descriptor: version type: String cardinality: optional
     *
     * @param version as String
     */
    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * Builds the Crowd client settings from the non-null fields only, because Properties rejects
     * null values. A fresh instance yields an empty set; version and modelEncoding are never
     * included.
     */
    public Properties getCrowdClientProperties() {

        Properties properties = new Properties();

        if (this.applicationName != null) {
            properties.setProperty("application.name", this.applicationName);
        }

        if (this.applicationPassword != null) {
            properties.setProperty("application.password", this.applicationPassword);
        }

        if (this.crowdServerUrl != null) {
            properties.setProperty("crowd.server.url", this.crowdServerUrl);
        }

        if (this.httpTimeout != null) {
            properties.setProperty("http.timeout", this.httpTimeout);
        }

        return properties;
    }
}
