package optin;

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
 * Kept in class files but not at runtime. It may only annotate annotation types and is deprecated
 * in favor of RequiresOptIn.
 */
@Retention(RetentionPolicy.CLASS)
@Target({ElementType.ANNOTATION_TYPE})
@Deprecated(
    message = "This annotation has been replaced by `@RequiresOptIn`",
    replaceWith = @ReplaceWith(
        expression = "RequiresOptIn",
        imports = {"androidx.annotation.RequiresOptIn"}
    )
)
@RetentionMarker(AnnotationRetentionPolicy.BINARY)
@TargetMarker(allowedTargets = AnnotationTargetKind.ANNOTATION_CLASS)
public @interface OptInRequirement {
    // Uses default to ERROR unless a level is given.
    OptInLevel level() default OptInLevel.ERROR;

    enum OptInLevel {
        WARNING,
        ERROR
    }
}
