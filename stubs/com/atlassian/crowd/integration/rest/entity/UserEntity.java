// Stand-in for the Crowd REST client's user entity: a user as it travels in XML between client and server.
package com.atlassian.crowd.integration.rest.entity;

import com.atlassian.crowd.model.user.User;

import javax.annotation.Nullable;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Crowd's REST client's user entity also carries the user's attributes, which this stub leaves
 * out, so only the name, names, email, password and active flag travel.
 */
@XmlRootElement(name = "user")
@XmlAccessorType(XmlAccessType.FIELD)
public class UserEntity
    implements User
{
  @XmlAttribute
  private String name;

  @XmlElement(name = "first-name")
  private String firstName;

  @XmlElement(name = "last-name")
  private String lastName;

  @XmlElement(name = "display-name")
  private String displayName;

  @XmlElement(name = "email")
  private String emailAddress;

  /**
   * Sent only when a user is added; never answered.
   */
  @XmlElement
  private PasswordEntity password;

  @XmlElement
  private boolean active;

  private UserEntity() {
    // for JAXB
  }

  public UserEntity(final String name, final String firstName, final String lastName, final String displayName,
                    final String emailAddress, @Nullable final PasswordEntity password, final boolean active)
  {
    this.name = name;
    this.firstName = firstName;
    this.lastName = lastName;
    this.displayName = displayName;
    this.emailAddress = emailAddress;
    this.password = password;
    this.active = active;
  }

  public static UserEntity of(final User user, @Nullable final PasswordEntity password) {
    return new UserEntity(user.getName(), user.getFirstName(), user.getLastName(), user.getDisplayName(),
        user.getEmailAddress(), password, user.isActive());
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public String getFirstName() {
    return firstName;
  }

  @Override
  public String getLastName() {
    return lastName;
  }

  @Override
  public String getDisplayName() {
    return displayName;
  }

  @Override
  public String getEmailAddress() {
    return emailAddress;
  }

  @Nullable
  public PasswordEntity getPassword() {
    return password;
  }

  @Override
  public boolean isActive() {
    return active;
  }
}
