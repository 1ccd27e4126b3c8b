// Stand-in for the host's older goodies MessageBundle: the same as the current one.
package org.sonatype.sisu.goodies.i18n;

public interface MessageBundle
    extends org.sonatype.goodies.i18n.MessageBundle
{
}
