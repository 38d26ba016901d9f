/*
 * Marker annotation recorded in class files but not readable by reflection at runtime. It can be
 * placed on types, methods, constructors and fields.
 */
package annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target({ElementType.TYPE, ElementType.METHOD, ElementType.CONSTRUCTOR, ElementType.FIELD})
@PlatformCompatible
public @interface ApiMarker {}
