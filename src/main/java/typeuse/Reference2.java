/*
 * Declares a qualifier below Key2, Dimension and Span, three supertypes that reach Root by
 * different routes; Nested extends it.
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
@SubtypeOf ({Key2.class, Dimension.class, Span.class})
public @interface Reference2 {
}
