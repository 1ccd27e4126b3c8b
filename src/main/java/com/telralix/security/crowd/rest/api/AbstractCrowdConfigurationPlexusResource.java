/*
 * Shared base for the Crowd configuration REST resources. It converts between the stored
 * Configuration model and the DTO sent over the wire, and maps configuration validation failures
 * to HTTP 400 responses. On the way out, any non-null application or proxy password is replaced by
 * a fixed placeholder. On the way in, a password equal to that placeholder is swapped back for the
 * currently stored one, so a client can send back what it received without wiping the secrets.
 * Both conversions first run the license check, whose failure is only logged.
 */
package com.telralix.security.crowd.rest.api;

import com.google.common.base.Preconditions;
import com.telralix.security.crowd.client.CrowdConfigurationManager;
import com.telralix.security.crowd.config.model.Configuration;
import com.telralix.security.crowd.rest.api.dto.CrowdConfigurationDTO;
import com.telralix.security.crowd.rest.api.dto.CrowdConfigurationResource;
import com.thoughtworks.xstream.XStream;

import org.restlet.data.Status;
import org.sonatype.configuration.ConfigurationException;
import org.sonatype.configuration.validation.InvalidConfigurationException;
import org.sonatype.configuration.validation.ValidationMessage;
import org.sonatype.configuration.validation.ValidationResponse;
import org.sonatype.licensing.LicensingException;
import org.sonatype.licensing.feature.Feature;
import org.sonatype.licensing.feature.LicenseFeatureVerifier;
import org.sonatype.plexus.rest.resource.AbstractPlexusResource;
import org.sonatype.plexus.rest.resource.PlexusResourceException;
import org.sonatype.plexus.rest.resource.error.ErrorMessage;
import org.sonatype.plexus.rest.resource.error.ErrorResponse;

