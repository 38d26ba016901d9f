/*
 * Runtime-retained annotation for methods, or for Kotlin functions and properties, deprecated at
 * error level so Kotlin code using it fails to compile, with a message naming the replacement
 * -Xjvm-default modes.
 */
package app.meta;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import kotlin.SinceKotlin;
import kotlin.annotation.AnnotationTarget;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
@kotlin.annotation.Target(allowedTargets = {AnnotationTarget.FUNCTION, AnnotationTarget.PROPERTY})
@SinceKotlin(version = "1.2")
@kotlin.Deprecated(level = kotlin.DeprecationLevel.ERROR, message = "Switch to new -Xjvm-default modes: `all` or `all-compatibility`")
public @interface JvmDefaultSwitch {
}
