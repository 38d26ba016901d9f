package ralratix;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import qualifiers.DefaultFor;
import qualifiers.ForLiterals;
import qualifiers.LiteralKind;
import qualifiers.SubtypeOf;
import qualifiers.TypeKind;

/**
 * Qualifier for primitive and String types.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE_USE, ElementType.TYPE_PARAMETER})
@DefaultFor(typeKinds = {TypeKind.BOOLEAN, TypeKind.BYTE, TypeKind.CHAR, TypeKind.DOUBLE, TypeKind.FLOAT, TypeKind.INT, TypeKind.LONG, TypeKind.SHORT})
@ForLiterals({LiteralKind.PRIMITIVE, LiteralKind.STRING})
@SubtypeOf(EmptyTypeMarker.class)
public @interface TypeConstraint {

}
