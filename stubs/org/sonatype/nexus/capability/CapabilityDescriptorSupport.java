// Stand-in for the host's capability descriptor base: a type's name, form fields, configuration and about text, the
// text being a template shipped beside the descriptor's class.
package org.sonatype.nexus.capability;

import com.google.common.io.Resources;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.sonatype.nexus.formfields.FormField;

public abstract class CapabilityDescriptorSupport<C>
{
  public abstract CapabilityType type();

  public abstract String name();

  public abstract List<FormField> formFields();

  protected abstract C createConfig(Map<String, String> properties);

  protected abstract String renderAbout() throws Exception;

  /**
   * The template of the given name from the class path, in the descriptor class's package.
   */
  protected String render(final String templateName) throws IOException {
    return Resources.toString(Resources.getResource(getClass(), templateName), StandardCharsets.UTF_8);
  }
}
