// Stand-in for the host's form field: one field of a capability's form (id, label, help text, required).
package org.sonatype.nexus.formfields;

import javax.annotation.Nullable;

public abstract class FormField
{
  private final String id;

  private final String label;

  private final String helpText;

  private final boolean required;

  protected FormField(final String id, final String label, @Nullable final String helpText, final boolean required) {
    this.id = id;
    this.label = label;
    this.helpText = helpText;
    this.required = required;
  }

  public String getId() {
    return id;
  }

  public String getLabel() {
    return label;
  }

  @Nullable
  public String getHelpText() {
    return helpText;
  }

  public boolean isRequired() {
    return required;
  }
}
