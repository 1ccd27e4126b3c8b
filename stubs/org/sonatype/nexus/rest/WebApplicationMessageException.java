// Stand-in for the host's REST error: an answer with the given status and a plain-text message.
package org.sonatype.nexus.rest;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

public class WebApplicationMessageException
    extends WebApplicationException
{
  public WebApplicationMessageException(final Response.Status status, final String message) {
    super(message, Response.status(status).entity(message).type(MediaType.TEXT_PLAIN).build());
  }
}
