// Stand-in for the host's validation response: the errors found.
package org.sonatype.configuration.validation;

import java.util.ArrayList;
import java.util.List;

public class ValidationResponse
{
  private final List<ValidationMessage> validationErrors = new ArrayList<>();

  public boolean isValid() {
    return validationErrors.isEmpty();
  }

  @SuppressWarnings("rawtypes")
  public List getValidationErrors() {
    return validationErrors;
  }

  public void addValidationError(final ValidationMessage message) {
    validationErrors.add(message);
  }
}
