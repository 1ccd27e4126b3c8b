// Stand-in for the host's invalid-configuration error, carrying its validation response (unchecked here).
package org.sonatype.configuration.validation;

public class InvalidConfigurationException
    extends RuntimeException
{
  private final ValidationResponse validationResponse;

  public InvalidConfigurationException(final String message, final Throwable cause) {
    super(message, cause);
    this.validationResponse = null;
  }

  public InvalidConfigurationException(final ValidationResponse validationResponse) {
    super("Invalid configuration: " + validationResponse.getValidationErrors());
    this.validationResponse = validationResponse;
  }

  public ValidationResponse getValidationResponse() {
    return validationResponse;
  }
}
