// Stand-in for the host's goodies Time: an amount of time in a unit, convertible to milliseconds.
package org.sonatype.goodies.common;

import com.google.common.base.Preconditions;

import java.util.concurrent.TimeUnit;

public class Time
{
  private final long value;

  private final TimeUnit unit;

  public Time(final long value, final TimeUnit unit) {
    this.value = value;
    this.unit = Preconditions.checkNotNull(unit);
  }

  public static Time seconds(final long value) {
    return new Time(value, TimeUnit.SECONDS);
  }

  public long toMillis() {
    return unit.toMillis(value);
  }
}
