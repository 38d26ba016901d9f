/*
 * Declares a deprecated meta-annotation, kept in class files but not at runtime, that marks
 * annotation types as needing opt-in. Java and Kotlin retention and targets are both set, so each
 * compiler applies the same limits.
 */
package optin;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import kotlin.Deprecated;
import kotlin.ReplaceWith;

import kotlin.annotation.AnnotationRetention;
import kotlin.annotation.AnnotationTarget;

@Retention(RetentionPolicy.CLASS)
@Target({ElementType.ANNOTATION_TYPE})
@Deprecated(
    message = "This annotation has been replaced by `@RequiresOptIn`",
    replaceWith = @ReplaceWith(
        expression = "RequiresOptIn",
        imports = {"androidx.annotation.RequiresOptIn"}
    )
)
@kotlin.annotation.Retention(AnnotationRetention.BINARY)
@kotlin.annotation.Target(allowedTargets = AnnotationTarget.ANNOTATION_CLASS)
public @interface OptInRequirement {
    // Severity for uses that skip the opt-in; annotations that omit it get ERROR.
    OptInLevel level() default OptInLevel.ERROR;

    enum OptInLevel {
        WARNING,
        ERROR
    }
}
