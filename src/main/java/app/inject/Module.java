/*
 * Runtime-retained type annotation listing included classes and subcomponents, each defaulting to
 * an empty array.
 */
package app.inject;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface Module {
  Class<?>[] includes() default {};
  Class<?>[] subcomponents() default {};
}
