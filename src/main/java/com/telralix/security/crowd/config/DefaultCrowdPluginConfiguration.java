/*
 * Loads, validates and persists the Crowd plugin settings as XML in crowd-plugin.xml under the
 * application conf directory. getConfiguration reads the file once and keeps the model, running
 * the upgrader and writing a .bak copy when the stored version is not 1.0.1. updateConfiguration
 * validates a replacement and swaps it in memory only, and save writes the held model back, so
 * callers such as DefaultCrowdConfigurationManager call save after updating. A ReentrantLock
 * guards loading, replacing and writing, and passwords pass through the helper in one direction on
 * read and the other on write.
 */
package com.telralix.security.crowd.config;

import com.telralix.security.crowd.config.model.Configuration;
import com.telralix.security.crowd.config.model.io.xpp3.CrowdPluginConfigurationXpp3Reader;
import com.telralix.security.crowd.config.model.io.xpp3.CrowdPluginConfigurationXpp3Writer;
import com.telralix.security.crowd.config.upgrade.CrowdPluginConfigurationUpgrader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.locks.ReentrantLock;

import javax.enterprise.inject.Typed;
import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import org.codehaus.plexus.util.FileUtils;
import org.codehaus.plexus.util.IOUtil;
import org.codehaus.plexus.util.StringUtils;
import org.codehaus.plexus.util.xml.Xpp3Dom;
import org.codehaus.plexus.util.xml.Xpp3DomBuilder;
import org.codehaus.plexus.util.xml.pull.XmlPullParserException;
import org.slf4j.Logger;
import org.sonatype.configuration.upgrade.ConfigurationIsCorruptedException;
import org.sonatype.configuration.upgrade.UnsupportedConfigurationVersionException;
import org.sonatype.configuration.validation.InvalidConfigurationException;
import org.sonatype.configuration.validation.ValidationMessage;
import org.sonatype.configuration.validation.ValidationResponse;

/**
 * This class handles au interface to Crowd Configuration.
 */

