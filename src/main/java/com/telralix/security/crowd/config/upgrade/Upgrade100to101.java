/*
 * Upgrade step that reads a Crowd plugin configuration file in the 1.0.0 format and converts it to
 * the 1.0.1 model. loadConfiguration parses the file into the old model. upgrade then takes that
 * model from the UpgradeMessage, moves recognised extra properties into typed fields and copies
 * the core connection settings. Finally it stores the new model and version back on the same
 * message.
 */
package com.telralix.security.crowd.config.upgrade;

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
 * Named by the source version it upgrades from, and exposed as a CrowdPluginUpgrader.
 */
@Singleton
@Named( "1.0.0" )
@Typed( value = CrowdPluginUpgrader.class )
public class Upgrade100to101
implements CrowdPluginUpgrader
{
    
    @Override
    public Object loadConfiguration( File file )
    throws IOException, ConfigurationIsCorruptedException
    {
        FileReader fr = null;
        try
        {
            fr = new FileReader( file );
            CrowdPluginConfigurationXpp3Reader reader = new CrowdPluginConfigurationXpp3Reader();

            // XML parse errors are reported as a corrupted configuration carrying the file's
            // absolute path; I/O errors propagate as IOException.
            return reader.read( fr );
        }
        catch ( XmlPullParserException e )
        {
            throw new ConfigurationIsCorruptedException( file.getAbsolutePath(), e );
        }
        finally
        {
            if ( fr != null )
            {
                // Closes the reader whether parsing succeeded or failed.
                fr.close();
            }
        }
    }

    @Override
    public void upgrade( UpgradeMessage message )
    {
        // The message must hold the 1.0.0 model returned by loadConfiguration, or this cast fails
        // with ClassCastException.
        Configuration oldc = (Configuration) message.getConfiguration();
        com.telralix.security.crowd.config.model.Configuration newc =
            new com.telralix.security.crowd.config.model.Configuration();

        newc.setVersion( "1.0.1" );
        
        
        // Each extra property is matched by exact key. Keys not listed here are dropped, and a
        // repeated key leaves the value of its last occurrence.
        for (Property property : oldc.getExtraCrowdProperties()){
            if (property.getKey().equals( "cookie.tokenkey" )){
                newc.setCookieTokenKey( property.getValue() );
            }
            else if (property.getKey().equals( "http.max.connections" )){
                // Numeric settings are parsed with Integer.parseInt, so a value such as '20'
                // becomes 20. A non-numeric value throws NumberFormatException and aborts the
                // upgrade.
                newc.setHttpMaxConnections( Integer.parseInt( property.getValue() ) );
            }
            else if (property.getKey().equals( "http.proxy.host" )){
                newc.setHttpProxyHost( property.getValue() );
            }
            else if (property.getKey().equals( "http.proxy.password" )){
                newc.setHttpProxyPassword( property.getValue() );
            }
            else if (property.getKey().equals( "http.proxy.port" )){
                newc.setHttpProxyPort( Integer.parseInt( property.getValue() ) );
            }
            else if (property.getKey().equals( "http.proxy.username" )){
                newc.setHttpProxyUsername( property.getValue() );
            }
            else if (property.getKey().equals( "http.timeout" )){
                newc.setHttpTimeout( Integer.parseInt( property.getValue() ) );
            }
            else if (property.getKey().equals( "session.isauthenticated" )){
                newc.setSessionKeyIsAuthenticated( property.getValue() );
            }
            else if (property.getKey().equals( "session.lastvalidation" )){
                newc.setSessionKeyLastValidation( property.getValue() );
            }
            else if (property.getKey().equals( "session.tokenkey" )){
                newc.setSessionKeyTokenKey( property.getValue() );
            }
        }
        
        // The session interval and the three connection settings below come from typed fields of
        // the old model rather than from extra properties.
        newc.setSessionValidationInterval( oldc.getSessionValidationInterval() );
         
        newc.setApplicationName( oldc.getApplicationName() );
        newc.setApplicationPassword( oldc.getApplicationPassword() );
        newc.setCrowdServerUrl( oldc.getCrowdServerUrl() );
        
        // The message is updated in place, so its version and its configuration both now describe
        // the 1.0.1 model.
        message.setModelVersion( "1.0.1" );
        message.setConfiguration( newc );
    }

}
