/*
 * Declares a qualifier below Qualifier, Generic and Higher; through Higher it is also below
 * Letter, and Field and Wildcard extend it.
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
@SubtypeOf ({Qualifier.class, Generic.class, Higher.class})
public @interface Element2 {
}
