// Stand-in for the host's static security base: reads the privileges from the XML resource at getResourcePath().
package org.sonatype.security.realms.tools;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.sonatype.nexus.security.privilege.Privilege;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public abstract class AbstractStaticSecurityResource
    implements StaticSecurityResource
{
  protected abstract String getResourcePath();

  @Override
  public List<Privilege> getPrivileges() {
    try (InputStream in = getClass().getResourceAsStream(getResourcePath())) {
      NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in)
          .getElementsByTagName("privilege");
      List<Privilege> privileges = new ArrayList<>();
      for (int i = 0; i < nodes.getLength(); i++) {
        Element e = (Element) nodes.item(i);
        privileges.add(new Privilege(text(e, "id"), text(e, "name"), text(e, "description"), text(e, "permission")));
      }
      return privileges;
    }
    catch (Exception e) {
      throw new IllegalStateException("Cannot read " + getResourcePath(), e);
    }
  }

  private static String text(final Element element, final String tag) {
    NodeList nodes = element.getElementsByTagName(tag);
    return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent().trim();
  }
}
