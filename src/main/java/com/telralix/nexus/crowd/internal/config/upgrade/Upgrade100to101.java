/*
 * Reads a version 1.0.0 plugin configuration file and converts it to the 1.0.1 model.
 * loadConfiguration parses the XML into the 1.0.0 model. upgrade then takes that object out of the
 * UpgradeMessage, maps known extra properties and the core connection fields into a new 1.0.1
 * configuration, and stores the result back with the model version set to 1.0.1.
 */
package com.telralix.nexus.crowd.internal.config.upgrade;

import com.telralix.security.crowd.config.model.v1_0_0.Configuration;
import com.telralix.security.crowd.config.model.v1_0_0.Property;
import com.telralix.security.crowd.config.model.v1_0_0.io.xpp3.CrowdPluginConfigurationXpp3Reader;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import javax.enterprise.inject.Typed;
import javax.inject.Named;
import javax.inject.Singleton;

import org.codehaus.plexus.util.xml.pull.XmlPullParserException;
import org.sonatype.configuration.upgrade.ConfigurationIsCorruptedException;
import org.sonatype.configuration.upgrade.UpgradeMessage;

/**
 * Named after the model version it reads, not the one it produces, and exposed only as a
 * CrowdUpgrader.
 */
@Singleton
@Named( "1.0.0" )
@Typed( CrowdUpgrader.class )
public class Upgrade100to101
    implements CrowdUpgrader
{
    @Override
    public Object loadConfiguration( File file )
        throws IOException, ConfigurationIsCorruptedException
    {
        FileReader fr = null;
        // The reader starts as null so the finally block can tell whether the constructor threw
        // before a stream was opened.
        try
        {
            fr = new FileReader( file );

            CrowdPluginConfigurationXpp3Reader reader = new CrowdPluginConfigurationXpp3Reader();

            return reader.read( fr );
        }
        catch ( XmlPullParserException e )
        {
            // XML parse errors become a corruption error that carries the file's absolute path;
            // IOExceptions from opening or reading propagate unchanged.
            throw new ConfigurationIsCorruptedException( file.getAbsolutePath(), e );
        }
        finally
        {
            if ( fr != null )
            {
                fr.close();
            }
        }
    }

    @Override
    public void upgrade( UpgradeMessage message )
    {
        // Assumes the message holds the 1.0.0 model object returned by loadConfiguration; anything
        // else fails here with ClassCastException.
        Configuration oldc = (Configuration) message.getConfiguration();

        com.telralix.security.crowd.config.model.v1_0_1.Configuration newc =
            new com.telralix.security.crowd.config.model.v1_0_1.Configuration();

        newc.setVersion( "1.0.1" );

        // Keys are compared exactly and case-sensitively. Unrecognized keys are dropped, and if a
        // key repeats, the later value overwrites the earlier one.
        for ( Property property : oldc.getExtraCrowdProperties() )
        {
            if ( property.getKey().equals( "cookie.tokenkey" ) )
            {
                newc.setCookieTokenKey( property.getValue() );
            }
            else if ( property.getKey().equals( "http.max.connections" ) )
            {
                // Non-numeric values throw NumberFormatException out of upgrade. For example, "20"
                // becomes 20 and "20 " fails.
                newc.setHttpMaxConnections( Integer.parseInt( property.getValue() ) );
            }
            else if ( property.getKey().equals( "http.proxy.host" ) )
            {
                newc.setHttpProxyHost( property.getValue() );
            }
            else if ( property.getKey().equals( "http.proxy.password" ) )
            {
                newc.setHttpProxyPassword( property.getValue() );
            }
            else if ( property.getKey().equals( "http.proxy.port" ) )
            {
                newc.setHttpProxyPort( Integer.parseInt( property.getValue() ) );
            }
            else if ( property.getKey().equals( "http.proxy.username" ) )
            {
                newc.setHttpProxyUsername( property.getValue() );
            }
            else if ( property.getKey().equals( "http.timeout" ) )
            {
                newc.setHttpTimeout( Integer.parseInt( property.getValue() ) );
            }
            else if ( property.getKey().equals( "session.isauthenticated" ) )
            {
                newc.setSessionKeyIsAuthenticated( property.getValue() );
            }
            else if ( property.getKey().equals( "session.lastvalidation" ) )
            {
                newc.setSessionKeyLastValidation( property.getValue() );
            }
            else if ( property.getKey().equals( "session.tokenkey" ) )
            {
                newc.setSessionKeyTokenKey( property.getValue() );
            }
        }

        // These fields are copied from the old model's own fields after the loop, whatever extra
        // properties were present.
        newc.setSessionValidationInterval( oldc.getSessionValidationInterval() );
        newc.setApplicationName( oldc.getApplicationName() );
        newc.setApplicationPassword( oldc.getApplicationPassword() );
        newc.setCrowdServerUrl( oldc.getCrowdServerUrl() );

        // The message is switched to the new version and object together, so the next step
        // receives a 1.0.1 model.
        message.setModelVersion( "1.0.1" );
        message.setConfiguration( newc );
    }
}
