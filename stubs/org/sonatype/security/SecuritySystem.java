// Stand-in for the host's security system: its permission check, a plain stand-in that grants nothing.
package org.sonatype.security;

import javax.inject.Named;
import javax.inject.Singleton;

import org.apache.shiro.subject.PrincipalCollection;

@Named
@Singleton
public class SecuritySystem
{
  public boolean isPermitted(final PrincipalCollection principals, final String permission) {
    return false;
  }
}
