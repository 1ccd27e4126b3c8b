// Stand-in for the host's started event: posted once the host has started.
package org.sonatype.nexus.common.app;

public class NexusStartedEvent
{
}
