// Stand-in for the host's older goodies I18N: the same as the current one.
package org.sonatype.sisu.goodies.i18n;

public final class I18N
{
  private I18N() {
  }

  public static <T extends MessageBundle> T create(final Class<T> type) {
    return org.sonatype.goodies.i18n.I18N.create(type);
  }
}
