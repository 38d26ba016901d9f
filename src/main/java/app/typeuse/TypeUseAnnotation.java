package app.typeuse;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import u6.F_2;

/**
 * Runtime-visible on type uses and type parameters. Its F_2 entry names
 * TypeUseQualifierAnnotation.
 */
@Target({ElementType.TYPE_USE, ElementType.TYPE_PARAMETER})
@Retention(RetentionPolicy.RUNTIME)
@Documented
@F_2({TypeUseQualifierAnnotation.class})
public @interface TypeUseAnnotation {
}
