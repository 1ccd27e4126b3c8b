// Stand-in for the host's the upgrader of one model version (the plug-in's orphan upgrader interface extends it).
package org.sonatype.configuration.upgrade;

public interface SingleVersionUpgrader
{
}
