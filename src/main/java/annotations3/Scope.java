package annotations3;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import qualifiers.AllowedLocations;
import qualifiers.DefaultInHierarchy;
import qualifiers.QualifierTag;
import qualifiers.Supertypes;
import qualifiers.TypeLocation;

// Top of the hierarchy and its default qualifier
@Documented
@Retention (RetentionPolicy.RUNTIME)
@Target ({ElementType.TYPE_USE, ElementType.TYPE_PARAMETER})
@Supertypes ({})
@AllowedLocations ({TypeLocation.EXPLICIT_LOWER_BOUND, TypeLocation.EXPLICIT_UPPER_BOUND})
@DefaultInHierarchy
@QualifierTag
public @interface Scope {
}
