// Stand-in for the host's the upgrader of a configuration model (the plug-in's orphan upgrader interface extends it).
package org.sonatype.configuration.upgrade;

public interface ConfigurationUpgrader<C>
{
}
