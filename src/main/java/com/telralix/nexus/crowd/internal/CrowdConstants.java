/*
 * Shared names: the realm name used by the authorization manager and CrowdImpl, and a user source
 * label.
 */
package com.telralix.nexus.crowd.internal;

/**
 * Crowd constants.
 */
public class CrowdConstants
{
  public static final String CROWD_REALM_NAME = "Crowd";

  public static final String CROWD_USER_SOURCE = "Crowd";
}
