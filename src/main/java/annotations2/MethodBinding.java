package annotations2;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Repeatable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import qualifiers.ExpressionValue;
import qualifiers.MethodContract;

@MethodContract
@Repeatable(MethodBinding.MethodBindings.class)
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface MethodBinding {
    @ExpressionValue String value() default "this";

    /**
     * Container the compiler wraps repeated MethodBinding uses in; its retention and target must
     * cover MethodBinding's own.
     */
    @MethodContract
    @Documented
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.METHOD)
    @interface MethodBindings {
        MethodBinding[] value();
    }
}
