/*
 * Declares a qualifier below Span and Element2, so it sits under both the Array and Letter paths;
 * Variant, the bottom, lists it directly.
 */
package typeuse;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.checkerframework.framework.qual.SubtypeOf;

@Documented
@Retention (RetentionPolicy.RUNTIME)
@Target ({ElementType.TYPE_USE, ElementType.TYPE_PARAMETER})
@SubtypeOf ({Span.class, Element2.class})
public @interface Wildcard {
}
