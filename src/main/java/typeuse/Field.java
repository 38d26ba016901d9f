/*
 * Declares a qualifier below Element2 and Key2, both of which lie under Letter; Variant, the
 * hierarchy's bottom, lists it as a supertype.
 */
package typeuse;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.checkerframework.framework.qual.SubtypeOf;

@Documented
@Retention (RetentionPolicy.RUNTIME)
@Target ({ElementType.TYPE_USE, ElementType.TYPE_PARAMETER})
@SubtypeOf ({Element2.class, Key2.class})
public @interface Field {
}
