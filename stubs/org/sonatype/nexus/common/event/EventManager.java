// Stand-in for the host's event manager: delivers posted events to the subscribed components' @Subscribe methods.
package org.sonatype.nexus.common.event;

public interface EventManager
{
  void register(Object subscriber);

  void post(Object event);
}
