/*
 * Source-only annotation for Kotlin expressions; its empty Java target list leaves Java no
 * declaration to put it on, and it requires Kotlin 1.8.
 */
package app.meta;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import kotlin.SinceKotlin;
import kotlin.annotation.AnnotationRetention;
import kotlin.annotation.AnnotationTarget;

@Target({})
@kotlin.annotation.Target(allowedTargets = AnnotationTarget.EXPRESSION)
@Retention(RetentionPolicy.SOURCE)
@kotlin.annotation.Retention(AnnotationRetention.SOURCE)
@SinceKotlin(version = "1.8")
public @interface ExpressionOnlyAnnotation {
}
