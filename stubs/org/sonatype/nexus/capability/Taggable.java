// Stand-in for the host's taggable: a capability descriptor that gives its tags.
package org.sonatype.nexus.capability;

import java.util.Set;

public interface Taggable
{
  Set<Tag> getTags();
}
