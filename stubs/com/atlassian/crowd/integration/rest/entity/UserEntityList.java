// Stand-in for the Crowd REST client's user list entity: the users a search answers, in XML.
package com.atlassian.crowd.integration.rest.entity;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "users")
@XmlAccessorType(XmlAccessType.FIELD)
public class UserEntityList
{
  @XmlElement(name = "user")
  private List<UserEntity> users = new ArrayList<>();

  private UserEntityList() {
    // for JAXB
  }

  public UserEntityList(final List<UserEntity> users) {
    this.users = users;
  }

  public List<UserEntity> getUsers() {
    return users;
  }
}
