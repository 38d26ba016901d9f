/*
 * Declares the top qualifier of a Checker Framework hierarchy: SubtypeOf with no entries gives it
 * no supertypes, and it is the default wherever no other qualifier applies.
 */
package ralratix;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.checkerframework.framework.qual.DefaultQualifierInHierarchy;
import org.checkerframework.framework.qual.SubtypeOf;
import qualifiers.TopQualifier;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE_USE, ElementType.TYPE_PARAMETER})
@SubtypeOf({})
@TopQualifier
@DefaultQualifierInHierarchy
public @interface EmptyTypeMarker {
}
