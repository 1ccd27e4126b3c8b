// Stand-in for the Crowd REST client's restriction entity: a search restriction as it travels in XML to the server.
package com.atlassian.crowd.integration.rest.entity;

import com.atlassian.crowd.embedded.api.SearchRestriction;
import com.atlassian.crowd.search.query.entity.restriction.BooleanRestriction;
import com.atlassian.crowd.search.query.entity.restriction.MatchMode;
import com.atlassian.crowd.search.query.entity.restriction.NullRestrictionImpl;
import com.atlassian.crowd.search.query.entity.restriction.TermRestriction;
import com.google.common.base.Preconditions;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Met when its term (if it has a property) and all its nested restrictions are met: an empty restriction is met by
 * every entity.
 */
@XmlRootElement(name = "restriction")
@XmlAccessorType(XmlAccessType.FIELD)
public class SearchRestrictionEntity
{
  @XmlAttribute
  private String property;

  @XmlAttribute(name = "match-mode")
  private MatchMode matchMode;

  @XmlAttribute
  private String value;

  @XmlElement(name = "restriction")
  private List<SearchRestrictionEntity> restrictions = new ArrayList<>();

  private SearchRestrictionEntity() {
    // for JAXB
  }

  /**
   * Every restriction becomes one restriction element with attributes here, a boolean
   * restriction's nested ones carry no and/or marker, and a property's type is dropped; Crowd's
   * REST client keeps the boolean logic and the property type.
   */
  public static SearchRestrictionEntity of(final SearchRestriction restriction) {
    SearchRestrictionEntity entity = new SearchRestrictionEntity();
    if (restriction instanceof TermRestriction) {
      TermRestriction<?> term = (TermRestriction<?>) restriction;
      entity.property = term.getProperty().getPropertyName();
      entity.matchMode = term.getMatchMode();
      entity.value = String.valueOf(term.getValue());
    }
    else if (restriction instanceof BooleanRestriction) {
      for (SearchRestriction each : ((BooleanRestriction) restriction).getRestrictions()) {
        entity.restrictions.add(of(each));
      }
    }
    else {
      Preconditions.checkArgument(restriction instanceof NullRestrictionImpl, "Unsupported restriction: %s", restriction);
    }
    return entity;
  }

  @Nullable
  public String getProperty() {
    return property;
  }

  public MatchMode getMatchMode() {
    return matchMode;
  }

  public String getValue() {
    return value;
  }

  public List<SearchRestrictionEntity> getRestrictions() {
    return restrictions;
  }
}
