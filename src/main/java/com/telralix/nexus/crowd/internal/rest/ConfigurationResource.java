/*
 * Serves the Crowd connection settings over REST with read, update and connection-test endpoints.
 * get turns the stored configuration into a DTO, masking any stored application password with a
 * placeholder. update and testConnection turn a submitted DTO back into a model, and a placeholder
 * password there means the stored password is reused. update saves the result and returns the
 * fresh view; testConnection only builds a client from it and turns each kind of failure into a
 * bad-request message. configuration() stands in an empty model while nothing is stored, so the
 * conversions never see null.
 */
package com.telralix.nexus.crowd.internal.rest;

import com.atlassian.crowd.exception.ApplicationPermissionException;
import com.atlassian.crowd.exception.InvalidAuthenticationException;
import com.atlassian.crowd.exception.OperationFailedException;
import com.google.common.base.Preconditions;
import com.telralix.nexus.crowd.Crowd;
import com.telralix.nexus.crowd.CrowdConfiguration;
import com.telralix.security.crowd.rest.api.dto.CrowdConfigurationDTO;
import com.telralix.security.crowd.rest.api.dto.CrowdConfigurationResource;

import java.io.IOException;
import java.net.UnknownHostException;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;
import javax.net.ssl.SSLException;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Response;
import javax.xml.bind.DataBindingException;

import org.apache.http.client.ClientProtocolException;
import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.codehaus.plexus.util.StringUtils;
import org.sonatype.configuration.validation.InvalidConfigurationException;
import org.sonatype.configuration.validation.ValidationMessage;
import org.sonatype.sisu.goodies.common.ComponentSupport;
import org.sonatype.sisu.siesta.common.Resource;
import org.sonatype.sisu.siesta.common.error.BadRequestException;

import static javax.ws.rs.core.MediaType.APPLICATION_JSON;
import static javax.ws.rs.core.MediaType.APPLICATION_XML;

