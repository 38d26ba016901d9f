/*
 * Declares a qualifier directly below Scope, kept at runtime, carrying an int value that is zero
 * when the annotation omits it.
 */
package annotations3;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.checkerframework.framework.qual.SubtypeOf;

@Documented
@Retention (RetentionPolicy.RUNTIME)
@Target ({ElementType.TYPE_USE, ElementType.TYPE_PARAMETER})
@SubtypeOf (Scope.class)
public @interface Priority {
   int value() default 0;
}
