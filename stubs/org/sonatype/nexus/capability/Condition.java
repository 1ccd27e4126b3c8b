// Stand-in for the host's capability condition: it is the older API's condition too, so one condition serves both.
package org.sonatype.nexus.capability;

public interface Condition
    extends org.sonatype.nexus.plugins.capabilities.Condition
{
}
