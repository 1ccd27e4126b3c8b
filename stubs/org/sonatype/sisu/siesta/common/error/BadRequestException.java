// Stand-in for the host's older REST error: a 400 answer carrying the message.
package org.sonatype.sisu.siesta.common.error;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

public class BadRequestException
    extends WebApplicationException
{
  public BadRequestException(final String message) {
    this(message, null);
  }

  public BadRequestException(final String message, final Throwable cause) {
    super(message, cause, Response.status(Response.Status.BAD_REQUEST).entity(message).type(MediaType.TEXT_PLAIN).build());
  }
}
