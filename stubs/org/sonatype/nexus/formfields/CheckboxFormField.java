// Stand-in for the host's form field of its kind: a check box.
package org.sonatype.nexus.formfields;

public class CheckboxFormField
    extends FormField
{
  public CheckboxFormField(final String id, final String label, final String helpText, final boolean required) {
    super(id, label, helpText, required);
  }
}
