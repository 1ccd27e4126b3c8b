// Stand-in for the host's auditor base: auditing is on; each record is logged and kept in memory to be read back.
package org.sonatype.nexus.audit;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.annotation.Nullable;

import org.sonatype.goodies.common.ComponentSupport;

public abstract class AuditorSupport
    extends ComponentSupport
{
  private final List<AuditData> records = new CopyOnWriteArrayList<>();

  protected boolean isRecording() {
    return true;
  }

  protected void record(final AuditData data) {
    records.add(data);
    log.info("Audit: {}", data);
  }

  @Nullable
  protected String string(@Nullable final Object value) {
    return value == null ? null : value.toString();
  }

  /**
   * The records kept so far, oldest first.
   */
  public List<AuditData> getRecords() {
    return List.copyOf(records);
  }
}
