// Stand-in for the host's older goodies ComponentSupport: the same as the current one.
package org.sonatype.sisu.goodies.common;

public class ComponentSupport
    extends org.sonatype.goodies.common.ComponentSupport
{
}
