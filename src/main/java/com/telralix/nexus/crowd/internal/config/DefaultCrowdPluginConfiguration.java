/*
 * Keeps the Crowd plugin configuration in crowd-plugin.xml under the application configuration
 * directory and caches it in memory with plaintext passwords. getConfiguration loads lazily on its
 * first call: a missing file is replaced by an empty 2.8.0 model saved at once, while an existing
 * file is loaded through ModelloUtils with upgraders for 1.0.1 and 2.7.0 files, then decrypted and
 * re-saved if legacy encoding was found. updateConfiguration validates, encrypts a copy, writes
 * it, then replaces the cache. Both public methods are synchronized on the instance, so the cache
 * and the file are touched by one call at a time.
 */
package com.telralix.nexus.crowd.internal.config;

import com.google.common.base.Preconditions;
import com.telralix.security.crowd.config.model.Configuration;
import com.telralix.security.crowd.config.model.io.xpp3.CrowdPluginConfigurationXpp3Reader;
import com.telralix.security.crowd.config.model.io.xpp3.CrowdPluginConfigurationXpp3Writer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.Writer;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Files;

import javax.enterprise.inject.Typed;
import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import org.codehaus.plexus.util.StringUtils;
import org.codehaus.plexus.util.xml.pull.XmlPullParserException;
import org.sonatype.configuration.validation.InvalidConfigurationException;
import org.sonatype.configuration.validation.ValidationMessage;
import org.sonatype.configuration.validation.ValidationResponse;
import org.sonatype.nexus.configuration.ModelUtils;
import org.sonatype.nexus.configuration.ModelloUtils;
import org.sonatype.nexus.configuration.application.ApplicationConfiguration;
import org.sonatype.sisu.goodies.common.ComponentSupport;

