// Stand-in for the host's secret: an encrypted value that decrypts back to the characters it was made from.
package org.sonatype.nexus.crypto.secrets;

public interface Secret
{
  char[] decrypt();
}
