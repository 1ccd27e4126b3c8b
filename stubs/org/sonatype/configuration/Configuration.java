// Stand-in for the host's configuration model marker.
package org.sonatype.configuration;

public interface Configuration
{
}
