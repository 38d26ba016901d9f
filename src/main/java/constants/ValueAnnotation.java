/*
 * Meta-annotation listing allowed strings plus an open flag, which default to empty and false. It
 * is usable only on annotation types and is discarded after compiling.
 */
package constants;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.SOURCE)
@Target({ElementType.ANNOTATION_TYPE})
public @interface ValueAnnotation {
    String[] value() default {};
    boolean open() default false;
}
