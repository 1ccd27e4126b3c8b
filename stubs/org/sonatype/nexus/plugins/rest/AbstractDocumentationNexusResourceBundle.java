// Stand-in for the host's documentation bundle base.
package org.sonatype.nexus.plugins.rest;

public abstract class AbstractDocumentationNexusResourceBundle
    implements NexusDocumentationBundle
{
}
