/*
 * Declares a source-only annotation whose empty Java target bars direct use on Java declarations,
 * while Kotlin may place it on properties.
 */
package app.parcel.support;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import kotlin.annotation.AnnotationRetention;
import kotlin.annotation.AnnotationTarget;

@Retention(RetentionPolicy.SOURCE)
@kotlin.annotation.Retention(value = AnnotationRetention.SOURCE)
@Target({})
@kotlin.annotation.Target(allowedTargets = {AnnotationTarget.PROPERTY})
public @interface SourceOnlyAnnotation {
}