public abstract class AbstractCrowdConfigurationPlexusResource
    extends AbstractPlexusResource
{
    /**
     * Sent instead of real passwords. A client that returns this exact value means 'keep the
     * stored password'.
     */
    private static final String PASSWORD_PLACE_HOLDER = "|$|N|E|X|U|S|$|";

    private final CrowdConfigurationManager crowdConfigManager;

    private final LicenseFeatureVerifier licenseVerifier;

    private final Feature feature;

    /**
     * All three dependencies are required; a null argument makes checkNotNull throw
     * NullPointerException at construction.
     */
    protected AbstractCrowdConfigurationPlexusResource( final CrowdConfigurationManager crowdConfigManager,
                                                        final LicenseFeatureVerifier licenseVerifier,
                                                        final Feature feature )
    {
        this.crowdConfigManager = Preconditions.checkNotNull( crowdConfigManager );
        this.licenseVerifier = Preconditions.checkNotNull( licenseVerifier );
        this.feature = Preconditions.checkNotNull( feature );
    }

    @Override
    public void configureXStream( XStream xstream )
    {
        super.configureXStream( xstream );
        // Registers the XStream annotations of both the wrapper resource and the DTO so that
        // either can be read and written.
        xstream.processAnnotations( CrowdConfigurationResource.class );
        xstream.processAnnotations( CrowdConfigurationDTO.class );
    }

    protected CrowdConfigurationDTO toRestModel( Configuration config )
    {
        // validate the license is enabled
        validateLicense();

        CrowdConfigurationDTO dto = new CrowdConfigurationDTO();

        // copy to the rest config model
        dto.setApplicationName( config.getApplicationName() );
        // do not return the password in its raw form.
        if ( config.getApplicationPassword() != null )
        {
            dto.setApplicationPassword( PASSWORD_PLACE_HOLDER );
        }
        dto.setCrowdServerUrl( config.getCrowdServerUrl() );
        dto.setUseGroups( config.isUseGroups() );

        dto.setCookieTokenKey( config.getCookieTokenKey() );
        dto.setHttpMaxConnections( config.getHttpMaxConnections() );
        dto.setHttpProxyHost( config.getHttpProxyHost() );
        if ( config.getHttpProxyPassword() != null )
        {
            dto.setHttpProxyPassword( PASSWORD_PLACE_HOLDER );
        }
        dto.setHttpProxyPort( config.getHttpProxyPort() );
        dto.setHttpProxyUsername( config.getHttpProxyUsername() );
        dto.setHttpTimeout( config.getHttpTimeout() );
        dto.setSessionKeyIsAuthenticated( config.getSessionKeyIsAuthenticated() );
        dto.setSessionKeyLastValidation( config.getSessionKeyLastValidation() );
        dto.setSessionKeyTokenKey( config.getSessionKeyTokenKey() );
        dto.setSessionValidationInterval( config.getSessionValidationInterval() );

        return dto;
    }

    protected Configuration copyToCrowdModel( CrowdConfigurationDTO dto )
    {
        // validate the license is enabled
        validateLicense();

        Configuration config = new Configuration();

        config.setApplicationName( dto.getApplicationName() );
        // Each password is resolved against the configuration the manager currently holds, which
        // is fetched separately for each of the two passwords.
        config.setApplicationPassword( getActualPassword( dto.getApplicationPassword(),
                                                          getCrowdConfigManager().getConfiguration().getApplicationPassword() ) );
        config.setHttpProxyPassword( getActualPassword( dto.getHttpProxyPassword(),
                                                        getCrowdConfigManager().getConfiguration().getHttpProxyPassword() ) );
        config.setCrowdServerUrl( dto.getCrowdServerUrl() );
        // A missing numeric value becomes 0. For example, a DTO with no proxy port yields
        // httpProxyPort 0; the same rule applies to max connections and timeout below.
        config.setSessionValidationInterval( null == dto.getSessionValidationInterval()
                                                                                       ? 0
                                                                                       : dto.getSessionValidationInterval() );
        config.setUseGroups( dto.isUseGroups() );
        config.setCookieTokenKey( dto.getCookieTokenKey() );
        config.setHttpMaxConnections( null == dto.getHttpMaxConnections()
                                                                         ? 0
                                                                         : dto.getHttpMaxConnections() );
        config.setHttpProxyHost( dto.getHttpProxyHost() );
        config.setHttpProxyPort( null == dto.getHttpProxyPort()
                                                               ? 0
                                                               : dto.getHttpProxyPort() );
        config.setHttpProxyUsername( dto.getHttpProxyUsername() );
        config.setHttpTimeout( null == dto.getHttpTimeout()
                                                           ? 0
                                                           : dto.getHttpTimeout() );
        config.setSessionKeyIsAuthenticated( dto.getSessionKeyIsAuthenticated() );
        config.setSessionKeyLastValidation( dto.getSessionKeyLastValidation() );
        config.setSessionKeyTokenKey( dto.getSessionKeyTokenKey() );

        return config;
    }

    /**
     * Decides if new password or place holder -> Convert place holder to old password
     * 
     * @param newPassword
     * @param oldPassword
     * @return the resulting password
     */
    protected String getActualPassword( String newPassword,
                                        String oldPassword )
    {
        // Example: when the client sends back the placeholder and the stored value is old, the
        // result is old. Any other value, including null, is returned unchanged.
        if ( PASSWORD_PLACE_HOLDER.equals( newPassword ) )
        {
            newPassword = oldPassword;
        }
        return newPassword;
    }

    protected void handleConfigurationException( ConfigurationException e )
        throws PlexusResourceException
    {
        getLogger().warn( "Configuration error!", e );

        ErrorResponse nexusErrorResponse;

        // Only an InvalidConfigurationException carries a ValidationResponse, and then only its
        // first validation error is reported, with its key becoming the error id. Every other case
        // uses the id '*' and the exception's message.
        if ( InvalidConfigurationException.class.isAssignableFrom( e.getClass() ) )
        {
            ValidationResponse vr = ( (InvalidConfigurationException) e ).getValidationResponse();

            if ( vr != null && vr.getValidationErrors().size() > 0 )
            {
                ValidationMessage vm = (ValidationMessage) vr.getValidationErrors().get( 0 );

                nexusErrorResponse = getErrorResponse( vm.getKey(), vm.getShortMessage() );
            }
            else
            {
                nexusErrorResponse = getErrorResponse( "*", e.getMessage() );
            }
        }
        else
        {
            nexusErrorResponse = getErrorResponse( "*", e.getMessage() );
        }

        // Always ends by throwing, so a caller never continues after this call through a normal
        // return.
        throw new PlexusResourceException( Status.CLIENT_ERROR_BAD_REQUEST, "Configuration error.", nexusErrorResponse );
    }

    protected ErrorResponse getErrorResponse( String id,
                                              String msg )
    {
        // Builds an error response holding exactly one message with the given id and text.
        ErrorResponse ner = new ErrorResponse();
        ErrorMessage ne = new ErrorMessage();

        ne.setId( id );
        ne.setMsg( msg );

        ner.addError( ne );

        return ner;
    }

    public void validateLicense()
    {
        try
        {
            // A licensing failure is logged at debug level and swallowed, so conversion goes ahead
            // with or without a valid license.
            this.licenseVerifier.verifyLicenseAndFeature( this.feature );
        }
        catch ( LicensingException e )
        {
            this.getLogger().debug( "License not validated, ignoring for now" );
        }
    }

    protected CrowdConfigurationManager getCrowdConfigManager()
    {
        // The same manager instance backs password restoration here and the subclasses' reads and
        // updates.
        return crowdConfigManager;
    }
}
