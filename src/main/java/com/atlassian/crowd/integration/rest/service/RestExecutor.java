/*
 * Builds and sends one HTTP request per call to the Crowd server's usermanagement REST resources
 * and turns the reply into a typed object or an exception. The two shorter execute overloads only
 * fill in failure types and delegate to the six-argument one. That one takes an HttpClient from
 * the statically injected hc4Client, writes the body with marshal, and reads the status and text.
 * It then maps a failing status through exceptionFor or parses the text with unmarshal. marshal
 * and unmarshal share one JAXBContext per class in the static contexts map, so every instance
 * reuses them, and hc4Client must be injected before the first call.
 */
package com.atlassian.crowd.integration.rest.service;

import com.atlassian.crowd.exception.ApplicationPermissionException;
import com.atlassian.crowd.exception.CrowdException;
import com.atlassian.crowd.exception.ExpiredCredentialException;
import com.atlassian.crowd.exception.GroupNotFoundException;
import com.atlassian.crowd.exception.InactiveAccountException;
import com.atlassian.crowd.exception.InvalidAuthenticationException;
import com.atlassian.crowd.exception.InvalidUserException;
import com.atlassian.crowd.exception.OperationFailedException;
import com.atlassian.crowd.exception.UserNotFoundException;
import com.atlassian.crowd.integration.rest.entity.ErrorEntity;
import com.atlassian.crowd.service.client.ClientProperties;
import com.google.common.base.CharMatcher;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.telralix.nexus.crowd.internal.Hc4Client;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;
import javax.inject.Inject;
import javax.xml.bind.DataBindingException;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.JAXBIntrospector;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.RequestBuilder;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;

/**
 * Sends the Crowd client's requests to the server's user management resources over the HTTP client that
 * {@link Hc4Client} keeps for the application's credentials and timeout, reads the answers as XML and maps failures
 * to the client's exceptions.
 */
public class RestExecutor
{
  /**
   * Appended after the base URL, once its trailing slashes are removed, and before each call's
   * path.
   */
  private static final String RESOURCES = "/rest/usermanagement/1";

  /**
   * One JAXBContext per class, shared by every instance and thread, so a context is built once for
   * each class and reused afterwards.
   */
  private static final Map<Class<?>, JAXBContext> contexts = new ConcurrentHashMap<>();

  /**
   * Injected by Guice through CrowdModule's requestStaticInjection.
   */
  @Inject
  private static Hc4Client hc4Client;

  private final ClientProperties properties;

  /**
   * Package-private; a null properties fails here with NullPointerException rather than on the
   * first request.
   */
  RestExecutor(final ClientProperties properties) {
    this.properties = Preconditions.checkNotNull(properties);
  }

  /**
   * With OperationFailedException in both failure slots, every reported failure surfaces as
   * OperationFailedException, except a reason of INVALID_USER_AUTHENTICATION, which surfaces as
   * InvalidAuthenticationException.
   */
  public <T> T execute(final String method, final String path, @Nullable final Object body,
                       @Nullable final Class<T> answer)
      throws OperationFailedException, InvalidAuthenticationException, ApplicationPermissionException
  {
    return execute(method, path, body, answer, OperationFailedException.class, OperationFailedException.class);
  }

  /**
   * Puts the one expected failure type in both slots, so a caller expecting, say,
   * UserNotFoundException gets it thrown as itself rather than wrapped.
   */
  public <T, A extends CrowdException> T execute(final String method, final String path, @Nullable final Object body,
                                                 @Nullable final Class<T> answer, final Class<A> failure)
      throws OperationFailedException, InvalidAuthenticationException, ApplicationPermissionException, A
  {
    return execute(method, path, body, answer, failure, failure);
  }

