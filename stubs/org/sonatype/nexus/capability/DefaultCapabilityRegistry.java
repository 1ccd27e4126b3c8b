// Stand-in for the host's capability registry: keeps capabilities in memory, creates each through the injector by its
// type id, refuses a configuration that breaks its constraints, and keeps a capability active while it is enabled
// and its activation condition holds. The older capability API's registry is a face on this one.
package org.sonatype.nexus.capability;

import com.google.common.base.Predicate;
import com.google.common.eventbus.Subscribe;
import com.google.inject.Key;
import com.google.inject.name.Names;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Nullable;
import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;
import javax.validation.ConstraintViolation;
import javax.validation.Validation;
import javax.validation.Validator;

import org.eclipse.sisu.BeanEntry;
import org.eclipse.sisu.inject.BeanLocator;
import org.hibernate.validator.messageinterpolation.ParameterMessageInterpolator;
import org.sonatype.configuration.validation.InvalidConfigurationException;
import org.sonatype.configuration.validation.ValidationMessage;
import org.sonatype.configuration.validation.ValidationResponse;
import org.sonatype.goodies.common.ComponentSupport;
import org.sonatype.nexus.common.app.NexusStartedEvent;
import org.sonatype.nexus.common.event.EventAware;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;

@Named
@Singleton
public class DefaultCapabilityRegistry
    extends ComponentSupport
    implements CapabilityRegistry, EventAware
{
  private final BeanLocator beanLocator;

  private final Validator validator = Validation.byDefaultProvider().configure()
      .messageInterpolator(new ParameterMessageInterpolator()).buildValidatorFactory().getValidator();

  private final Map<String, DefaultCapabilityReference> references = new LinkedHashMap<>();

  private int lastId;

  private boolean started;

  @Inject
  public DefaultCapabilityRegistry(final BeanLocator beanLocator) {
    this.beanLocator = checkNotNull(beanLocator);
  }

  @Subscribe
  public synchronized void on(final NexusStartedEvent event) {
    started = true;
    references.values().forEach(this::evaluate);
  }

  @Override
  public synchronized DefaultCapabilityReference add(final CapabilityType type, final boolean enabled,
                                                     @Nullable final String notes, final Map<String, String> properties)
  {
    Capability capability = create(type);
    Map<String, String> checked = check(capability, properties);
    DefaultCapabilityReference reference = new DefaultCapabilityReference(String.valueOf(++lastId), type, capability,
        checked, enabled, notes);
    capability.init(reference, new Conditions(() -> started, () -> reference.updating));
    references.put(reference.id(), reference);
    log.info("Added {}", reference);
    evaluate(reference);
    return reference;
  }

  /**
   * The capability is re-evaluated while updating and again after, so a condition that passivates it during an
   * update takes it through onPassivate and onActivate.
   */
  @Override
  public synchronized DefaultCapabilityReference update(final String id, final boolean enabled,
                                                        @Nullable final String notes,
                                                        final Map<String, String> properties)
  {
    DefaultCapabilityReference reference = reference(id);
    Map<String, String> checked = check(reference.capability(), properties);
    reference.updating = true;
    try {
      evaluate(reference);
      reference.properties = checked;
      reference.enabled = enabled;
      reference.notes = notes;
    }
    finally {
      reference.updating = false;
    }
    evaluate(reference);
    log.info("Updated {}", reference);
    return reference;
  }

  @Override
  public synchronized DefaultCapabilityReference enable(final String id) {
    return setEnabled(id, true);
  }

  @Override
  public synchronized DefaultCapabilityReference disable(final String id) {
    return setEnabled(id, false);
  }

  @Override
  public List<DefaultCapabilityReference> get(final Predicate<CapabilityReference> filter) {
    return select(filter);
  }

  public synchronized List<DefaultCapabilityReference> select(final Predicate<? super DefaultCapabilityReference> filter) {
    return references.values().stream().filter(filter::apply).collect(Collectors.toList());
  }

  public synchronized DefaultCapabilityReference reference(final String id) {
    DefaultCapabilityReference reference = references.get(id);
    checkArgument(reference != null, "No capability with id %s", id);
    return reference;
  }

  private DefaultCapabilityReference setEnabled(final String id, final boolean enabled) {
    DefaultCapabilityReference reference = reference(id);
    reference.enabled = enabled;
    evaluate(reference);
    return reference;
  }

  private Capability create(final CapabilityType type) {
    for (BeanEntry<?, Capability> bean : beanLocator.locate(Key.get(Capability.class, Names.named(type.toString())))) {
      return bean.getProvider().get();
    }
    throw new IllegalArgumentException("No capability of type " + type);
  }

  /**
   * The properties, copied, once the configuration made from them meets its bean-validation constraints.
   */
  private Map<String, String> check(final Capability capability, final Map<String, String> properties) {
    Map<String, String> copy = Collections.unmodifiableMap(new HashMap<>(checkNotNull(properties)));
    ValidationResponse response = new ValidationResponse();
    try {
      for (ConstraintViolation<Object> violation : validator.validate(capability.configOf(copy))) {
        response.addValidationError(new ValidationMessage(violation.getPropertyPath().toString(),
            violation.getMessage()));
      }
    }
    catch (IllegalArgumentException e) {
      // a value that does not parse, e.g. a number
      response.addValidationError(new ValidationMessage("*", e.getMessage()));
    }
    if (!response.isValid()) {
      throw new InvalidConfigurationException(response);
    }
    return copy;
  }

  /**
   * Activates an enabled capability whose condition holds and passivates one that no longer qualifies; a capability
   * whose onActivate fails stays inactive.
   */
  private void evaluate(final DefaultCapabilityReference reference) {
    boolean activate = reference.enabled && reference.capability().activationCondition().isSatisfied();
    if (activate == reference.active) {
      return;
    }
    try {
      if (activate) {
        reference.capability().onActivate();
      }
      else {
        reference.capability().onPassivate();
      }
      reference.active = activate;
    }
    catch (Exception e) {
      log.warn("{} failed to {}", reference, activate ? "activate" : "passivate", e);
      reference.active = false;
    }
    log.info("{}", reference);
  }
}
