// Stand-in for the host's goodies i18n MessageBundle: the marker of a message interface and its default text.
package org.sonatype.goodies.i18n;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

public interface MessageBundle
{
  @Retention(RetentionPolicy.RUNTIME)
  @Target(ElementType.METHOD)
  @interface DefaultMessage
  {
    String value();
  }
}
