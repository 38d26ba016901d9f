package ralratix;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import qualifiers.MethodQualifier;

/**
 * Method-only marker, kept at runtime so reflection can read it.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
@MethodQualifier
public @interface MethodFlag {
    // no-op, just a marker
}
