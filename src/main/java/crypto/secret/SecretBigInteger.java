package crypto.secret;

import markers.ImmutableType;
import secrets.SecretHolder;

import com.google.crypto.tink.SecretKeyAccess;

import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * Provides a wrapper around a BigInteger that can hide it from toString calls and
 * can perform a constant time equals.
 */
@ImmutableType
@SecretHolder
public final class SecretBigInteger {

    /** The secret value as a BigInteger. */
    private final BigInteger value;

    private SecretBigInteger(BigInteger value) {
        this.value = value;
    }

    /** Creates a new SecretBigInteger with the specified value. */
    public static SecretBigInteger create(BigInteger value, SecretKeyAccess secretKeyAccess) {
        // Only the access object is checked. A null value is stored and fails later in
        // constantTimeEquals.
        if (secretKeyAccess == null) {
            throw new NullPointerException("SecretKeyAccess required");
        }

        return new SecretBigInteger(value);
    }

    /** Provides a constant time equality (based on the result not the execution). */
    public boolean constantTimeEquals(SecretBigInteger other) {
        // toByteArray gives the minimal two's-complement form, so equal values give identical
        // arrays. A null other throws.
        return MessageDigest.isEqual(value.toByteArray(), other.value.toByteArray());
    }

    /** Returns the value and restricts access by providing a SecretKeyAccess. */
    public BigInteger getValue(SecretKeyAccess secretKeyAccess) {
        if (secretKeyAccess == null) {
            throw new NullPointerException("SecretKeyAccess required");
        }

        // BigInteger is immutable, so returning the held reference lets no caller change it.
        return value;
    }
}
