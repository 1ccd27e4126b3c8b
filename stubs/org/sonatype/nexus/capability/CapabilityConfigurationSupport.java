// Stand-in for the host's capability configuration base: parses property values, a blank or absent one giving the
// default.
package org.sonatype.nexus.capability;

import com.google.common.base.Strings;

import javax.annotation.Nullable;

public abstract class CapabilityConfigurationSupport
{
  /**
   * Throws NumberFormatException for a value that is not a whole number.
   */
  protected static Integer parseInteger(@Nullable final String value, @Nullable final Integer defaultValue) {
    return Strings.isNullOrEmpty(value) || value.isBlank() ? defaultValue : Integer.valueOf(value.trim());
  }

  protected static boolean parseBoolean(@Nullable final String value, final boolean defaultValue) {
    return Strings.isNullOrEmpty(value) || value.isBlank() ? defaultValue : Boolean.parseBoolean(value.trim());
  }
}
