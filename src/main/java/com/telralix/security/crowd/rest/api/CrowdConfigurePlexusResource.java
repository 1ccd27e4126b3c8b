/*
 * REST resource at /crowd/config that returns the stored Crowd configuration and replaces it. A
 * GET converts the manager's configuration to the DTO with passwords masked. A PUT converts the
 * submitted DTO back, restoring masked passwords, and hands it to the manager for validation and
 * storage. It then answers with a fresh GET, so the client sees what was saved.
 */
package com.telralix.security.crowd.rest.api;

import com.telralix.security.crowd.client.CrowdConfigurationManager;
import com.telralix.security.crowd.config.model.Configuration;
import com.telralix.security.crowd.rest.api.dto.CrowdConfigurationResource;
import com.thoughtworks.xstream.XStream;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;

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

@Path( "/crowd/config" )
@Produces( { "application/xml", "application/json" } )
@Consumes( { "application/xml", "application/json" } )
@Named( "CrowdConfigurePlexusResource" )
@Singleton
public class CrowdConfigurePlexusResource
    extends AbstractCrowdConfigurationPlexusResource
{
    // The license feature is injected by the name 'CrowdRealm'. Marking the resource modifiable
    // lets it accept write requests such as PUT.
    @Inject
    public CrowdConfigurePlexusResource( final CrowdConfigurationManager crowdConfigManager,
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
        // Requires HTTP basic authentication and the nexus:crowdconfig permission on this path.
        return new PathProtectionDescriptor( this.getResourceUri(), "authcBasic,perms[nexus:crowdconfig]" );
    }

    public String getResourceUri()
    {
        return "/crowd/config";
    }

    @Override
    public void configureXStream( XStream xstream )
    {
        super.configureXStream( xstream );
        // Adds the payload class's annotations after the base class has registered its own.
        xstream.processAnnotations( this.getPayloadInstance().getClass() );
    }

    @GET
    @ResourceMethodSignature( output = CrowdConfigurationResource.class )
    public Object get( Context context, Request request, Response response, Variant variant )
        throws ResourceException
    {
        CrowdConfigurationResource result;

        Configuration config = this.getCrowdConfigManager().getConfiguration();

        result = new CrowdConfigurationResource();
        // toRestModel also runs the license check before copying fields, and masks both passwords.
        result.setData( toRestModel( config ) );

        return result;
    }

    @PUT
    @ResourceMethodSignature( input = CrowdConfigurationResource.class, output = CrowdConfigurationResource.class )
    public Object put( Context context, Request request, Response response, Object payload )
        throws ResourceException
    {
        CrowdConfigurationResource configResponse = (CrowdConfigurationResource) payload;

        // validate the request
        if ( configResponse.getData() == null )
        {
            // A wrapper without data is rejected with 400 before the stored configuration is read
            // or changed.
            throw new ResourceException( Status.CLIENT_ERROR_BAD_REQUEST,
                                         "CROWD configuration was missing from Request." );
        }

        Configuration newConfig = copyToCrowdModel( configResponse.getData() );

        try
        {
            this.getCrowdConfigManager().updateConfiguration( newConfig );
        }
        catch ( InvalidConfigurationException e )
        {
            // Validation failures become a 400 response. This call always throws, so the final GET
            // runs only after a successful update.
            this.handleConfigurationException( e );
        }

        // Passing a null variant works here because get never reads its variant argument.
        return get( context, request, response, null );
    }
}
