package secrets;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * Marks a type that holds secret key material and hands it out only against a SecretKeyAccess
 * (crypto/secret).
 */
@Target(ElementType.TYPE)
public @interface SecretHolder {}
