package app.meta;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import kotlin.SinceKotlin;

/**
 * Source retention on types; dropped at compile time and invisible to reflection.
 */
@Retention(RetentionPolicy.SOURCE)
@Target(ElementType.TYPE)
@r4.f_2(allowedTargets = r4.b_2.CLASS)
@r4.e_2(r4.a_2.SOURCE)
@SinceKotlin(version = "1.4")
public @interface SourceOnlyAnnotation {
}
