/*
 * REST resource at /crowd/test that checks whether a Crowd server accepts the application's
 * credentials. GET tests the configuration already stored, by asking the manager's client to
 * authenticate. PUT tests a submitted configuration by building a throwaway Crowd client from it,
 * without storing anything. Success answers 204 with no body; failures answer with an error status
 * and the root cause of the exception in the message.
 */
package com.telralix.security.crowd.rest.api;

import com.atlassian.crowd.integration.service.soap.client.ClientProperties;
import com.atlassian.crowd.integration.service.soap.client.ClientPropertiesImpl;
import com.atlassian.crowd.integration.service.soap.client.SecurityServerClientImpl;
import com.telralix.security.crowd.client.CrowdConfigurationManager;
import com.telralix.security.crowd.config.model.Configuration;
import com.telralix.security.crowd.rest.api.dto.CrowdConfigurationResource;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;

import org.codehaus.enunciate.contract.jaxrs.ResourceMethodSignature;
import org.restlet.Context;
import org.restlet.data.Request;
import org.restlet.data.Response;
import org.restlet.data.Status;
import org.restlet.resource.ResourceException;
import org.restlet.resource.Variant;
import org.sonatype.configuration.validation.InvalidConfigurationException;
import org.sonatype.licensing.feature.Feature;
import org.sonatype.licensing.feature.LicenseFeatureVerifier;
import org.sonatype.plexus.rest.resource.PathProtectionDescriptor;

@Path( "/crowd/test" )
@Consumes( { "application/xml", "application/json" } )
@Named( "CrowdTestPlexusResource" )
@Singleton
public class CrowdTestPlexusResource
    extends AbstractCrowdConfigurationPlexusResource
{
    // Same wiring as the configuration resource: the feature is injected by the name 'CrowdRealm',
    // and the resource is marked modifiable so PUT is accepted.
    @Inject
    public CrowdTestPlexusResource( final CrowdConfigurationManager crowdConfigManager,
                                    final LicenseFeatureVerifier licenseVerifier,
                                    final @Named( "CrowdRealm" ) Feature feature )
    {
        super( crowdConfigManager, licenseVerifier, feature );
        this.setModifiable( true );
    }

    @Override
    public Object getPayloadInstance()
    {
        return new CrowdConfigurationResource();
    }

    @Override
    public PathProtectionDescriptor getResourceProtection()
    {
        // Uses the same basic-auth and nexus:crowdconfig permission rule as the configuration
        // resource.
        return new PathProtectionDescriptor( this.getResourceUri(), "authcBasic,perms[nexus:crowdconfig]" );
    }

    public String getResourceUri()
    {
        return "/crowd/test";
    }

    @GET
    @ResourceMethodSignature( output = String.class )
    public Object get( Context context, Request request, Response response, Variant variant )
        throws ResourceException
    {
        try
        {
            // authenticate throws on failure, so reaching the next line means the stored settings
            // work.
            this.getCrowdConfigManager().getSecurityServerClient().authenticate();

            response.setStatus( Status.SUCCESS_NO_CONTENT );

            return null;
        }
        catch ( InvalidConfigurationException e )
        {
            // An unconfigured plugin and any other failure both answer 503; the general case below
            // also adds the root cause to the message.
            this.getLogger().warn( "Crowd Plugin is not configured, check your settings.", e );
            throw new ResourceException( Status.SERVER_ERROR_SERVICE_UNAVAILABLE,
                                         "Crowd Plugin is not configured, check your settings.", e );
        }
        catch ( Exception e )
        {
            this.getLogger().warn( "Error testing connection to Crowd server.", e );
            throw new ResourceException( Status.SERVER_ERROR_SERVICE_UNAVAILABLE,
                                         "Unable to authenticate. Check configuration." + getRootCause( e ), e );
        }
    }

    // follows the cause chain down to the innermost throwable
    private Throwable getRootCause( Throwable t )
    {
        // Stops when there is no cause, or when a throwable names itself as its cause, which would
        // otherwise recurse forever. Example: a wrapper caused by a ConnectException returns the
        // ConnectException.
        if ( t.getCause() == null || t.getCause() == t )
        {
            return t;
        }

        return getRootCause( t.getCause() );
    }

    @PUT
    @ResourceMethodSignature( input = CrowdConfigurationResource.class )
    public Object put( Context context, Request request, Response response, Object payload )
        throws ResourceException
    {
        CrowdConfigurationResource configResponse = (CrowdConfigurationResource) payload;

        // validate the request
        if ( configResponse.getData() == null )
        {
            throw new ResourceException( Status.CLIENT_ERROR_BAD_REQUEST,
                                         "CROWD configuration was missing from Request." );
        }

        // copyToCrowdModel restores placeholder passwords to the stored ones, so settings filled
        // in from GET /crowd/config can be tested unchanged.
        Configuration crowdConfiguration = copyToCrowdModel( configResponse.getData() );

        try
        {
            // The client is built from the submitted settings only and is discarded after the
            // check; the stored configuration is not changed.
            ClientProperties clientProps = new ClientPropertiesImpl( crowdConfiguration.getCrowdClientProperties() );
            SecurityServerClientImpl crowdClient = new SecurityServerClientImpl( clientProps );
            crowdClient.authenticate();
            // .authenticate() throws an exception if we do not
            response.setStatus( Status.SUCCESS_NO_CONTENT );
        }
        catch ( Exception e )
        {
            this.getLogger().warn( "Error testing connection to Crowd server.", e );
            // Here any failure counts as a bad request, since it is the submitted settings that
            // failed.
            throw new ResourceException( Status.CLIENT_ERROR_BAD_REQUEST, "Unable to authenticate: " + getRootCause( e ), e );
        }

        // No body is returned; the status was already set to 204 above.
        return null;
    }
}
