package app.typeuse;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import u6.F_2;
import u6.h_2;

/**
 * End of the F_2 chain: its list is empty, and only this annotation carries h_2.
 */
@Target({ElementType.TYPE_USE, ElementType.TYPE_PARAMETER})
@Retention(RetentionPolicy.RUNTIME)
@Documented
@F_2({})
@h_2
public @interface TypeUseQualifierAnnotation {
}
