// Stand-in for the host's facade over its user managers; the plug-in only has it injected.
package org.sonatype.security.usermanagement;

import javax.inject.Named;
import javax.inject.Singleton;

@Named
@Singleton
public class UserManagerFacade
{
}
