// Stand-in for the host's read-only authorization manager base: it writes nothing.
package org.sonatype.nexus.security.authz;

public abstract class AbstractReadOnlyAuthorizationManager
    implements AuthorizationManager
{
  @Override
  public boolean supportsWrite() {
    return false;
  }
}
