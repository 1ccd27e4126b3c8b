/*
 * Contract for reading the Crowd plugin's Configuration and replacing it; a replacement may be
 * rejected with InvalidConfigurationException, and file access may fail with IOException.
 */
package com.telralix.nexus.crowd.internal.config;

import com.telralix.security.crowd.config.model.Configuration;

import java.io.IOException;

import org.sonatype.configuration.validation.InvalidConfigurationException;

public interface CrowdPluginConfiguration
{

    Configuration getConfiguration()
        throws IOException;

    void updateConfiguration( Configuration newConfiguration )
        throws InvalidConfigurationException, IOException;

}
