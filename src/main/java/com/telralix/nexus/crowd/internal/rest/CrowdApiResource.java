/*
 * Serves the Crowd REST endpoints for reading and saving settings, testing a connection and
 * clearing the realm's caches; subclasses only bind it to a path. Settings travel as CrowdApiXO
 * objects. readSettings masks the stored password with a placeholder, and getPassword turns a
 * placeholder sent back by the client into the stored password before a configuration is built.
 * verifyConnection builds a client from the submitted, unsaved settings and maps any failure to a
 * user-facing message through getCauseMessage and getRootCause. Reading and verifying need the
 * read permission, while updating and cache clearing need the update permission; all but reading
 * also require an authenticated user.
 */
package com.telralix.nexus.crowd.internal.rest;

import com.atlassian.crowd.exception.ApplicationPermissionException;
import com.atlassian.crowd.exception.InvalidAuthenticationException;
import com.atlassian.crowd.exception.OperationFailedException;
import com.google.common.base.Preconditions;
import com.telralix.nexus.crowd.Crowd;
import com.telralix.nexus.crowd.CrowdConfiguration;
import com.telralix.nexus.crowd.internal.CrowdRealm;

import java.net.UnknownHostException;
import java.util.Objects;
import java.util.Optional;

import javax.inject.Inject;
import javax.net.ssl.SSLException;
import javax.validation.Valid;
import javax.validation.constraints.NotNull;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Response;
import javax.xml.bind.DataBindingException;

import org.apache.http.client.ClientProtocolException;
import org.apache.shiro.authc.AuthenticationInfo;
import org.apache.shiro.authz.AuthorizationInfo;
import org.apache.shiro.authz.annotation.RequiresAuthentication;
import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.apache.shiro.cache.Cache;
import org.sonatype.goodies.common.ComponentSupport;
import org.sonatype.nexus.common.text.Strings2;
import org.sonatype.nexus.rapture.PasswordPlaceholder;
import org.sonatype.nexus.rest.NotCacheable;
import org.sonatype.nexus.rest.Resource;
import org.sonatype.nexus.rest.WebApplicationMessageException;
import org.sonatype.nexus.validation.Validate;

