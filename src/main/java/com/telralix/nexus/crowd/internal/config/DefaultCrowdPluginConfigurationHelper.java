/*
 * Wraps the Nexus PasswordHelper to encrypt or decrypt the applicationPassword of a Configuration
 * in place; no other field is touched. DefaultCrowdPluginConfiguration decrypts after loading and
 * encrypts copies before saving, and asks here whether legacy encoding was seen.
 */
package com.telralix.nexus.crowd.internal.config;

import com.google.common.base.Preconditions;
import com.telralix.security.crowd.config.model.Configuration;

import javax.enterprise.inject.Typed;
import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import org.codehaus.plexus.util.StringUtils;
import org.sonatype.nexus.configuration.PasswordHelper;
import org.sonatype.plexus.components.cipher.PlexusCipherException;
import org.sonatype.sisu.goodies.common.ComponentSupport;

@Singleton
@Named("default")
@Typed(DefaultCrowdPluginConfigurationHelper.class)
public class DefaultCrowdPluginConfigurationHelper
    extends ComponentSupport
{
  private final PasswordHelper passwordHelper;

  @Inject
  public DefaultCrowdPluginConfigurationHelper(final PasswordHelper passwordHelper) {
    this.passwordHelper = Preconditions.checkNotNull(passwordHelper);
  }

  public void encryptPasswords(final Configuration config) {
    handlePasswords(config, true);
  }

  public void decryptPasswords(final Configuration config) {
    handlePasswords(config, false);
  }

  public boolean foundLegacyEncoding() {
    return passwordHelper.foundLegacyEncoding();
  }

  private void handlePasswords(final Configuration config, final boolean encrypt) {
    // A null or empty password is left as it is, so an unset password is never passed to the
    // cipher.
    if (StringUtils.isNotEmpty(config.getApplicationPassword())) {
      config.setApplicationPassword(encryptDecryptPassword(config.getApplicationPassword(), encrypt));
    }
  }

  /**
   * On a cipher failure the error is logged and the input is returned unchanged, so a failed
   * decrypt leaves the stored ciphertext in the field.
   */
  private String encryptDecryptPassword(String password, boolean encrypt) {
    if (encrypt) {
      try {
        password = passwordHelper.encrypt(password);
      }
      catch (PlexusCipherException e) {
        log.error("Failed to encrypt password in crowd-plugin.xml.", e);
      }
    }
    else {
      try {
        password = passwordHelper.decrypt(password);
      }
      catch (PlexusCipherException e) {
        log.error("Failed to decrypt password in crowd-plugin.xml.", e);
      }
    }
    return password;
  }
}
