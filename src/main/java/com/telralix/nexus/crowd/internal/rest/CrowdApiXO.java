/*
 * A bean with getters and setters that carries the Crowd settings across the REST API, its Bean
 * Validation annotations stating what a value must hold wherever the bean is validated.
 */
package com.telralix.nexus.crowd.internal.rest;

import javax.validation.constraints.Min;
import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

import org.sonatype.nexus.validation.constraint.UrlString;

/**
 * Crowd settings as the REST API reads and writes them.
 */
public class CrowdApiXO
{
  @NotNull
  private Boolean enabled;

  @NotNull
  private Boolean realmActive;

  @NotBlank
  private String applicationName;

  @NotBlank
  private String applicationPassword;

  @NotBlank
  @UrlString
  private String url;

  /**
   * Carries no constraint, so unlike the two other flags it may stay null.
   */
  private Boolean useTrustStoreForUrl;

  @Min(0L)
  private Integer timeout;

  public Boolean getEnabled() {
    return enabled;
  }

  public void setEnabled(final Boolean enabled) {
    this.enabled = enabled;
  }

  public Boolean getRealmActive() {
    return realmActive;
  }

  public void setRealmActive(final Boolean realmActive) {
    this.realmActive = realmActive;
  }

  public String getApplicationName() {
    return applicationName;
  }

  public void setApplicationName(final String applicationName) {
    this.applicationName = applicationName;
  }

  public String getApplicationPassword() {
    return applicationPassword;
  }

  public void setApplicationPassword(final String applicationPassword) {
    this.applicationPassword = applicationPassword;
  }

  public String getUrl() {
    return url;
  }

  public void setUrl(final String url) {
    this.url = url;
  }

  public Boolean getUseTrustStoreForUrl() {
    return useTrustStoreForUrl;
  }

  public void setUseTrustStoreForUrl(final Boolean useTrustStoreForUrl) {
    this.useTrustStoreForUrl = useTrustStoreForUrl;
  }

  public Integer getTimeout() {
    return timeout;
  }

  public void setTimeout(final Integer timeout) {
    this.timeout = timeout;
  }
}
