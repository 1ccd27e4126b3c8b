// Stand-in for the host's form field of its kind: a URL field.
package org.sonatype.nexus.formfields;

public class UrlFormField
    extends FormField
{
  public UrlFormField(final String id, final String label, final String helpText, final boolean required) {
    super(id, label, helpText, required);
  }
}