@Singleton
@Named( "Default" )
@Typed( CrowdPluginConfiguration.class )
public class DefaultCrowdPluginConfiguration
    extends ComponentSupport
    implements CrowdPluginConfiguration
{

  /**
   * Fixed at construction; the only file this class reads or writes.
   */
  private final File configurationFile;

  private final DefaultCrowdPluginConfigurationHelper configHelper;

  private final CrowdModelReader crowdModelReader;

  private final CrowdModelWriter crowdModelWriter;

  /**
   * Cached model holding decrypted passwords; null until the first getConfiguration or
   * updateConfiguration call.
   */
  private Configuration configuration;

  private static class CrowdModelReader
      extends ModelloUtils.ModelloModelReader<Configuration>
      implements ModelUtils.Versioned
  {
    /**
     * Reads the model version from the XML field named version, so loading can tell which
     * upgraders apply.
     */
    private final ModelloUtils.VersionedInFieldXmlModelloModelHelper versionedHelper = new ModelloUtils.VersionedInFieldXmlModelloModelHelper(
        "version");

    // Just a wrapper around the real deal
    private final CrowdPluginConfigurationXpp3Reader modelloReader = new CrowdPluginConfigurationXpp3Reader();

    @Override
    public Configuration doRead(Reader reader)
        throws IOException, XmlPullParserException
    {
      return modelloReader.read(reader);
    }

    public String readVersion(InputStream input)
        throws IOException, ModelUtils.CorruptModelException
    {
      return versionedHelper.readVersion(input);
    }
  }

  private static class CrowdModelWriter
      extends ModelloUtils.ModelloModelWriter<Configuration>
  {

    // Just a wrapper around the real deal
    private final CrowdPluginConfigurationXpp3Writer modelloWriter = new CrowdPluginConfigurationXpp3Writer();

    @Override
    public void write(Writer writer, Configuration cfg)
        throws IOException
    {
      // Stamps 2.8.0 onto the passed object itself before serialising, so every save writes the
      // current version.
      cfg.setVersion("2.8.0");

      modelloWriter.write(writer, cfg);
    }
  }

  /**
   * Upgrades a 1.0.1 configuration to the 2.8.0 model.
   */
  private static class CrowdModel101280Upgrader
      extends ModelloUtils.ModelloModelUpgrader
  {

    /**
     * From-version 1.0.1, to-version 2.8.0; the 1.0.1 file is parsed with its own old-model
     * reader.
     */
    protected CrowdModel101280Upgrader() {
      super("1.0.1", "2.8.0");
    }

    @Override
    public void doUpgrade(Reader input, Writer output)
        throws IOException, XmlPullParserException
    {
      // Load up as old model...
      com.telralix.security.crowd.config.model.v1_0_1.Configuration oldC = new com.telralix.security.crowd.config.model.v1_0_1.io.xpp3.CrowdPluginConfigurationXpp3Reader()
          .read(input);

      // map the old model version to 2.8.0 model version
      Configuration newC = new Configuration();

      newC.setVersion("2.8.0");
      newC.setApplicationName(oldC.getApplicationName());
      newC.setApplicationPassword(oldC.getApplicationPassword());
      newC.setCrowdServerUrl(oldC.getCrowdServerUrl());

      // The old timeout is a number, the new one a string: 30 becomes "30", while a negative value
      // such as -1 is skipped and httpTimeout stays as new Configuration() left it.
      if (oldC.getHttpTimeout() >= 0) {
        newC.setHttpTimeout(String.valueOf(oldC.getHttpTimeout()));
      }

      // write model out
      new CrowdPluginConfigurationXpp3Writer().write(output, newC);
    }
  }

  /**
   * A 2.7.0 file already parses with the current reader, so only its version field changes.
   */
  private static class CrowdModel270280Upgrader
      extends ModelloUtils.ModelloModelUpgrader
  {
    protected CrowdModel270280Upgrader() {
      super("2.7.0", "2.8.0");
    }

    @Override
    public void doUpgrade(Reader input, Writer output)
        throws IOException, XmlPullParserException
    {
      Configuration configuration = new CrowdPluginConfigurationXpp3Reader().read(input);
      // toVersion() is the "2.8.0" passed to the constructor.
      configuration.setVersion(toVersion());
      new CrowdPluginConfigurationXpp3Writer().write(output, configuration);
    }
  }

  @Inject
  public DefaultCrowdPluginConfiguration(final ApplicationConfiguration applicationConfiguration,
                                         final DefaultCrowdPluginConfigurationHelper configHelper)
  {
    this.configurationFile = new File(applicationConfiguration.getConfigurationDirectory(), "crowd-plugin.xml");
    this.configHelper = Preconditions.checkNotNull(configHelper);

    this.crowdModelReader = new CrowdModelReader();
    this.crowdModelWriter = new CrowdModelWriter();
  }

  /**
   * Obtain configuration, from real config, falling back to an empty config if real config is missing.
   */
  @Override
  public synchronized Configuration getConfiguration() throws IOException {
    // Loads only once; afterwards every call is served from the cache.
    if (configuration == null) {
      if (!Files.exists(configurationFile.toPath())) {
        this.configuration = new Configuration();

        this.configuration.setVersion("2.8.0");

        // Writing the empty model creates the file, so the next load takes the else branch; it has
        // no password to encrypt.
        ModelloUtils.save(configuration, configurationFile, crowdModelWriter);
      }
      else {
        // Expects version 2.8.0 and hands ModelloUtils both upgraders for older files.
        this.configuration = ModelloUtils.load("2.8.0",
            configurationFile, crowdModelReader,
                new ModelloUtils.ModelloModelUpgrader[]{new CrowdModel101280Upgrader(), new CrowdModel270280Upgrader()});

        // Decrypts in place, so the cache holds the plaintext password.
        configHelper.decryptPasswords(configuration);

        // If we have legacy encoding, always re-save with new phrase
        if (configHelper.foundLegacyEncoding()) {
          log.info("Re-encoding entries using new master phrase");

          // Encrypts a clone so the cached object keeps its plaintext password while the file gets
          // the encrypted one.
          final Configuration savedConfiguration = configuration.clone();
          configHelper.encryptPasswords(savedConfiguration);
          ModelloUtils.save(savedConfiguration, configurationFile, crowdModelWriter);
        }
      }
    }

    // Returns a clone, so changes made by callers do not reach the cache.
    return configuration.clone();
  }

  @Override
  public synchronized void updateConfiguration(final Configuration newConfig) throws InvalidConfigurationException, IOException {
    // replace the version with the current.
    newConfig.setVersion("2.8.0");
    
    // Validation and encryption work on a clone so newConfig keeps its plaintext password for the
    // cache.
    Configuration savedConfiguration = newConfig.clone();
    ValidationResponse validationResponse = validateConfig(savedConfiguration);
    if (!validationResponse.isValid()) {
      // Thrown before any write, so both the file and the cache stay unchanged.
      throw new InvalidConfigurationException(validationResponse);
    }

    this.configHelper.encryptPasswords(savedConfiguration);
    ModelloUtils.save(savedConfiguration, this.configurationFile, crowdModelWriter);
    // The caller's object itself becomes the cache, not a copy; later getConfiguration calls
    // return clones of it.
    this.configuration = newConfig;
  }

  /**
   * Validates the configuration.
   * 
   * @param newConfig configuration to validate
   * @return validation response describing any problems in the configuration
   */
  private ValidationResponse validateConfig(final Configuration newConfig) {
    // Collects every problem rather than stopping at the first: an empty name and an empty URL
    // together give two errors.
    ValidationResponse response = new ValidationResponse();
    
    if (StringUtils.isEmpty(newConfig.getApplicationName())) {
      ValidationMessage msg = new ValidationMessage("applicationName", "Crowd Application Name cannot be empty.");
      response.addValidationError(msg);
    }
    if (StringUtils.isEmpty(newConfig.getApplicationPassword())) {
      ValidationMessage msg = new ValidationMessage("applicationPassword", "Crowd Application Password cannot be empty.");
      response.addValidationError(msg);
    }
    if (StringUtils.isNotEmpty(newConfig.getCrowdServerUrl())) {
      try {
        // Checks syntax only through the java.net.URL constructor; a value without a scheme, such
        // as crowd.local, throws MalformedURLException and is rejected.
        new URL(newConfig.getCrowdServerUrl());
      }
      catch (MalformedURLException e) {
        ValidationMessage msg = new ValidationMessage("crowdServerUrl", "Crowd Server URL is not valid.");
        response.addValidationError(msg);
      }
    } else {
      ValidationMessage msg = new ValidationMessage("crowdServerUrl", "Crowd Server URL cannot be empty.");
      response.addValidationError(msg);
    }
    
    return response;
  }

}
