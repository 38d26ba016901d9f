package typeuse;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import qualifiers.AllowedLocations;
import qualifiers.DefaultForLocation;
import qualifiers.Supertypes;
import qualifiers.TypeLocation;

// Bottom of the hierarchy: below every other qualifier of it
@Documented
@Retention (RetentionPolicy.RUNTIME)
@Target ({ElementType.TYPE_USE, ElementType.TYPE_PARAMETER})
@Supertypes ({Nested.class, Wildcard.class, Field.class, Unit.class})
@AllowedLocations ({TypeLocation.EXPLICIT_LOWER_BOUND, TypeLocation.EXPLICIT_UPPER_BOUND})
@DefaultForLocation (TypeLocation.LOWER_BOUND)
public @interface Variant {
}