  /**
   * Sends the body (if any) as XML and reads the answer (if a type is given) from XML. A failure the server reports
   * surfaces as the exception of its reason when that is one of the given failures or an
   * InvalidAuthenticationException, else as an OperationFailedException. An answer that is no Crowd XML gives a
   * DataBindingException.
   */
  public <T, A extends CrowdException, B extends CrowdException> T execute(final String method, final String path,
                                                                           @Nullable final Object body,
                                                                           @Nullable final Class<T> answer,
                                                                           final Class<A> failure,
                                                                           final Class<B> otherFailure)
      throws OperationFailedException, InvalidAuthenticationException, ApplicationPermissionException, A, B
  {
    // hc4Client is static and filled by injection, so a call made before that injection fails here
    // with IllegalStateException instead of a NullPointerException further on.
    Preconditions.checkState(hc4Client != null, "RestExecutor's static members were not injected");
    // The timeout is kept as a string: null or empty passes null, "30" passes 30, and a
    // non-numeric value throws NumberFormatException from Integer.valueOf.
    String timeout = properties.getHttpTimeout();
    HttpClient client = hc4Client.get(properties.getApplicationName(), properties.getApplicationPassword(),
        Strings.isNullOrEmpty(timeout) ? null : Integer.valueOf(timeout));
    // Trailing slashes are trimmed, so a base of .../crowd/ and one of .../crowd both give
    // .../crowd/rest/usermanagement/1 followed by the path.
    RequestBuilder request = RequestBuilder.create(method)
        .setUri(CharMatcher.is('/').trimTrailingFrom(properties.getBaseURL()) + RESOURCES + path);
    // Without a body the request carries no entity.
    if (body != null) {
      request.setEntity(new StringEntity(marshal(body), ContentType.APPLICATION_XML));
    }
    int status;
    String text;
    // The body is read inside the try, so a failure while reading it also becomes an
    // OperationFailedException with the IOException as cause.
    try {
      HttpResponse response = client.execute(request.build());
      status = response.getStatusLine().getStatusCode();
      // A response without entity reads as the empty string; UTF-8 applies only when the response
      // names no charset of its own.
      text = response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
    }
    catch (IOException e) {
      throw new OperationFailedException(e);
    }
    // 401 and 403 are checked before the body is parsed, so they need no Crowd error XML in the
    // reply.
    if (status == HttpStatus.SC_UNAUTHORIZED) {
      throw new InvalidAuthenticationException(
          "Application '" + properties.getApplicationName() + "' failed to authenticate");
    }
    if (status == HttpStatus.SC_FORBIDDEN) {
      throw new ApplicationPermissionException(
          "Application '" + properties.getApplicationName() + "' is not permitted to " + method + " " + path);
    }
    // Any other status of 300 or more is read as a Crowd error whose body must be an ErrorEntity;
    // a body that is not one makes unmarshal throw DataBindingException instead.
    if (status >= HttpStatus.SC_MULTIPLE_CHOICES) {
      ErrorEntity error = unmarshal(text, ErrorEntity.class);
      // A null reason becomes the empty string, so the string switch in exceptionFor takes its
      // default branch instead of throwing NullPointerException.
      CrowdException e = exceptionFor(Strings.nullToEmpty(error.getReason()), error.getMessage());
      // Checked in order: the first expected type, then the second, then authentication, then a
      // wrapped failure. For example, reason USER_NOT_FOUND with failure UserNotFoundException is
      // thrown as is; when neither slot matches it becomes the cause of an
      // OperationFailedException.
      if (failure.isInstance(e)) {
        throw failure.cast(e);
      }
      if (otherFailure.isInstance(e)) {
        throw otherFailure.cast(e);
      }
      if (e instanceof InvalidAuthenticationException) {
        throw (InvalidAuthenticationException) e;
      }
      // The message joins status, reason and message, as in HTTP 404 USER_NOT_FOUND: text, and
      // keeps the mapped exception as cause.
      throw new OperationFailedException("HTTP " + status + " " + error.getReason() + ": " + error.getMessage(), e);
    }
    // With no answer type the body is never parsed, so an empty successful reply is accepted.
    return answer == null ? null : unmarshal(text, answer);
  }

  /**
   * Maps Crowd's reason strings to exceptions carrying the server's message; any reason not listed
   * gives OperationFailedException.
   */
  private static CrowdException exceptionFor(final String reason, final String message) {
    switch (reason) {
      case "USER_NOT_FOUND":
        return new UserNotFoundException(message);
      case "GROUP_NOT_FOUND":
        return new GroupNotFoundException(message);
      case "INVALID_USER":
        return new InvalidUserException(message);
      case "INVALID_USER_AUTHENTICATION":
        return new InvalidAuthenticationException(message);
      case "INACTIVE_ACCOUNT":
        return new InactiveAccountException(message);
      case "EXPIRED_CREDENTIAL":
        return new ExpiredCredentialException(message);
      default:
        return new OperationFailedException(message);
    }
  }

  private static String marshal(final Object entity) {
    try {
      StringWriter writer = new StringWriter();
      // The context is found by the body's runtime class, so a subclass gets a context of its own.
      context(entity.getClass()).createMarshaller().marshal(entity, writer);
      return writer.toString();
    }
    catch (JAXBException e) {
      throw new DataBindingException(e);
    }
  }

  /**
   * The root element must be the type's: well-formed XML of another kind is no Crowd answer either.
   */
  private static <T> T unmarshal(final String text, final Class<T> type) {
    try {
      // getValue unwraps a JAXBElement, so a plain bound object and a wrapped root both yield the
      // value to check.
      Object value = JAXBIntrospector.getValue(context(type).createUnmarshaller().unmarshal(new StringReader(text)));
      if (!type.isInstance(value)) {
        throw new DataBindingException("Expected " + type.getSimpleName() + " but got " + value, null);
      }
      return type.cast(value);
    }
    catch (JAXBException e) {
      throw new DataBindingException(e);
    }
  }

  /**
   * A class is turned into a context on its first use and taken from the map afterwards; if
   * newInstance fails, the JAXBException propagates and nothing is cached.
   */
  private static JAXBContext context(final Class<?> type) throws JAXBException {
    JAXBContext context = contexts.get(type);
    if (context == null) {
      context = JAXBContext.newInstance(type);
      contexts.put(type, context);
    }
    return context;
  }
}
