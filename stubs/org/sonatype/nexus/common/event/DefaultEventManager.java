// Stand-in for the host's event manager implementation: a Guava EventBus that delivers each event as it is posted.
package org.sonatype.nexus.common.event;

import com.google.common.eventbus.EventBus;

import javax.inject.Named;
import javax.inject.Singleton;

@Named
@Singleton
public class DefaultEventManager
    implements EventManager
{
  private final EventBus eventBus = new EventBus("host");

  @Override
  public void register(final Object subscriber) {
    eventBus.register(subscriber);
  }

  @Override
  public void post(final Object event) {
    eventBus.post(event);
  }
}
