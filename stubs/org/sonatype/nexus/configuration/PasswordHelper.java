// Stand-in for the host's password helper: a plain reversible cipher (AES under a fixed phrase), values as "{base64}".
package org.sonatype.nexus.configuration;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.inject.Named;
import javax.inject.Singleton;

import org.sonatype.plexus.components.cipher.PlexusCipherException;

@Named
@Singleton
public class PasswordHelper
{
  private static final String PHRASE = "stand-in master phrase";

  private boolean legacyEncoding;

  public String encrypt(final String password) throws PlexusCipherException {
    return "{" + Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE, password.getBytes(StandardCharsets.UTF_8))) + "}";
  }

  /**
   * A value not in braces was stored before encryption: it is given back as it is, and counts as a legacy encoding.
   */
  public String decrypt(final String encoded) throws PlexusCipherException {
    if (!encoded.startsWith("{") || !encoded.endsWith("}")) {
      legacyEncoding = true;
      return encoded;
    }
    byte[] data = Base64.getDecoder().decode(encoded.substring(1, encoded.length() - 1));
    return new String(cipher(Cipher.DECRYPT_MODE, data), StandardCharsets.UTF_8);
  }

  public boolean foundLegacyEncoding() {
    return legacyEncoding;
  }

  private static byte[] cipher(final int mode, final byte[] data) throws PlexusCipherException {
    try {
      byte[] key = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(PHRASE.getBytes(StandardCharsets.UTF_8)), 16);
      Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
      cipher.init(mode, new SecretKeySpec(key, "AES"));
      return cipher.doFinal(data);
    }
    catch (Exception e) {
      throw new PlexusCipherException("Cipher failed", e);
    }
  }
}
