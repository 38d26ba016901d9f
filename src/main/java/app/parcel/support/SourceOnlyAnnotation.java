package app.parcel.support;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import meta.RetentionKind;
import meta.RetentionMarker;
import meta.TargetKind;
import meta.TargetMarker;

/**
 * An empty Java target lets this annotate no Java declaration, and the compiler discards it.
 */
@Retention(RetentionPolicy.SOURCE)
@RetentionMarker(value = RetentionKind.SOURCE)
@Target({})
@TargetMarker(allowedTargets = {TargetKind.PROPERTY})
public @interface SourceOnlyAnnotation {
}
