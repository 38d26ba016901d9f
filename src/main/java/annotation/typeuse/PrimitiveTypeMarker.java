package annotation.typeuse;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import qualifiers.ForTypeKinds;
import qualifiers.ParentQualifiers;
import qualifiers.TypeCategory;

/**
 * Parent is ValueTypeMarker, not PlainTypeMarker, so it belongs to the second hierarchy. It is
 * limited to the five listed type kinds.
 */
@ParentQualifiers(ValueTypeMarker.class)
@ForTypeKinds({TypeCategory.INT, TypeCategory.LONG, TypeCategory.FLOAT, TypeCategory.DOUBLE, TypeCategory.BOOLEAN})
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE_USE, ElementType.TYPE_PARAMETER})
public @interface PrimitiveTypeMarker {
}
