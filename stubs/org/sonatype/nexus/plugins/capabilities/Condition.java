// Stand-in for the older API's capability condition: satisfied or not; its toString says what it waits for.
package org.sonatype.nexus.plugins.capabilities;

public interface Condition
{
  boolean isSatisfied();
}
