// Stand-in for the host's capability base: keeps what the registry gives it and makes its configuration from the
// context's properties.
package org.sonatype.nexus.capability;

import java.util.Map;

import static com.google.common.base.Preconditions.checkNotNull;

public abstract class CapabilitySupport<C>
    implements Capability
{
  private CapabilityContext context;

  private Conditions conditions;

  @Override
  public void init(final CapabilityContext context, final Conditions conditions) {
    this.context = checkNotNull(context);
    this.conditions = checkNotNull(conditions);
  }

  protected CapabilityContext context() {
    return context;
  }

  protected Conditions conditions() {
    return conditions;
  }

  protected abstract C createConfig(Map<String, String> properties);

  @Override
  public C configOf(final Map<String, String> properties) {
    return createConfig(properties);
  }

  /**
   * The configuration made from the context's current properties.
   */
  public C getConfig() {
    return createConfig(context.properties());
  }

  @Override
  public void onActivate() throws Exception {
  }

  @Override
  public void onPassivate() throws Exception {
  }

  /**
   * No description unless the capability gives one.
   */
  public String renderDescription() throws Exception {
    return null;
  }
}