@Named
@Singleton
@Path("/crowd/config")
public class ConfigurationResource
    extends ComponentSupport
    implements Resource
{

  /**
   * Sent to clients in place of the real password; a submitted value equal to it means "keep the
   * stored password".
   */
  private static final String PASSWORD_PLACE_HOLDER = "|$|N|E|X|U|S|$|";

  private Crowd crowd;

  @Inject
  public ConfigurationResource(final Crowd crowd) {
    this.crowd = Preconditions.checkNotNull(crowd);
  }

  @GET
  @Produces({ APPLICATION_XML, APPLICATION_JSON })
  @RequiresPermissions("nexus:crowdconfig:read")
  public CrowdConfigurationResource get() throws Exception {
    CrowdConfigurationResource result = new CrowdConfigurationResource();
    // Reads through configuration(), so before anything is saved the response is built from an
    // empty model.
    result.setData(toRestModel(configuration()));
    return result;
  }

  @PUT
  @Consumes({ APPLICATION_XML, APPLICATION_JSON })
  @Produces({ APPLICATION_XML, APPLICATION_JSON })
  @RequiresPermissions("nexus:crowdconfig:update")
  public CrowdConfigurationResource update(final CrowdConfigurationResource payload)
      throws Exception
  {
    // get runs after configure, so the response shows what was stored, with the password masked
    // again, not the raw payload.
    crowd.configure(toCrowdModel(payload.getData()));
    return get();
  }

  @PUT
  @Path("/test")
  @Consumes({ APPLICATION_XML, APPLICATION_JSON })
  @Produces({ APPLICATION_XML, APPLICATION_JSON })
  @RequiresPermissions("nexus:crowdconfig:read")
  public Object testConnection(final CrowdConfigurationResource payload) throws Exception {
    CrowdConfigurationDTO data = payload.getData();
    if (PASSWORD_PLACE_HOLDER.equals(data.getApplicationPassword())
        && !StringUtils.equals(data.getCrowdServerUrl(), configuration().getCrowdServerUrl())) {
      // the stored application password is only sent to the configured Crowd server
      throw new BadRequestException("Application password is required when the Crowd server URL is changed");
    }
    try {
      // The client uses the submitted settings, not the stored ones, and nothing is saved here.
      crowd.client(toCrowdModel(payload.getData())).testConnection();
      return Response.status(Response.Status.NO_CONTENT).build();
    }
    catch (InvalidConfigurationException e) {
      logTestConnectionException(e);
      // Prefers the first validation error's message and falls back to the exception's own message
      // when there is no validation response or it holds no errors.
      throw new BadRequestException(e.getValidationResponse() != null
          && !e.getValidationResponse().getValidationErrors().isEmpty() ?
          ((ValidationMessage) e.getValidationResponse().getValidationErrors().get(0)).getMessage() : e.getMessage());
    }
    catch (OperationFailedException e) {
      logTestConnectionException(e);
      // Causes are checked in order: SSL, unknown host, protocol error with an empty message, then
      // a generic fallback.
      Throwable cause = e.getCause();
      if (cause instanceof SSLException) {
        String crowdServerUrl = payload.getData().getCrowdServerUrl();
        throw new BadRequestException(
            "Could not connect to " + crowdServerUrl + " due to an SSL problem (" + cause.getMessage() + ")", e);
      }
      if (cause instanceof UnknownHostException) {
        throw new BadRequestException("Unknown host <" + cause.getMessage() + ">", e);
      }
      // a protocol error without a message: report the root cause instead
      if (cause instanceof ClientProtocolException && StringUtils.isEmpty(cause.getMessage())) {
        throw new BadRequestException(getRootCause(cause).getMessage(), e);
      }
      // With no cause, the exception's own message is reported.
      throw new BadRequestException(cause == null ? e.getMessage() : cause.getMessage(), e);
    }
    catch (InvalidAuthenticationException e) {
      logTestConnectionException(e);
      throw new BadRequestException("Invalid application name and/or password", e);
    }
    catch (ApplicationPermissionException e) {
      logTestConnectionException(e);
      throw new BadRequestException(
          "Application '" + payload.getData().getApplicationName() +
              "' does not have required permission to list users",
          e);
    }
    catch (DataBindingException e) {
      // note: jaxb unmarshalling type of error, the URL does not point to a Crowd REST service
      logTestConnectionException(e);
      String crowdServerUrl = payload.getData().getCrowdServerUrl();
      throw new BadRequestException(
          "The URL " + crowdServerUrl + " does not specify a valid Crowd User Management REST service");
    }
    catch (Exception e) {
      logTestConnectionException(e);
      // The innermost cause usually carries the most specific message.
      Throwable rootCause = getRootCause(e);
      throw new BadRequestException(rootCause.getMessage(), e);
    }
  }

  private Throwable getRootCause(final Throwable t) {
    // Stops at a missing cause or one that points to itself; for a chain A to B to C it returns C.
    if (t.getCause() != null && t.getCause() != t) {
      return getRootCause(t.getCause());
    }
    return t;
  }

  private void logTestConnectionException(final Exception e) {
    log.debug("Found the following problem while testing Crowd connection:", e);
  }

  /**
   * Reads the stored configuration to resolve a placeholder password, so a submitted placeholder
   * yields the stored password, or null if none is stored.
   */
  private CrowdConfiguration toCrowdModel(CrowdConfigurationDTO dto) throws IOException {
    CrowdConfiguration config = new CrowdConfiguration();
    config.withApplicationName(dto.getApplicationName());
    config.withApplicationPassword(
        getActualPassword(dto.getApplicationPassword(), configuration().getApplicationPassword()));
    config.withCrowdServerUrl(dto.getCrowdServerUrl());
    // A null timeout leaves the model's own default in place.
    if (dto.getHttpTimeout() != null) {
      config.withHttpTimeout(dto.getHttpTimeout());
    }
    return config;
  }

  /**
   * The stored configuration, or an empty one while nothing is stored yet.
   */
  private CrowdConfiguration configuration() {
    CrowdConfiguration config = crowd.configuration();
    return config != null ? config : new CrowdConfiguration();
  }

  protected CrowdConfigurationDTO toRestModel(CrowdConfiguration config) {
    CrowdConfigurationDTO dto = new CrowdConfigurationDTO();
    dto.setApplicationName(config.getApplicationName());
    // A null password stays null in the DTO, so the client can tell that no password is stored.
    if (config.getApplicationPassword() != null) {
      dto.setApplicationPassword(PASSWORD_PLACE_HOLDER);
    }
    dto.setCrowdServerUrl(config.getCrowdServerUrl());
    if (config.getHttpTimeout() != null) {
      dto.setHttpTimeout(config.getHttpTimeout());
    }
    return dto;
  }

  /**
   * Example: the placeholder and a stored "s3" give "s3"; "new" gives "new"; null gives null.
   */
  private String getActualPassword(String newPassword, String oldPassword) {
    if (PASSWORD_PLACE_HOLDER.equals(newPassword)) {
      return oldPassword;
    }
    return newPassword;
  }

}
