// Stand-in for the host's event that the global HTTP client configuration changed: clients built before it are stale.
package org.sonatype.nexus.httpclient.config;

public class HttpClientConfigurationChangedEvent
{
}