@Produces("application/json")
public class CrowdApiResource
    extends ComponentSupport
    implements Resource, CrowdApiResourceDoc
{
   private final Crowd crowd;

   private final CrowdRealm crowdRealm;

  @Inject
  public CrowdApiResource(final Crowd crowd, final CrowdRealm crowdRealm)
  {
    this.crowd = Preconditions.checkNotNull(crowd);
    this.crowdRealm = Preconditions.checkNotNull(crowdRealm);
  }

  @Override
  @GET
  @RequiresPermissions("nexus:crowd:read")
  @NotCacheable
  public CrowdApiXO readSettings()
  {
    // A null configuration yields the blank settings object; otherwise the current enabled and
    // realm flags are combined with the stored values.
    return Optional
        .ofNullable(crowd.configuration())
        .map(crowdConfiguration  -> {
          CrowdApiXO xo = new CrowdApiXO();
          xo.setEnabled(crowd.isEnabled());
          xo.setRealmActive(crowd.isRealmActive());
          xo.setApplicationName(crowdConfiguration.getApplicationName());
          // The password is sent as a placeholder rather than the stored value; when a client
          // echoes it back, getPassword resolves it to the stored password.
          xo.setApplicationPassword(PasswordPlaceholder.get(crowdConfiguration.getApplicationPassword()));
          xo.setUrl(crowdConfiguration.getCrowdServerUrl());
          xo.setUseTrustStoreForUrl(crowdConfiguration.getUseTrustStore());
          xo.setTimeout(crowdConfiguration.getHttpTimeout());
          return xo;
        })
        .orElse(getBlankCrowdXo());
  }

  @Override
  @PUT
  @RequiresAuthentication
  @RequiresPermissions("nexus:crowd:update")
  @Validate
  public CrowdApiXO updateSettings(@NotNull @Valid final CrowdApiXO crowdSettings)
  {
    // The configuration is applied before the enabled and realm flags. The response is then
    // re-read, so it shows the stored state with the password masked again.
    this.crowd.configure(toConfiguration(crowdSettings));
    this.crowd.setEnabled(crowdSettings.getEnabled());
    this.crowd.setRealmActive(crowdSettings.getRealmActive());

    return readSettings();
  }

  @Override
  @POST
  @Path("/verify-connection")
  @RequiresAuthentication
  @RequiresPermissions("nexus:crowd:read")
  @Validate
  public void verifyConnection(@NotNull @Valid final CrowdApiXO crowdSettings)
  {
    CrowdConfiguration configuration = crowd.configuration();
    // Example: with stored URL A, a request with URL B and the placeholder password gets a 400;
    // the same request with URL A proceeds and tests with the stored password.
    if (PasswordPlaceholder.is(crowdSettings.getApplicationPassword()) && Objects.nonNull(configuration)
        && !Objects.equals(crowdSettings.getUrl(), configuration.getCrowdServerUrl())) {
      // the stored application password is only sent to the configured Crowd server
      throw new WebApplicationMessageException(Response.Status.BAD_REQUEST,
          "Application password is required when the Crowd server URL is changed");
    }
    try {
      // The test runs against the submitted settings, not the saved ones; any exception becomes a
      // 400 carrying the message chosen by getCauseMessage.
      crowd.client(toConfiguration(crowdSettings)).testConnection();
    } catch (Exception e) {
      logTestConnectionException(e);
      throw new WebApplicationMessageException(Response.Status.BAD_REQUEST, getCauseMessage(e, crowdSettings));
    }
  }

  @Override
  @POST
  @Path("/clear-cache")
  @RequiresAuthentication
  @RequiresPermissions("nexus:crowd:update")
  public void clearCache() {
    log.info("Clearing crowd cache");

    Cache<Object, AuthenticationInfo> authenticationCache = crowdRealm.getAuthenticationCache();
    Cache<Object, AuthorizationInfo> authorizationCache = crowdRealm.getAuthorizationCache();

    // Either cache may be null, in which case it is skipped.
    if (Objects.nonNull(authenticationCache)) {
      log.debug("Authentication cache size: {}", authenticationCache.size());
      authenticationCache.clear();
    }

    if (Objects.nonNull(authorizationCache)) {
      log.debug("Authorization cache size: {}", authorizationCache.size());
      authorizationCache.clear();
    }
  }

  /**
   * Used when nothing is configured: both flags off, empty strings for the text fields and a null
   * timeout.
   */
  private CrowdApiXO getBlankCrowdXo()
  {
    CrowdApiXO xo = new CrowdApiXO();
    xo.setEnabled(false);
    xo.setRealmActive(false);
    xo.setApplicationName("");
    xo.setApplicationPassword("");
    xo.setUrl("");
    xo.setUseTrustStoreForUrl(false);
    xo.setTimeout(null);
    return xo;
  }

  private CrowdConfiguration toConfiguration(CrowdApiXO crowdSettings)
  {
    // A null trust-store flag in the request is stored as false; the other values are copied as
    // given, with the password resolved by getPassword.
    return new CrowdConfiguration()
        .withApplicationName(crowdSettings.getApplicationName())
        .withApplicationPassword(getPassword(crowdSettings))
        .withCrowdServerUrl(crowdSettings.getUrl())
        .withUseTrustStore(Boolean.TRUE.equals(crowdSettings.getUseTrustStoreForUrl()))
        .withHttpTimeout(crowdSettings.getTimeout());
  }

  private String getPassword(final CrowdApiXO crowdSettings) {
    String password;
    // A placeholder is swapped for the stored password when a configuration exists; when there is
    // none, the placeholder itself is kept.
    if (PasswordPlaceholder.is(crowdSettings.getApplicationPassword())) {
      CrowdConfiguration configuration = crowd.configuration();
      if (Objects.nonNull(configuration)) {
        password = configuration.getApplicationPassword();
      }
      else {
        password = crowdSettings.getApplicationPassword();
      }
    }
    else {
      password = crowdSettings.getApplicationPassword();
    }
    return password;
  }

  /**
   * Logs a problem found while testing the Crowd connection at debug level.
   */
  private void logTestConnectionException(final Exception e) {
    log.debug("Found the following problem while testing Crowd connection:", e);
  }

  /**
   * Returns the exception message to be displayed to the user.
   */
  private String getCauseMessage(final Exception e, final CrowdApiXO crowdSettings) {
    String message;
    // Checks run in this order and the first match wins. For OperationFailedException the cause
    // decides the text, so a failure caused by UnknownHostException for host crowdhost yields
    // "Unknown host <crowdhost>".
    if (e instanceof OperationFailedException) {
      Throwable cause = e.getCause();
      if (cause instanceof SSLException) {
        message = String.format("Could not connect to %s due to an SSL problem (%s)", crowdSettings.getUrl(), cause.getMessage());
      }
      else if (cause instanceof UnknownHostException) {
        message = String.format("Unknown host <%s>", cause.getMessage());
      }
      else if (cause instanceof ClientProtocolException && Strings2.isEmpty(cause.getMessage())) {
        // the client exception carries no message, so use the message of its root cause
        message = getRootCause(cause).getMessage();
      }
      else {
        // With no cause, the exception's own message is used.
        message = cause == null ? e.getMessage() : cause.getMessage();
      }
    }
    else if (e instanceof InvalidAuthenticationException) {
      message = "Invalid application name and/or password";
    }
    else if (e instanceof ApplicationPermissionException) {
      message = String.format("Application '%s' does not have required permission to list users", crowdSettings.getApplicationName());
    }
    else if (e instanceof DataBindingException) {
      message = String.format("The URL %s does not specify a valid Crowd User Management REST service", crowdSettings.getUrl());
    }
    else {
      // Any other exception reports the message of its innermost cause.
      message = getRootCause(e).getMessage();
    }
    return message;
  }

  /**
   * Returns the root cause of the throwable {@code t} or {@code t} if t is at the root.
   */
  private Throwable getRootCause(final Throwable t) {
    // Follows getCause() until it is null or points back to the same throwable; for a chain of A
    // caused by B caused by C, this returns C.
    if (Objects.isNull(t.getCause()) || t.getCause() == t) {
      return t;
    }
    else {
      return getRootCause(t.getCause());
    }
  }
}
