package annotation.typeuse;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import qualifiers.ApplicableLocation;
import qualifiers.DefaultLocations;
import qualifiers.ParentQualifiers;
import qualifiers.UseLocation;

/**
 * The defaults name both explicit upper and lower bounds, while the applicable location lists only
 * LOWER_BOUND. The two lists are set independently.
 */
@ParentQualifiers(TypeUseMarker.class)
@DefaultLocations({UseLocation.EXPLICIT_LOWER_BOUND, UseLocation.EXPLICIT_UPPER_BOUND})
@ApplicableLocation(UseLocation.LOWER_BOUND)
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE_USE, ElementType.TYPE_PARAMETER})
public @interface BoundedTypeMarker {
}
