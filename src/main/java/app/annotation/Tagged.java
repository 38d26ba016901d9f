/*
 * Declares a documented annotation, kept at runtime, for type uses and type parameters that holds
 * string values.
 */
package app.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE_USE, ElementType.TYPE_PARAMETER})
public @interface Tagged {
    // Only element, so @Tagged("x") is a valid short form.
    String[] value();
}
