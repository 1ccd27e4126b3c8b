// Stand-in for the older API's capability registry implementation: a face on the current registry that first lets
// the type's descriptor validator refuse the properties.
package org.sonatype.nexus.plugins.capabilities;

import com.google.common.base.Predicate;
import com.google.inject.Key;
import com.google.inject.name.Names;

import java.util.Collection;
import java.util.Map;

import javax.annotation.Nullable;
import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import org.eclipse.sisu.BeanEntry;
import org.eclipse.sisu.inject.BeanLocator;
import org.sonatype.nexus.capability.DefaultCapabilityRegistry;
import org.sonatype.nexus.capability.support.CapabilityDescriptorSupport;

import static com.google.common.base.Preconditions.checkNotNull;

@Named
@Singleton
public class DelegatingCapabilityRegistry
    implements CapabilityRegistry
{
  private final DefaultCapabilityRegistry registry;

  private final BeanLocator beanLocator;

  @Inject
  public DelegatingCapabilityRegistry(final DefaultCapabilityRegistry registry, final BeanLocator beanLocator) {
    this.registry = checkNotNull(registry);
    this.beanLocator = checkNotNull(beanLocator);
  }

  @Override
  public CapabilityReference add(final CapabilityType type, final boolean enabled, @Nullable final String notes,
                                 final Map<String, String> properties)
  {
    validate(type, null, properties);
    return registry.add(type, enabled, notes, properties);
  }

  @Override
  public CapabilityReference update(final String id, final boolean enabled, @Nullable final String notes,
                                    final Map<String, String> properties)
  {
    validate(registry.reference(id).type(), id, properties);
    return registry.update(id, enabled, notes, properties);
  }

  @Override
  public CapabilityReference enable(final String id) {
    return registry.enable(id);
  }

  @Override
  public CapabilityReference disable(final String id) {
    return registry.disable(id);
  }

  @Override
  public Collection<? extends CapabilityReference> get(final Predicate<? super CapabilityReference> filter) {
    return registry.select(filter);
  }

  private void validate(final org.sonatype.nexus.capability.CapabilityType type, @Nullable final String id,
                        final Map<String, String> properties)
  {
    Key<CapabilityDescriptorSupport> key = Key.get(CapabilityDescriptorSupport.class, Names.named(type.toString()));
    for (BeanEntry<?, CapabilityDescriptorSupport> descriptor : beanLocator.locate(key)) {
      descriptor.getValue().validator().validate(id, properties);
    }
  }
}
