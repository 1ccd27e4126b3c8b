// Stand-in for the host's logger levels; DEFAULT hands the logger back to its parent's level.
package org.sonatype.nexus.common.log;

public enum LoggerLevel
{
  TRACE, DEBUG, INFO, WARN, ERROR, OFF, DEFAULT
}
