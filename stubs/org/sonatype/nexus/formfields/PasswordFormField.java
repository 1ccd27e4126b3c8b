// Stand-in for the host's form field of its kind: a password field.
package org.sonatype.nexus.formfields;

public class PasswordFormField
    extends FormField
{
  public PasswordFormField(final String id, final String label, final String helpText, final boolean required) {
    super(id, label, helpText, required);
  }
}
