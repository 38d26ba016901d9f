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
 * Applies to type uses; kept in the class file but not visible through reflection at runtime.
 */
@Retention(RetentionPolicy.CLASS)
@RetentionMarker(value = RetentionKind.BINARY)
@Target({ElementType.TYPE_USE})
@TargetMarker(allowedTargets = {TargetKind.TYPE})
public @interface BinaryTypeUseAnnotation {
}
