// Stand-in for the host's REST marker: a component the host serves as a JAX-RS resource.
package org.sonatype.nexus.rest;

public interface Resource
{
}
