/*
 * Declares the upgrader for this plugin's configuration, which produces the current Configuration
 * model and can load an older-version file, failing on corrupted or unsupported versions.
 */
package com.telralix.nexus.crowd.internal.config.upgrade;

import com.telralix.security.crowd.config.model.Configuration;

import java.io.File;
import java.io.IOException;

import org.sonatype.configuration.upgrade.ConfigurationIsCorruptedException;
import org.sonatype.configuration.upgrade.ConfigurationUpgrader;
import org.sonatype.configuration.upgrade.UnsupportedConfigurationVersionException;

public interface CrowdConfigurationUpgrader
    extends ConfigurationUpgrader<Configuration>
{
    Configuration loadOldConfiguration( File file )
        throws IOException, ConfigurationIsCorruptedException, UnsupportedConfigurationVersionException;
}
