package markers;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * Marks a type whose instances don't change after construction (crypto/secret, keyset/key).
 */
@Target(ElementType.TYPE)
public @interface ImmutableType {}
