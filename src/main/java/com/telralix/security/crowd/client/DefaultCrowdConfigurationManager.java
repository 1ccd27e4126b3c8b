package com.telralix.security.crowd.client;

import com.atlassian.crowd.integration.service.AuthenticationManager;
import com.atlassian.crowd.integration.service.GroupManager;
import com.atlassian.crowd.integration.service.GroupMembershipManager;
import com.atlassian.crowd.integration.service.UserManager;
import com.atlassian.crowd.integration.service.cache.CachingGroupManager;
import com.atlassian.crowd.integration.service.cache.CachingGroupMembershipManager;
import com.atlassian.crowd.integration.service.cache.CachingUserManager;
import com.atlassian.crowd.integration.service.soap.client.ClientProperties;
import com.atlassian.crowd.integration.service.soap.client.ClientPropertiesImpl;
import com.atlassian.crowd.integration.service.soap.client.SecurityServerClient;
import com.atlassian.crowd.integration.service.soap.client.SecurityServerClientImpl;
import com.telralix.security.crowd.caching.AuthBasicCache;
import com.telralix.security.crowd.caching.AuthCacheImpl;
import com.telralix.security.crowd.caching.CachingAuthenticationManager;
import com.telralix.security.crowd.config.CrowdPluginConfiguration;
import com.telralix.security.crowd.config.model.Configuration;

import javax.enterprise.inject.Typed;
import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import org.codehaus.plexus.util.StringUtils;
import org.codehaus.xfire.transport.http.ProxyUtils;
import org.slf4j.Logger;
import org.sonatype.configuration.validation.InvalidConfigurationException;
import org.sonatype.sisu.ehcache.CacheManagerComponent;

/**
 * Builds the Crowd SOAP client and its caching managers from the plugin configuration, and
 * rebuilds them on every save. The client fields are either all set or all null.
 */
@Singleton
@Named( "default" )
@Typed( CrowdConfigurationManager.class )
public class DefaultCrowdConfigurationManager
    implements CrowdConfigurationManager
{
    // Plugin Configuration
    private CrowdPluginConfiguration crowdPluginConfiguration;

    // Logger
    private Logger logger;

    // Cache Manager
    private AuthenticationManager authenticationManager;
    private AuthBasicCache basicCache;

    // Crowd Clients
    private CrowdRoleManager crowdRoleManager;
    private SecurityServerClientImpl securityServerClient;
    private UserManager userManager;

    @Inject
    public DefaultCrowdConfigurationManager( CacheManagerComponent cacheManagerComponent,
                                             CrowdPluginConfiguration crowdPluginConfiguration, Logger logger )
    {
        this.crowdPluginConfiguration = crowdPluginConfiguration;
        this.logger = logger;

        // Start the cache
        basicCache = new AuthCacheImpl( cacheManagerComponent.getCacheManager() );

        // Must run after basicCache is created, since every manager built here is handed that
        // cache.
        configureCrowdClient();
    }

    public synchronized AuthenticationManager getAuthenticationManager()
        throws InvalidConfigurationException
    {
        // No authenticationManager will be found if the configuration is not set up
        checkForValidConfiguration();
        return authenticationManager;
    }

    public Configuration getConfiguration()
    {
        return crowdPluginConfiguration.getConfiguration();
    }

    public synchronized CrowdRoleManager getCrowdRoleManager()
        throws InvalidConfigurationException
    {
        // No crowdRoleManager will be found if the configuration is not set up
        checkForValidConfiguration();
        return crowdRoleManager;
    }

    public synchronized SecurityServerClient getSecurityServerClient()
        throws InvalidConfigurationException
    {
        // No securityServerClient will be found if the configuration is not set up
        checkForValidConfiguration();
        return securityServerClient;
    }

    public synchronized UserManager getUserManager()
        throws InvalidConfigurationException
    {
        // No userManager will be found if the configuration is not set up
        checkForValidConfiguration();
        return userManager;
    }

    /**
     * An invalid configuration throws before anything is saved or rebuilt. A valid one is
     * persisted, the cache is flushed and the clients are rebuilt.
     */
    public void updateConfiguration( Configuration configuration )
        throws InvalidConfigurationException
    {
        crowdPluginConfiguration.updateConfiguration( configuration );

        this.save();
    }

    /**
     * The order matters: persist first, then flush, then rebuild from the stored configuration.
     * This way the new clients never see cached results from the previous server settings.
     */
    public void save()
    {
        crowdPluginConfiguration.save();

        // Flush any potentially bad login information that may have been cached
        basicCache.flush();

        // Refresh client
        configureCrowdClient();
    }

    /**
     * securityServerClient stands for the whole client set. configureCrowdClient sets or clears
     * all four together under this instance's lock, which the getters also hold, so a non-null
     * client means the managers exist too. The getters therefore throw instead of returning null.
     */
    private void checkForValidConfiguration()
        throws InvalidConfigurationException
    {
        if ( securityServerClient == null )
        {
            throw new InvalidConfigurationException( "Crowd Plugin configuration is invalid." );
        }
    }

    /**
     * Reading the configuration may create and write a default file on first use. A null
     * configuration or an empty server URL leaves the plugin unconfigured. Otherwise the user and
     * group managers are built before the membership manager, which needs both.
     */
    private synchronized void configureCrowdClient()
    {

        // Get the configuration from the config manager
        Configuration configuration = crowdPluginConfiguration.getConfiguration();

        // We don't have a crowd url yet
        if ( configuration == null || StringUtils.isEmpty( configuration.getCrowdServerUrl() ) )
        {
            logger.warn( "Crowd Plugin is not configured." );

            // Set everything to null
            securityServerClient = null;
            // All four are cleared together to keep checkForValidConfiguration, which tests only
            // the client, accurate.
            userManager = null;
            crowdRoleManager = null;
            authenticationManager = null;
        }
        else
        {
            // get properties from configuration
            ClientProperties clientProps = new ClientPropertiesImpl( configuration.getCrowdClientProperties() );

            // this will make sure the Url is not applied if the proxy host is null
            ProxyUtils.setNonProxyHost( clientProps.getHttpProxyHost() == null );

            // Get the security server client
            securityServerClient = new SecurityServerClientImpl( clientProps );

            // Get Caching User Manager
            userManager = new CachingUserManager( securityServerClient, basicCache );

            // Get group manger
            GroupManager groupManager = new CachingGroupManager( securityServerClient, basicCache );

            // Get caching group membership manager
            GroupMembershipManager groupMembershipManager =
                new CachingGroupMembershipManager( securityServerClient, userManager, groupManager, basicCache );

            // Get the Role manager
            crowdRoleManager =
                new DefaultCrowdRoleManager( configuration.isUseGroups(), groupManager, groupMembershipManager,
                                             securityServerClient );

            // Get authentication manager
            authenticationManager = new CachingAuthenticationManager( securityServerClient, userManager, basicCache );
        }

    }

    /**
     * Drops cached Crowd data only; clients and configuration stay as they are.
     */
    public void clearCache()
    {
        basicCache.flush();
    }

}
