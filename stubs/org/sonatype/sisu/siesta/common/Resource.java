// Stand-in for the host's older REST marker: a component the host serves as a JAX-RS resource.
package org.sonatype.sisu.siesta.common;

public interface Resource
{
}
