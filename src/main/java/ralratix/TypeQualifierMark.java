/*
 * Declares the polymorphic qualifier for the EmptyTypeMarker hierarchy: at each method call, all
 * its occurrences resolve to one concrete qualifier taken from the arguments.
 */
package ralratix;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.checkerframework.framework.qual.PolymorphicQualifier;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE_USE, ElementType.TYPE_PARAMETER})
@PolymorphicQualifier(EmptyTypeMarker.class)
public @interface TypeQualifierMark {

}
