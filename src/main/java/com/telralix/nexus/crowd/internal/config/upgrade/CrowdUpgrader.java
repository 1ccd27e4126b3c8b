/*
 * Common type under which each single-version upgrade step is exposed.
 */
package com.telralix.nexus.crowd.internal.config.upgrade;

import org.sonatype.configuration.upgrade.SingleVersionUpgrader;

public interface CrowdUpgrader
    extends SingleVersionUpgrader
{
}
