// Stand-in for the host's capability tag: a key and value that list a capability type under, e.g., a category.
package org.sonatype.nexus.capability;

import java.util.Set;

public record Tag(String key, String value)
{
  public static Tag categoryTag(final String category) {
    return new Tag("Category", category);
  }

  public static Set<Tag> tags(final Tag... tags) {
    return Set.of(tags);
  }
}
