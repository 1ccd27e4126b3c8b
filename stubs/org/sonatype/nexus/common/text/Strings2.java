// Stand-in for the host's string helpers: masks secrets for logs.
package org.sonatype.nexus.common.text;

public final class Strings2
{
  private static final String MASK = "****";

  private Strings2() {
  }

  public static boolean isEmpty(final String value) {
    return value == null || value.trim().isEmpty();
  }

  public static String mask(final String password) {
    return password == null ? null : MASK;
  }
}
