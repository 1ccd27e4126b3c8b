// Stand-in for the older API's capability validators: uniquePer(type) refuses a second capability of a type.
package org.sonatype.nexus.capability.support;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Provider;
import javax.inject.Singleton;

import org.sonatype.configuration.validation.InvalidConfigurationException;
import org.sonatype.configuration.validation.ValidationMessage;
import org.sonatype.configuration.validation.ValidationResponse;
import org.sonatype.nexus.plugins.capabilities.CapabilityReference;
import org.sonatype.nexus.plugins.capabilities.CapabilityRegistry;
import org.sonatype.nexus.plugins.capabilities.CapabilityType;
import org.sonatype.nexus.plugins.capabilities.Validator;

import static com.google.common.base.Preconditions.checkNotNull;
import static org.sonatype.nexus.plugins.capabilities.support.CapabilityReferenceFilterBuilder.capabilities;

@Named
@Singleton
public class Validators
{
  private final Provider<CapabilityRegistry> registry;

  @Inject
  public Validators(final Provider<CapabilityRegistry> registry) {
    this.registry = checkNotNull(registry);
  }

  public Validators capability() {
    return this;
  }

  /**
   * Refuses the properties of any capability of the type but the one that exists already.
   */
  public Validator uniquePer(final CapabilityType type) {
    return (id, properties) -> {
      for (CapabilityReference reference : registry.get().get(capabilities().withType(type))) {
        if (!reference.context().id().equals(id)) {
          ValidationResponse response = new ValidationResponse();
          response.addValidationError(new ValidationMessage("type", "Only one capability of type " + type
              + " may exist; " + reference.context().id() + " does"));
          throw new InvalidConfigurationException(response);
        }
      }
    };
  }
}
