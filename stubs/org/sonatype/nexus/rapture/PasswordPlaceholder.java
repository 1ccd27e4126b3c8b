// Stand-in for the host's UI helper: the placeholder shown for a stored password, and recognising it back.
package org.sonatype.nexus.rapture;

public final class PasswordPlaceholder
{
  private static final String VALUE = "#~NEXUS~PLACEHOLDER~PASSWORD~#";

  private PasswordPlaceholder() {
  }

  /**
   * The placeholder for a stored password; null when there is none.
   */
  public static String get(final String password) {
    return password == null ? null : VALUE;
  }

  public static boolean is(final String password) {
    return VALUE.equals(password);
  }
}
