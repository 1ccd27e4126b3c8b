// Stand-in for the Crowd REST client's group entity: a group's name and active flag as they travel in XML.
package com.atlassian.crowd.integration.rest.entity;

import com.atlassian.crowd.model.group.Group;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "group")
@XmlAccessorType(XmlAccessType.FIELD)
public class GroupEntity
    implements Group
{
  @XmlAttribute
  private String name;

  @XmlElement
  private boolean active;

  private GroupEntity() {
    // for JAXB
  }

  public GroupEntity(final String name, final boolean active) {
    this.name = name;
    this.active = active;
  }

  @Override
  public String getName() {
    return name;
  }

  public boolean isActive() {
    return active;
  }
}
