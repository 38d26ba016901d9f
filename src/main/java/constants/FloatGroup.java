/*
 * Meta-annotation holding float values and two flags, which default to empty and false. It applies
 * only to annotation types and is dropped after compiling.
 */
package constants;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.SOURCE)
@Target({ElementType.ANNOTATION_TYPE})
public @interface FloatGroup {
    float[] value() default {};
    boolean open() default false;
    boolean flag() default false;
}
