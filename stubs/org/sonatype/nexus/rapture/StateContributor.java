// Stand-in for the host's UI state hook: the host gathers each contributor's state for its UI.
package org.sonatype.nexus.rapture;

import java.util.Map;

public interface StateContributor
{
  Map<String, Object> getState();
}
