// Stand-in for the Crowd client's properties: the application's name and password, the server URL and the HTTP timeout.
package com.atlassian.crowd.service.client;

public interface ClientProperties
{
  String getApplicationName();

  String getApplicationPassword();

  /**
   * The server's base URL (crowd.server.url).
   */
  String getBaseURL();

  /**
   * The HTTP timeout in seconds, or null when none is set.
   */
  String getHttpTimeout();
}
