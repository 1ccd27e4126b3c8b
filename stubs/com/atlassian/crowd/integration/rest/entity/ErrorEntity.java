// Stand-in for the Crowd REST client's error entity: the reason and message of a failed call, in XML.
package com.atlassian.crowd.integration.rest.entity;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "error")
@XmlAccessorType(XmlAccessType.FIELD)
public class ErrorEntity
{
  /**
   * One of USER_NOT_FOUND, GROUP_NOT_FOUND, INVALID_USER, INVALID_USER_AUTHENTICATION, INACTIVE_ACCOUNT,
   * EXPIRED_CREDENTIAL, or another reason the client reports as an operation failure.
   */
  @XmlElement
  private String reason;

  @XmlElement
  private String message;

  private ErrorEntity() {
    // for JAXB
  }

  public ErrorEntity(final String reason, final String message) {
    this.reason = reason;
    this.message = message;
  }

  public String getReason() {
    return reason;
  }

  public String getMessage() {
    return message;
  }
}
