// Stand-in for the host's lifecycle base: a component that is started and stopped, with its logger.
package org.sonatype.nexus.common.stateguard;

import org.sonatype.goodies.common.ComponentSupport;

public abstract class StateGuardLifecycleSupport
    extends ComponentSupport
{
  private volatile boolean started;

  public void start() throws Exception {
    started = true;
    log.debug("Started");
  }

  public void stop() throws Exception {
    started = false;
    log.debug("Stopped");
  }

  public boolean isStarted() {
    return started;
  }
}
