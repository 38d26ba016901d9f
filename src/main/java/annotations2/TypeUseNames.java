package annotations2;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import qualifiers.DefaultLocations;
import qualifiers.HierarchyDefault;
import qualifiers.QualifierLocation;
import qualifiers.SupertypeQualifiers;

/**
 * Runtime retention keeps type-use occurrences readable through AnnotatedType reflection.
 */
@HierarchyDefault
@DefaultLocations({QualifierLocation.EXCEPTION_PARAMETER, QualifierLocation.UPPER_BOUND})
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE_USE, ElementType.TYPE_PARAMETER})
@SupertypeQualifiers(TypeUseMarker.class)
public @interface TypeUseNames {
    // Defaults to an empty array, so a bare use carries no names.
    String[] value() default {};
}
