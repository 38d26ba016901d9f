/*
 * Declares a qualifier directly below Scope; the empty target list means it cannot be written on
 * any program element in source.
 */
package annotations3;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import qualifiers.QualifierTag;
import org.checkerframework.framework.qual.SubtypeOf;

@Documented
@Retention (RetentionPolicy.RUNTIME)
@Target ({})
@SubtypeOf (Scope.class)
@QualifierTag
public @interface Label {
   String value() default "";
}
