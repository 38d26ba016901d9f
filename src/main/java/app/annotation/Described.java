/*
 * Declares a documented annotation, kept at runtime, for type uses and type parameters that
 * carries an array of strings.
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
public @interface Described {
    // Only element, so uses may write @Described("a") or @Described({"a", "b"}).
    String[] value();
}
