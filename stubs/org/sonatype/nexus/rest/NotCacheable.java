// Stand-in for the host's REST annotation: the answer of the marked method is not to be cached.
package org.sonatype.nexus.rest;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface NotCacheable
{
}
