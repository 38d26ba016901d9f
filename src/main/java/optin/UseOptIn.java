/*
 * Declares a deprecated annotation, kept in class files but not at runtime, that records which
 * marker annotation types a declaration opts into. Kotlin targets are listed separately, which
 * lets Kotlin place it on files, properties, accessors and type aliases as well.
 */
package optin;

import java.lang.annotation.Annotation;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import kotlin.Deprecated;
import kotlin.ReplaceWith;

import kotlin.annotation.AnnotationRetention;
import kotlin.annotation.AnnotationTarget;

@Retention(RetentionPolicy.CLASS)
@Target({ElementType.TYPE, ElementType.METHOD, ElementType.PARAMETER, ElementType.CONSTRUCTOR,
    ElementType.LOCAL_VARIABLE})
@Deprecated(
    message = "This annotation has been replaced by `@OptIn`",
    replaceWith = @ReplaceWith(
        expression = "OptIn",
        imports = {"androidx.annotation.OptIn"}
    )
)
@kotlin.annotation.Retention(AnnotationRetention.BINARY)
@kotlin.annotation.Target(allowedTargets = {AnnotationTarget.CLASS, AnnotationTarget.PROPERTY,
    AnnotationTarget.LOCAL_VARIABLE, AnnotationTarget.VALUE_PARAMETER, AnnotationTarget.CONSTRUCTOR,
    AnnotationTarget.FUNCTION, AnnotationTarget.PROPERTY_GETTER, AnnotationTarget.PROPERTY_SETTER,
    AnnotationTarget.FILE, AnnotationTarget.TYPEALIAS})
public @interface UseOptIn {
    // Required with no default, so every use must list the marker types, though an empty array
    // still compiles.
    Class<? extends Annotation>[] markerClass();
}
