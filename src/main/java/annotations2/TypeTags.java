/*
 * Declares a runtime-retained class annotation that carries string tags, empty by default.
 * @Inherited lets reflection on a subclass find its superclass's tags.
 */
package annotations2;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@Inherited
public @interface TypeTags {
    String[] value() default {};
}
