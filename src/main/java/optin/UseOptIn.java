package optin;

import java.lang.annotation.Annotation;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import kotlin.Deprecated;
import kotlin.ReplaceWith;

import annotationmeta.AnnotationRetentionPolicy;
import annotationmeta.AnnotationTargetKind;
import annotationmeta.RetentionMarker;
import annotationmeta.TargetMarker;

/**
 * Kept in class files but not at runtime. The Java targets cover types, methods, parameters,
 * constructors and locals, and the Kotlin targets add properties, accessors, files and type
 * aliases. It is deprecated in favor of OptIn.
 */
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
@RetentionMarker(AnnotationRetentionPolicy.BINARY)
@TargetMarker(allowedTargets = {AnnotationTargetKind.CLASS, AnnotationTargetKind.PROPERTY,
    AnnotationTargetKind.LOCAL_VARIABLE, AnnotationTargetKind.VALUE_PARAMETER, AnnotationTargetKind.CONSTRUCTOR,
    AnnotationTargetKind.FUNCTION, AnnotationTargetKind.PROPERTY_GETTER, AnnotationTargetKind.PROPERTY_SETTER,
    AnnotationTargetKind.FILE, AnnotationTargetKind.TYPEALIAS})
public @interface UseOptIn {
    // The opt-in marker annotation classes that the annotated element accepts.
    Class<? extends Annotation>[] markerClass();
}
