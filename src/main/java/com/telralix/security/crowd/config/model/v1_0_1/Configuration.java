package com.telralix.security.crowd.config.model.v1_0_1;

import java.io.Serializable;
import java.util.Properties;

//@formatter:off
/**
 * Configuration
 */

//@formatter:on
public class Configuration implements Cloneable, Serializable, org.sonatype.configuration.Configuration {
    /**
     * Starting value of the version field, so a new instance reports model 1.0.1 unless setVersion
     * changes it.
     */
    public static final String MODEL_VERSION = "1.0.1";

    // --------------------------/
    // - Class/Member Variables -/
    // --------------------------/

    /**
     * The version of the configuration model.
     */
    private String version = MODEL_VERSION;

    /**
     * Field applicationName.
     */
    private String applicationName;

    /**
     * Field applicationPassword.
     */
    private String applicationPassword;

    /**
     * Field crowdServerUrl.
     */
    private String crowdServerUrl;

    /**
     * Field sessionKeyIsAuthenticated.
     */
    private String sessionKeyIsAuthenticated;

    /**
     * Field sessionKeyTokenKey.
     */
    private String sessionKeyTokenKey;

    /**
     * Field sessionValidationInterval.
     */
    private int sessionValidationInterval = 0;

    /**
     * Field sessionKeyLastValidation.
     */
    private String sessionKeyLastValidation;

    /**
     * Field useGroups.
     */
    private boolean useGroups = false;

    /**
     * Field httpProxyHost.
     */
    private String httpProxyHost;

    /**
     * Field httpProxyPort.
     */
    private int httpProxyPort = 0;

    /**
     * Field httpProxyUsername.
     */
    private String httpProxyUsername;

    /**
     * Field httpProxyPassword.
     */
    private String httpProxyPassword;

    /**
     * Field httpMaxConnections.
     */
    private int httpMaxConnections = 0;

    /**
     * Field httpTimeout.
     */
    private int httpTimeout = 0;

    /**
     * Field cookieTokenKey.
     */
    private String cookieTokenKey;

    /**
     * Field modelEncoding.
     */
    private String modelEncoding = "UTF-8";

    public static final int DEFAULT_SESSION_VALIDATION_INTERVAL = 30;

    // -----------/
    // - Methods -/
    // -----------/

