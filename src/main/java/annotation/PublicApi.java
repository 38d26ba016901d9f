/*
 * Marker annotation for types, methods and constructors that has no members. With class retention
 * it is kept in compiled classes but cannot be read by reflection at run time.
 */
package annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marker annotation for types, methods and constructors.
 */
@Target({
        // The Kotlin targets below match these three Java targets one for one.
        ElementType.TYPE,
        ElementType.METHOD,
        ElementType.CONSTRUCTOR,
})
@Retention(RetentionPolicy.CLASS)
@Documented
@kotlin.annotation.Retention(kotlin.annotation.AnnotationRetention.BINARY)
@kotlin.annotation.Target(allowedTargets = {
        kotlin.annotation.AnnotationTarget.CONSTRUCTOR,
        kotlin.annotation.AnnotationTarget.CLASS,
        kotlin.annotation.AnnotationTarget.FUNCTION,
})
public @interface PublicApi {
}
