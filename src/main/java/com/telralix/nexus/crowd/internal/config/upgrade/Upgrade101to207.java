/*
 * Reads a version 1.0.1 configuration file and converts it into the current model, stamped 2.7.0.
 * Only the application name, password, server URL and a non-negative HTTP timeout are carried
 * over. The injected helper's encryptPasswords is then applied before the new configuration is
 * stored back in the UpgradeMessage.
 */
package com.telralix.nexus.crowd.internal.config.upgrade;

import com.google.common.base.Preconditions;
import com.telralix.nexus.crowd.internal.config.DefaultCrowdPluginConfigurationHelper;
import com.telralix.security.crowd.config.model.v1_0_1.Configuration;
import com.telralix.security.crowd.config.model.v1_0_1.io.xpp3.CrowdPluginConfigurationXpp3Reader;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import javax.enterprise.inject.Typed;
import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import org.codehaus.plexus.util.xml.pull.XmlPullParserException;
import org.sonatype.configuration.upgrade.ConfigurationIsCorruptedException;
import org.sonatype.configuration.upgrade.UpgradeMessage;

/**
 * Named for the 1.0.1 input it accepts, although its output is version 2.7.0.
 */
@Singleton
@Named( "1.0.1" )
@Typed( CrowdUpgrader.class )
public class Upgrade101to207
    implements CrowdUpgrader
{
    private final DefaultCrowdPluginConfigurationHelper configHelper;

    @Inject
    public Upgrade101to207( final DefaultCrowdPluginConfigurationHelper configHelper )
    {
        // A null helper fails with NullPointerException at construction rather than later during
        // upgrade.
        this.configHelper = Preconditions.checkNotNull( configHelper );
    }

    @Override
    public Object loadConfiguration( final File file )
        throws IOException, ConfigurationIsCorruptedException
    {
        FileReader fr = null;
        try
        {
            fr = new FileReader( file );

            CrowdPluginConfigurationXpp3Reader reader = new CrowdPluginConfigurationXpp3Reader();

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
                fr.close();
            }
        }
    }

    @Override
    public void upgrade( final UpgradeMessage message )
    {
        // Expects the 1.0.1 model, as produced by loadConfiguration or by the 1.0.0 step.
        Configuration oldc = (Configuration) message.getConfiguration();

        com.telralix.security.crowd.config.model.Configuration newc =
            new com.telralix.security.crowd.config.model.Configuration();

        newc.setVersion( "2.7.0" );
        newc.setApplicationName( oldc.getApplicationName() );
        newc.setApplicationPassword( oldc.getApplicationPassword() );
        newc.setCrowdServerUrl( oldc.getCrowdServerUrl() );

        // A negative timeout such as -1 leaves the field unset, while 0 is kept. The new model
        // stores the timeout as text, so 30 becomes "30".
        if ( oldc.getHttpTimeout() >= 0 )
        {
            newc.setHttpTimeout( String.valueOf( oldc.getHttpTimeout() ) );
        }

        // Runs after the application password has been copied, so it acts on the copied value.
        configHelper.encryptPasswords( newc );

        message.setModelVersion( "2.7.0" );
        message.setConfiguration( newc );
    }
}
