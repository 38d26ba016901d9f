/*
 * Annotation with two boolean switches that are false unless set. It is recorded in class files,
 * appears in generated javadoc, and is applied to its own declaration.
 */
package annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.CLASS)
@Target({ElementType.TYPE, ElementType.METHOD})
@PlatformCompatible
public @interface PlatformCompatible {
    boolean emulated() default false;

    boolean serializable() default false;
}
