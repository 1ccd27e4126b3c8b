// Stand-in for the host's HTTP connection configuration: the timeout for connecting and for waiting on answers.
package org.sonatype.nexus.httpclient.config;

import javax.annotation.Nullable;

import org.sonatype.goodies.common.Time;

public class ConnectionConfiguration
{
  private Time timeout;

  @Nullable
  public Time getTimeout() {
    return timeout;
  }

  public void setTimeout(@Nullable final Time timeout) {
    this.timeout = timeout;
  }
}
