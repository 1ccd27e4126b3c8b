// Stand-in for the host's secrets service implementation: encrypts with AES-GCM under a key made when it starts.
package org.sonatype.nexus.crypto.secrets;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.annotation.Nullable;
import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.inject.Named;
import javax.inject.Singleton;

@Named
@Singleton
public class DefaultSecretsService
    implements SecretsService
{
  private final SecureRandom random = new SecureRandom();

  private final SecretKey key;

  /**
   * The AES key is made anew with each instance, so secrets encrypted before a restart cannot be
   * decrypted after it in this stub, unlike the host's service, whose key persists with the stored
   * secrets.
   */
  public DefaultSecretsService() {
    try {
      KeyGenerator generator = KeyGenerator.getInstance("AES");
      generator.init(128, random);
      key = generator.generateKey();
    }
    catch (GeneralSecurityException e) {
      throw new IllegalStateException(e);
    }
  }

  /**
   * The context is bound to the ciphertext as associated data; the user id is not used.
   */
  @Override
  public Secret encryptMaven(final String context, final char[] secret, @Nullable final String userId) {
    byte[] iv = new byte[12];
    random.nextBytes(iv);
    ByteBuffer plain = StandardCharsets.UTF_8.encode(CharBuffer.wrap(secret));
    byte[] encrypted = crypt(Cipher.ENCRYPT_MODE, iv, context, plain.array(), plain.limit());
    return () -> StandardCharsets.UTF_8.decode(
        ByteBuffer.wrap(crypt(Cipher.DECRYPT_MODE, iv, context, encrypted, encrypted.length))).toString().toCharArray();
  }

  private byte[] crypt(final int mode, final byte[] iv, final String context, final byte[] data, final int length) {
    try {
      Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
      cipher.init(mode, key, new GCMParameterSpec(128, iv));
      cipher.updateAAD(context.getBytes(StandardCharsets.UTF_8));
      return cipher.doFinal(data, 0, length);
    }
    catch (GeneralSecurityException e) {
      throw new IllegalStateException(e);
    }
  }
}
