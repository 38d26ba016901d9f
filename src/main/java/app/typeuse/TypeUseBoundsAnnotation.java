package app.typeuse;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import u6.F_2;
import u6.G_2;
import u6.I_2;
import u6.e_2;

/**
 * Same targets and retention. Its F_2 entry names TypeUseAnnotation, which in turn names
 * TypeUseQualifierAnnotation.
 */
@Target({ElementType.TYPE_USE, ElementType.TYPE_PARAMETER})
@Retention(RetentionPolicy.RUNTIME)
@Documented
@F_2({TypeUseAnnotation.class})
@G_2({I_2.EXPLICIT_LOWER_BOUND, I_2.EXPLICIT_UPPER_BOUND})
@e_2(I_2.LOWER_BOUND)
public @interface TypeUseBoundsAnnotation {
}
