/*
 * Marker annotation with no members, allowed on types, fields, methods and constructors.
 */
package app.annotation2;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target({ElementType.TYPE, ElementType.FIELD, ElementType.METHOD, ElementType.CONSTRUCTOR})
@annotations.ApiMarker
public @interface SupportedTarget {
}
