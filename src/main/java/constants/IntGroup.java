/*
 * Meta-annotation for sets of int values with two flags that default to false. It targets
 * annotation types only and is not kept after compiling.
 */
package constants;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.SOURCE)
@Target({ElementType.ANNOTATION_TYPE})
public @interface IntGroup {
    int[] value() default {};
    boolean open() default false;
    boolean flag() default false;
}
