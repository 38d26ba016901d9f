/*
 * Declares an injection qualifier applicable to parameters, methods and fields.
 */
package buildinfo;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

import javax.inject.Qualifier;

@Target ({ElementType.PARAMETER, ElementType.METHOD, ElementType.FIELD})
@Qualifier
public @interface Sensitive {
}
