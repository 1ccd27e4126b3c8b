package com.telralix.nexus.crowd;

import javax.inject.Inject;
import javax.inject.Named;

import org.eclipse.sisu.EagerSingleton;
import org.sonatype.nexus.plugin.PluginIdentity;

/**
 * This class defines the plugin identity and is used to tie resources etc to this plugin.
 */
@Named
@EagerSingleton
public class CrowdPlugin
        extends PluginIdentity
{
  /**
   * Unique plugin prefix for all plugin IDs.
   */
  public static final String ID_PREFIX = "crowd";

  /**
   * Maven group ID.
   */
  public static final String GROUP_ID = "com.telralix.nexus.plugins";

  /**
   * Maven artifact ID.
   */
  public static final String ARTIFACT_ID = "nexus-" + ID_PREFIX + "-plugin";

  /**
   * Relative REST URI prefix.
   */
  public static final String REST_PREFIX = "/" + ID_PREFIX;

  /**
   * Permission prefix for all permission IDs.
   */
  public static final String PERMISSION_PREFIX = "nexus:" + ID_PREFIX + "config:";

  @Inject
  public CrowdPlugin() throws Exception {
    // ARTIFACT_ID resolves to "nexus-crowd-plugin". Together with GROUP_ID it forms the identity
    // that documentation and UI contributors bind their resources to.
    super(GROUP_ID, ARTIFACT_ID);
  }
}
