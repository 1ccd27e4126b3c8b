// Stand-in for the host's URL constraint: a non-empty value must parse as an absolute URL.
package org.sonatype.nexus.validation.constraint;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.net.URI;

import javax.validation.Constraint;
import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;
import javax.validation.Payload;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER})
@Constraint(validatedBy = UrlString.Validator.class)
public @interface UrlString
{
  String message() default "Invalid URL format";

  Class<?>[] groups() default {};

  Class<? extends Payload>[] payload() default {};

  class Validator
      implements ConstraintValidator<UrlString, String>
  {
    @Override
    public boolean isValid(final String value, final ConstraintValidatorContext context) {
      if (value == null || value.isEmpty()) {
        return true;
      }
      try {
        URI uri = new URI(value);
        return uri.isAbsolute() && uri.getHost() != null;
      }
      catch (Exception e) {
        return false;
      }
    }
  }
}
