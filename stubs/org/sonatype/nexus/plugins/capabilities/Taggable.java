// Stand-in for the older API's taggable: a capability descriptor that gives its tags.
package org.sonatype.nexus.plugins.capabilities;

import java.util.Set;

public interface Taggable
{
  Set<Tag> getTags();
}
