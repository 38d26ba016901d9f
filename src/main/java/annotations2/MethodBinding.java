/*
 * Declares a repeatable, runtime-retained method annotation. When it is written more than once on
 * a method, the uses are gathered into the nested MethodBindings container. The Checker
 * Framework's @InheritedAnnotation marks both annotations as carried over to overriding methods.
 */
package annotations2;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Repeatable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.checkerframework.framework.qual.JavaExpression;
import org.checkerframework.framework.qual.InheritedAnnotation;

@InheritedAnnotation
@Repeatable(MethodBinding.MethodBindings.class)
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface MethodBinding {
    /**
     * The Checker Framework reads this string as a Java expression, and it defaults to the
     * receiver, "this".
     */
    @JavaExpression String value() default "this";

    @InheritedAnnotation
    @Documented
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.METHOD)
    @interface MethodBindings {
        MethodBinding[] value();
    }
}