@Singleton
@Named( "Default" )
@Typed( CrowdPluginConfiguration.class )
public class DefaultCrowdPluginConfiguration
    implements CrowdPluginConfiguration
{

    // holds a location for the config file
    @Inject
    @Named( "${application-conf}/crowd-plugin.xml" )
    private File configurationFile;

    @Inject
    private Logger logger;

    /**
     * Used only when the stored version element differs from 1.0.1.
     */
    @Inject
    private CrowdPluginConfigurationUpgrader upgrader;

    /**
     * Supplies the clone used by save and the password conversion used on both read and write.
     */
    @Inject
    private DefaultCrowdPluginConfigurationHelper configHelper;

    // CrowdPluginConfiguration instance
    private Configuration configuration;

    // lock
    private ReentrantLock lock = new ReentrantLock();

    /**
     * Loads lazily and keeps the result, and never returns null. A missing file, I/O error, bad
     * XML or an unsupported or corrupted version all fall back to a default configuration, which
     * is written to disk only when no file exists, so an unreadable file is kept as it is.
     */
    public Configuration getConfiguration()
    {
        // Once a model is held, later calls return it without taking the lock or touching the
        // disk.
        if ( this.configuration != null )
        {
            return this.configuration;
        }

        // lock
        lock.lock();

        // Declared before the try so the finally block can close whichever streams were opened.
        Reader fr = null;
        FileInputStream is = null;

        try
        {
            // we need to use two different reader since we want to peek into the file.
            Reader r = new FileReader( this.configurationFile );
            // The file is first parsed as a generic DOM only to peek at its version element before
            // the typed reader is used.
            Xpp3Dom dom = Xpp3DomBuilder.build( r );

            // For a file at version 1.0.0 the upgrader builds the model, the file is copied to
            // crowd-plugin.xml.bak and save writes the upgraded model; save's own getConfiguration
            // call sees the non-null field and returns at once, and the reentrant lock lets this
            // thread lock again.
            if ( !"1.0.1".equals( dom.getChild( "version" ).getValue() ) )
            {
                // the version doesn't match, we need to upgrade.
                configuration = this.upgrader.loadOldConfiguration( configurationFile );

                // make a backup
                File backup = new File( configurationFile.getParentFile(), configurationFile.getName() + ".bak" );
                // The copy is taken before save overwrites the file.
                FileUtils.copyFile( configurationFile, backup );

                // save the new config
                this.save();
            }

            is = new FileInputStream( this.configurationFile );

            CrowdPluginConfigurationXpp3Reader reader = new CrowdPluginConfigurationXpp3Reader();

            fr = new InputStreamReader( is );

            // The file is read again in both the upgraded and the current case, and this result
            // becomes the held model.
            this.configuration = reader.read( fr );

            if ( this.configuration != null )
            {
                // false selects the read direction of the helper's conversion; save uses true.
                this.configHelper.encryptDecryptPasswords( this.configuration, false );
            }
        }
        catch ( FileNotFoundException e )
        {
            // A missing file is not treated as an error; the finally block builds defaults and
            // writes them out.
            this.logger.info( "Creating new Crowd configuration: " + this.configurationFile.getAbsolutePath() );
        }
        catch ( IOException e )
        {
            // This and the parse and version failures below are only logged, then the finally
            // block falls back to defaults.
            this.logger.error( "IOException while retrieving configuration file", e );
        }
        catch ( XmlPullParserException e )
        {
            this.logger.error( "Invalid XML Configuration", e );
        }
        catch ( ConfigurationIsCorruptedException e )
        {
            this.logger.error( "Invalid XML Configuration", e );
        }
        catch ( UnsupportedConfigurationVersionException e )
        {
            this.logger.error( "Invalid XML Configuration", e );
        }
        finally
        {
            IOUtil.close( fr );
            IOUtil.close( is );

            // Reached after any failure above and also when the reader returns null.
            if ( this.configuration == null )
            {
                // something bad happened, so start from scratch
                this.configuration = new Configuration();

                // Stamping 1.0.1 lets a later load skip the upgrader.
                this.configuration.setVersion( "1.0.1" );

                // set defaults
                this.configuration.setSessionValidationInterval( 30 );
                // No application name, password or server URL is set, so
                // DefaultCrowdConfigurationManager treats this default as unconfigured and clears
                // its clients.
                this.configuration.setUseGroups( true );

                // An existing but unreadable file is left as it is instead of being overwritten
                // with defaults.
                if ( !this.configurationFile.exists() )
                {
                    // Runs while the lock is held; save's call to getConfiguration returns the
                    // default model just built.
                    this.save();
                }
            }

            // unlock
            lock.unlock();
        }

        return this.configuration;
    }

    public void updateConfiguration( Configuration config )
        throws InvalidConfigurationException
    {
        try
        {
            // lock
            lock.lock();

            // make sure the version is proper
            config.setVersion( "1.0.1" );

            // The version is forced on the caller's object before validation, so it changes even
            // when validation fails.
            ValidationResponse validationResponse = this.validateConfig( config );

            // check if valid
            if ( !validationResponse.isValid() )
            {
                // The response carries every failed field, and the held model stays unchanged.
                throw new InvalidConfigurationException( validationResponse );
            }

            // Only the in-memory model changes here; nothing is written until save is called.
            this.configuration = config;
        }
        finally
        {
            // unlock
            lock.unlock();
        }

    }

    public void save()
    {
        // Called before taking the lock so a first-time load, which may itself save, happens
        // first.
        Configuration config = this.getConfiguration();

        // lock
        lock.lock();

        FileWriter fileWriter = null;
        try
        {
            // make sure the directory is there.
            this.configurationFile.getParentFile().mkdirs();

            // Opening the FileWriter truncates the existing file before the new content is
            // written.
            fileWriter = new FileWriter( this.configurationFile );

            CrowdPluginConfigurationXpp3Writer writer = new CrowdPluginConfigurationXpp3Writer();

            // The password conversion for disk is applied to the clone rather than to the held
            // model.
            Configuration cloned = this.configHelper.clone( config );

            // obfuscate the password
            this.configHelper.encryptDecryptPasswords( cloned, true );

            writer.write( fileWriter, cloned );
        }
        catch ( IOException e )
        {
            // Write failures are logged and not rethrown to the caller.
            this.logger.error( "IOException while storing crowd configuration file", e );
        }
        finally
        {
            IOUtil.close( fileWriter );

            // unlock
            lock.unlock();
        }

    }

    private ValidationResponse validateConfig( Configuration newConfig )
    {
        // Every rule is checked and all errors are collected, rather than stopping at the first.
        ValidationResponse response = new ValidationResponse();

        if ( StringUtils.isEmpty( newConfig.getApplicationName() ) )
        {
            ValidationMessage msg = new ValidationMessage( "applicationName", "Crowd Application Name cannot be empty." );
            response.addValidationError( msg );
        }

        if ( StringUtils.isEmpty( newConfig.getApplicationPassword() ) )
        {
            ValidationMessage msg = new ValidationMessage( "applicationPassword", "Crowd Application Password cannot be empty." );
            response.addValidationError( msg );
        }

        if ( StringUtils.isNotEmpty( newConfig.getCrowdServerUrl() ) )
        {
            try
            {
                // Only the URL syntax and a known protocol are checked and nothing is contacted;
                // for example, not a url fails because it has no protocol.
                new URL( newConfig.getCrowdServerUrl() );
            }
            catch ( MalformedURLException e )
            {
                ValidationMessage msg = new ValidationMessage( "crowdServerUrl", "Crowd Server URL is not valid." );
                response.addValidationError( msg );
            }
        }
        else
        {
            ValidationMessage msg = new ValidationMessage( "crowdServerUrl", "Crowd Server URL cannot be empty." );
            response.addValidationError( msg );
        }

        // Zero passes and any negative value, such as -1, adds an error.
        if ( newConfig.getSessionValidationInterval() < 0 )
        {
            ValidationMessage msg =
                new ValidationMessage( "sessionValidationInterval",
                                       "Session Validation Interval must be zero or greater." );
            response.addValidationError( msg );
        }

        return response;
    }

}
