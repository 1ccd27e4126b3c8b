/*
 * Carries the Crowd plugin configuration as a mutable bean: fifteen properties, each with a getter
 * and setter pair and no validation or logic between them. JAXB binds it as the XML type
 * crowdConfiguration, and CrowdConfigurationResource wraps one instance as the payload of its root
 * element. Each getter returns exactly what the matching setter stored, so any null check or range
 * rule has to live in the code that reads these values.
 */
package com.telralix.security.crowd.rest.api.dto;

import javax.xml.bind.annotation.XmlType;

@XmlType( name = "crowdConfiguration" )
public class CrowdConfigurationDTO
{
    private String applicationName;
    private String applicationPassword;
    private String crowdServerUrl;
    private String sessionKeyIsAuthenticated;
    private String sessionKeyTokenKey;
    /**
     * Unlike the other Integer fields, the constructor gives this one no default, so it stays null
     * until a setter or the binder fills it.
     */
    private Integer sessionValidationInterval;
    private String sessionKeyLastValidation;
    /**
     * Primitive, so it can never be null; its getter is named isUseGroups, which bean and JAXB
     * property rules treat as the boolean property useGroups.
     */
    private boolean useGroups;
    private String httpProxyHost;
    private Integer httpProxyPort;
    private String httpProxyUsername;
    private String httpProxyPassword;
    /**
     * Integer rather than int, so a binder or caller can still set it to null after construction.
     */
    private Integer httpMaxConnections;
    private Integer httpTimeout;
    private String cookieTokenKey;
    
    /**
     * Sets the proxy port, maximum connections and timeout to 0 and useGroups to false, so a fresh
     * instance reports 0 for those three instead of null. All String fields and
     * sessionValidationInterval stay null.
     */
    public CrowdConfigurationDTO()
    {
        useGroups = false;
        httpProxyPort = 0;
        httpMaxConnections = 0;
        httpTimeout = 0;
    }
    
    public String getApplicationName()
    {
        return applicationName;
    }
    
    public void setApplicationName( String applicationName )
    {
        this.applicationName = applicationName;
    }
    
    public String getApplicationPassword()
    {
        return applicationPassword;
    }
    
    public void setApplicationPassword( String applicationPassword )
    {
        this.applicationPassword = applicationPassword;
    }
    
    public String getCrowdServerUrl()
    {
        return crowdServerUrl;
    }
    
    public void setCrowdServerUrl( String crowdServerUrl )
    {
        this.crowdServerUrl = crowdServerUrl;
    }
    
    public String getSessionKeyIsAuthenticated()
    {
        return sessionKeyIsAuthenticated;
    }
    
    public void setSessionKeyIsAuthenticated( String sessionKeyIsAuthenticated )
    {
        this.sessionKeyIsAuthenticated = sessionKeyIsAuthenticated;
    }
    
    public String getSessionKeyTokenKey()
    {
        return sessionKeyTokenKey;
    }
    
    public void setSessionKeyTokenKey( String sessionKeyTokenKey )
    {
        this.sessionKeyTokenKey = sessionKeyTokenKey;
    }
    
    public Integer getSessionValidationInterval()
    {
        return sessionValidationInterval;
    }
    
    public void setSessionValidationInterval( Integer sessionValidationInterval )
    {
        this.sessionValidationInterval = sessionValidationInterval;
    }
    
    public String getSessionKeyLastValidation()
    {
        return sessionKeyLastValidation;
    }
    
    public void setSessionKeyLastValidation( String sessionKeyLastValidation )
    {
        this.sessionKeyLastValidation = sessionKeyLastValidation;
    }
    
    public boolean isUseGroups()
    {
        return useGroups;
    }
    
    public void setUseGroups( boolean useGroups )
    {
        this.useGroups = useGroups;
    }
    
    public String getHttpProxyHost()
    {
        return httpProxyHost;
    }
    
    public void setHttpProxyHost( String httpProxyHost )
    {
        this.httpProxyHost = httpProxyHost;
    }
    
    public Integer getHttpProxyPort()
    {
        return httpProxyPort;
    }
    
    public void setHttpProxyPort( Integer httpProxyPort )
    {
        this.httpProxyPort = httpProxyPort;
    }
    
    public String getHttpProxyUsername()
    {
        return httpProxyUsername;
    }
    
    public void setHttpProxyUsername( String httpProxyUsername )
    {
        this.httpProxyUsername = httpProxyUsername;
    }
    
    public String getHttpProxyPassword()
    {
        return httpProxyPassword;
    }
    
    public void setHttpProxyPassword( String httpProxyPassword )
    {
        this.httpProxyPassword = httpProxyPassword;
    }
    
    public Integer getHttpMaxConnections()
    {
        return httpMaxConnections;
    }
    
    public void setHttpMaxConnections( Integer httpMaxConnections )
    {
        this.httpMaxConnections = httpMaxConnections;
    }
    
    public Integer getHttpTimeout()
    {
        return httpTimeout;
    }
    
    public void setHttpTimeout( Integer httpTimeout )
    {
        this.httpTimeout = httpTimeout;
    }
    
    public String getCookieTokenKey()
    {
        return cookieTokenKey;
    }
    
    public void setCookieTokenKey( String cookieTokenKey )
    {
        this.cookieTokenKey = cookieTokenKey;
    }
}
