// Stand-in for the older API's capability descriptor base: a type's name, form fields, validator and about text, the
// text being a template shipped beside the descriptor's class.
package org.sonatype.nexus.capability.support;

import com.google.common.io.Resources;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.inject.Inject;

import org.sonatype.nexus.formfields.FormField;
import org.sonatype.nexus.plugins.capabilities.CapabilityType;
import org.sonatype.nexus.plugins.capabilities.Validator;

public abstract class CapabilityDescriptorSupport
{
  @Inject
  private Validators validators;

  public abstract CapabilityType type();

  public abstract String name();

  public abstract List<FormField> formFields();

  /**
   * Refuses nothing unless the descriptor gives a validator.
   */
  public Validator validator() {
    return (id, properties) -> {
    };
  }

  protected Validators validators() {
    return validators;
  }

  protected abstract String renderAbout() throws Exception;

  /**
   * The template of the given name from the class path, in the descriptor class's package.
   */
  protected String render(final String templateName) throws IOException {
    return Resources.toString(Resources.getResource(getClass(), templateName), StandardCharsets.UTF_8);
  }
}
