// Stand-in for the Crowd REST client's password entity: a password as it travels in XML from client to server.
package com.atlassian.crowd.integration.rest.entity;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "password")
@XmlAccessorType(XmlAccessType.FIELD)
public class PasswordEntity
{
  @XmlElement
  private String value;

  private PasswordEntity() {
    // for JAXB
  }

  public PasswordEntity(final String value) {
    this.value = value;
  }

  public String getValue() {
    return value;
  }
}
