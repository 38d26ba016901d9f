package app.meta;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import kotlin.SinceKotlin;

/**
 * Kept at runtime on methods. Kotlin use is a compile error whose message names the -Xjvm-default
 * modes to use instead.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
@r4.f_2(allowedTargets = {r4.b_2.FUNCTION, r4.b_2.PROPERTY})
@SinceKotlin(version = "1.2")
@kotlin.Deprecated(level = kotlin.DeprecationLevel.ERROR, message = "Switch to new -Xjvm-default modes: `all` or `all-compatibility`")
public @interface JvmDefaultSwitch {
}
