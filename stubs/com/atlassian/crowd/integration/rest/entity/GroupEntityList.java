// Stand-in for the Crowd REST client's group list entity: the groups a search or membership lookup answers, in XML.
package com.atlassian.crowd.integration.rest.entity;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "groups")
@XmlAccessorType(XmlAccessType.FIELD)
public class GroupEntityList
{
  @XmlElement(name = "group")
  private List<GroupEntity> groups = new ArrayList<>();

  private GroupEntityList() {
    // for JAXB
  }

  public GroupEntityList(final List<GroupEntity> groups) {
    this.groups = groups;
  }

  public List<GroupEntity> getGroups() {
    return groups;
  }
}
