/*
 * Declares a qualifier below ValueTypeMarker that the checker applies by default to int, long,
 * float, double and boolean types. Runtime retention keeps it readable by reflection.
 */
package annotation.typeuse;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.checkerframework.framework.qual.DefaultFor;
import org.checkerframework.framework.qual.SubtypeOf;
import org.checkerframework.framework.qual.TypeKind;

/**
 * byte, short and char are not listed among these type kinds, so those primitives are not
 * defaulted by this rule.
 */
@SubtypeOf(ValueTypeMarker.class)
@DefaultFor(typeKinds = {TypeKind.INT, TypeKind.LONG, TypeKind.FLOAT, TypeKind.DOUBLE, TypeKind.BOOLEAN})
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE_USE, ElementType.TYPE_PARAMETER})
public @interface PrimitiveTypeMarker {
}
