// Stand-in for the host's form field of its kind: a text field.
package org.sonatype.nexus.formfields;

public class StringTextFormField
    extends FormField
{
  public StringTextFormField(final String id, final String label, final String helpText, final boolean required) {
    super(id, label, helpText, required);
  }
}