    @Override
    public Configuration clone() {
        try {
            // Shallow copy; all fields are Strings or primitives, so later setter calls on either
            // object do not affect the other.
            return (Configuration) super.clone();
        } catch (Exception ex) {
            // Not expected, since the class implements Cloneable; any failure is rethrown
            // unchecked with the cause kept.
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
     * Get crowd/CookieTokenKey
     *
     * @return String
     */
    public String getCookieTokenKey() {
        return cookieTokenKey;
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
     * Returns the value of field 'httpMaxConnections'.
     *
     * @return int
     */
    public int getHttpMaxConnections() {
        return this.httpMaxConnections;
    }

    /**
     * Get crowd/HttpProxyHost
     *
     * @return String
     */
    public String getHttpProxyHost() {
        return httpProxyHost;
    }

    /**
     * Get crowd/HttpProxyPassword
     *
     * @return String
     */
    public String getHttpProxyPassword() {
        return httpProxyPassword;
    }

    /**
     * Get crowd/HttpProxyPort
     *
     * @return int
     */
    public int getHttpProxyPort() {
        return httpProxyPort;
    }

    /**
     * Get crowd/HttpProxyUsername
     *
     * @return String
     */
    public String getHttpProxyUsername() {
        return httpProxyUsername;
    }

    /**
     * Get crowd/HttpTimeout
     *
     * @return int
     */
    public int getHttpTimeout() {
        return httpTimeout;
    }

    /**
     * Get Field descriptor: modelEncoding type: String
     */
    public String getModelEncoding() {
        // The XML writer uses this as the declared encoding and, for stream output, as the byte
        // encoding.
        return modelEncoding;
    }

    /**
     * Get crowd/SessionKeyIsAuthenticated
     *
     * @return String
     */
    public String getSessionKeyIsAuthenticated() {
        return sessionKeyIsAuthenticated;
    }

    /**
     * Get crowd/SessionKeyLastValidation
     *
     * @return String
     */
    public String getSessionKeyLastValidation() {
        return sessionKeyLastValidation;
    }

    /**
     * Get crowd/SessionKeyTokenKey
     *
     * @return String
     */
    public String getSessionKeyTokenKey() {
        return sessionKeyTokenKey;
    }

    /**
     * Get crowd/SessionValidationInterval
     *
     * @return int
     */
    public int getSessionValidationInterval() {
        return sessionValidationInterval;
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
     * Get crowd/UseGroups
     *
     * @return boolean
     */
    public boolean isUseGroups() {
        // Written to XML only when true, and never placed in the client properties.
        return useGroups;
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
     * Set crowd/CookieTokenKey
     *
     * @param cookieTokenKey as String
     */
    public void setCookieTokenKey(String cookieTokenKey) {
        this.cookieTokenKey = cookieTokenKey;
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
     * Sets the value of field 'httpMaxConnections'.
     *
     * @param httpMaxConnections the value of field 'httpMaxConnections'.
     */
    public void setHttpMaxConnections(int httpMaxConnections) {
        // Any value is stored; the client properties carry it only when above 0, so 0 or a
        // negative value leaves the setting out.
        this.httpMaxConnections = httpMaxConnections;
    }

    /**
     * Set crowd/HttpProxyHost
     *
     * @param httpProxyHost as String
     */
    public void setHttpProxyHost(String httpProxyHost) {
        this.httpProxyHost = httpProxyHost;
    }

    /**
     * Set crowd/HttpProxyPassword
     *
     * @param httpProxyPassword as String
     */
    public void setHttpProxyPassword(String httpProxyPassword) {
        this.httpProxyPassword = httpProxyPassword;
    }

    /**
     * Set crowd/HttpProxyPort
     *
     * @param httpProxyPort as int
     */
    public void setHttpProxyPort(int httpProxyPort) {
        // No range check. 0 is the default and is left out of the XML, yet it still appears as "0"
        // in the client properties.
        this.httpProxyPort = httpProxyPort;
    }

    /**
     * Set crowd/HttpProxyUsername
     *
     * @param httpProxyUsername as String
     */
    public void setHttpProxyUsername(String httpProxyUsername) {
        this.httpProxyUsername = httpProxyUsername;
    }

    /**
     * Set crowd/HttpTimeout
     *
     * @param httpTimeout as int
     */
    public void setHttpTimeout(int httpTimeout) {
        // No range check. As with the proxy port, 0 is left out of the XML but still passed as "0"
        // in the client properties.
        this.httpTimeout = httpTimeout;
    }

    /**
     * Set Field descriptor: modelEncoding type: String
     */
    public void setModelEncoding(String modelEncoding) {
        this.modelEncoding = modelEncoding;
    }

    /**
     * Set crowd/SessionKeyIsAuthenticated
     *
     * @param sessionKeyIsAuthenticated as String
     */
    public void setSessionKeyIsAuthenticated(String sessionKeyIsAuthenticated) {
        this.sessionKeyIsAuthenticated = sessionKeyIsAuthenticated;
    }

    /**
     * Set crowd/SessionKeyLastValidation
     *
     * @param sessionKeyLastValidation as String
     */
    public void setSessionKeyLastValidation(String sessionKeyLastValidation) {
        this.sessionKeyLastValidation = sessionKeyLastValidation;
    }

    /**
     * Set crowd/SessionKeyTokenKey
     *
     * @param sessionKeyTokenKey as String
     */
    public void setSessionKeyTokenKey(String sessionKeyTokenKey) {
        this.sessionKeyTokenKey = sessionKeyTokenKey;
    }

    /**
     * Set crowd/SessionValidationInterval
     *
     * @param sessionValidationInterval as int
     */
    public void setSessionValidationInterval(int sessionValidationInterval) {
        // The field starts at 0, not at DEFAULT_SESSION_VALIDATION_INTERVAL. 0 is left out of the
        // XML but passed as "0" in the client properties.
        this.sessionValidationInterval = sessionValidationInterval;
    }

    /**
     * Set crowd/UseGroups
     *
     * @param useGroups as boolean
     */
    public void setUseGroups(boolean useGroups) {
        this.useGroups = useGroups;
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
     * Builds the Crowd client settings. String fields are added only when non-null, because
     * Properties rejects null values. Port, timeout and validation interval are always added, so a
     * fresh instance yields http.proxy.port=0, http.timeout=0 and session.validationinterval=0.
     * version, modelEncoding and useGroups are never included.
     */
    public Properties getCrowdClientProperties() {
        Properties properties = new Properties();

        if (this.applicationName != null) {
            properties.setProperty("application.name", this.applicationName);
        }

        if (this.applicationPassword != null) {
            properties.setProperty("application.password", this.applicationPassword);
        }

        if (this.cookieTokenKey != null) {
            properties.setProperty("cookie.tokenkey", this.cookieTokenKey);
        }

        // Only positive counts are passed on; 0 and negatives leave the key absent.
        if (this.httpMaxConnections > 0) {
            properties.setProperty("http.max.connections", Integer.toString(this.httpMaxConnections));
        }

        if (this.httpProxyHost != null) {
            properties.setProperty("http.proxy.host", this.httpProxyHost);
        }

        if (this.httpProxyPassword != null) {
            properties.setProperty("http.proxy.password", this.httpProxyPassword);
        }

        // Added even when no proxy host is set; the default gives "0".
        properties.setProperty("http.proxy.port", Integer.toString(this.httpProxyPort));

        if (this.httpProxyUsername != null) {
            properties.setProperty("http.proxy.username", this.httpProxyUsername);
        }

        properties.setProperty("http.timeout", Integer.toString(this.httpTimeout));

        if (this.crowdServerUrl != null) {
            properties.setProperty("crowd.server.url", this.crowdServerUrl);
        }

        if (this.sessionKeyIsAuthenticated != null) {
            properties.setProperty("session.isauthenticated", this.sessionKeyIsAuthenticated);
        }

        if (this.sessionKeyLastValidation != null) {
            properties.setProperty("session.lastvalidation", this.sessionKeyLastValidation);
        }

        if (this.sessionKeyTokenKey != null) {
            properties.setProperty("session.tokenkey", this.sessionKeyTokenKey);
        }

        // Always added; a value of 0 is passed as "0" and is not replaced by
        // DEFAULT_SESSION_VALIDATION_INTERVAL.
        properties.setProperty("session.validationinterval", Integer.toString(this.sessionValidationInterval));

        return properties;
    }
}
