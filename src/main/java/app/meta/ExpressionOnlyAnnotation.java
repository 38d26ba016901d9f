package app.meta;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import kotlin.SinceKotlin;

/**
 * The empty Java target allows no Java declaration. It is discarded after compiling.
 */
@Target({})
@r4.f_2(allowedTargets = r4.b_2.EXPRESSION)
@Retention(RetentionPolicy.SOURCE)
@r4.e_2(r4.a_2.SOURCE)
@SinceKotlin(version = "1.8")
public @interface ExpressionOnlyAnnotation {
}
