// Stand-in for the host's user id helper: names the user of the Shiro subject bound to this thread, or "unknown" without one.
package org.sonatype.nexus.security;

import org.apache.shiro.subject.Subject;
import org.apache.shiro.util.ThreadContext;

public final class UserIdHelper
{
  public static final String UNKNOWN = "unknown";

  private UserIdHelper() {
  }

  public static String get() {
    Subject subject = ThreadContext.getSubject();
    Object principal = subject == null ? null : subject.getPrincipal();
    return principal == null ? UNKNOWN : principal.toString();
  }
}
