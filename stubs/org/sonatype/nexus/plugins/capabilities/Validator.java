// Stand-in for the older API's capability validator: refuses a capability's properties by throwing
// InvalidConfigurationException.
package org.sonatype.nexus.plugins.capabilities;

import java.util.Map;

import javax.annotation.Nullable;

public interface Validator
{
  /**
   * @param id the capability being updated, or null for one being added
   */
  void validate(@Nullable String id, Map<String, String> properties);
}
