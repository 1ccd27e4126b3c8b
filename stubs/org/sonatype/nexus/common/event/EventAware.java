// Stand-in for the host's event marker: the host subscribes every component that carries it to the EventManager.
package org.sonatype.nexus.common.event;

public interface EventAware
{
}
