/*
 * Marks other annotation types with a list of ints and two flags that default to false, and exists
 * only in source.
 */
package com.galsario.braravik;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.SOURCE)
@Target({ElementType.ANNOTATION_TYPE})
public @interface ProductFeature {
    int[] value() default {};
    boolean open() default false;
    boolean flag() default false;
}
