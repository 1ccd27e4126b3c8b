// Stand-in for the host's capability conditions: the host has started, no update is under way, and all of several.
package org.sonatype.nexus.capability;

import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import static com.google.common.base.Preconditions.checkNotNull;

public class Conditions
{
  private final BooleanSupplier hostStarted;

  private final BooleanSupplier updating;

  public Conditions(final BooleanSupplier hostStarted, final BooleanSupplier updating) {
    this.hostStarted = checkNotNull(hostStarted);
    this.updating = checkNotNull(updating);
  }

  /**
   * A condition satisfied while the supplier says so; its toString is the description.
   */
  public static Condition condition(final String description, final BooleanSupplier satisfied) {
    return new Condition()
    {
      @Override
      public boolean isSatisfied() {
        return satisfied.getAsBoolean();
      }

      @Override
      public String toString() {
        return description;
      }
    };
  }

  public Conditions logical() {
    return this;
  }

  public Conditions nexus() {
    return this;
  }

  public Conditions capabilities() {
    return this;
  }

  /**
   * Satisfied when all the given conditions are; its toString names those that are not.
   */
  public Condition and(final org.sonatype.nexus.plugins.capabilities.Condition... conditions) {
    return new Condition()
    {
      @Override
      public boolean isSatisfied() {
        return Stream.of(conditions).allMatch(org.sonatype.nexus.plugins.capabilities.Condition::isSatisfied);
      }

      @Override
      public String toString() {
        return Stream.of(conditions).filter(condition -> !condition.isSatisfied()).map(String::valueOf)
            .collect(Collectors.joining(", "));
      }
    };
  }

  public Condition active() {
    return condition("the host to start", hostStarted);
  }

  public Condition passivateCapabilityDuringUpdate() {
    return condition("the update to end", () -> !updating.getAsBoolean());
  }
}
