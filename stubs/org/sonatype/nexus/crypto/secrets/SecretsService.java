// Stand-in for the host's secrets service: encrypts a secret for a purpose and user, giving a Secret that decrypts back.
package org.sonatype.nexus.crypto.secrets;

import javax.annotation.Nullable;

public interface SecretsService
{
  Secret encryptMaven(String context, char[] secret, @Nullable String userId);
}
