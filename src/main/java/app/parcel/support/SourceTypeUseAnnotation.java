package app.parcel.support;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import meta.RetentionKind;
import meta.RetentionMarker;
import meta.TargetKind;
import meta.TargetMarker;

/**
 * Applies to type uses and is discarded by the compiler, so nothing survives into the class file.
 */
@Retention(RetentionPolicy.SOURCE)
@RetentionMarker(value = RetentionKind.SOURCE)
@Target({ElementType.TYPE_USE})
@TargetMarker(allowedTargets = {TargetKind.TYPE})
public @interface SourceTypeUseAnnotation {
}
