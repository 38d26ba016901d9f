/*
 * Declares an element-free annotation for type uses that both Java and Kotlin compilers drop after
 * compiling, so it reaches neither class files nor reflection.
 */
package app.parcel.support;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import kotlin.annotation.AnnotationRetention;
import kotlin.annotation.AnnotationTarget;

@Retention(RetentionPolicy.SOURCE)
@kotlin.annotation.Retention(value = AnnotationRetention.SOURCE)
@Target({ElementType.TYPE_USE})
@kotlin.annotation.Target(allowedTargets = {AnnotationTarget.TYPE})
public @interface SourceTypeUseAnnotation {
}
