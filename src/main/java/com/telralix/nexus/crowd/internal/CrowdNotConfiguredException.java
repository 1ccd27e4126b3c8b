/*
 * Signals, as a Crowd OperationFailedException with a fixed message, that the Crowd server is not
 * configured.
 */
package com.telralix.nexus.crowd.internal;

import com.atlassian.crowd.exception.OperationFailedException;

public class CrowdNotConfiguredException
  extends OperationFailedException
{
  public CrowdNotConfiguredException() {
    super("Crowd server not configured");
  }
}
