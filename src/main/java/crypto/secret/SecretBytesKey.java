package crypto.secret;

import markers.ImmutableType;
import secrets.SecretHolder;

import com.google.crypto.tink.P_2;
import com.google.crypto.tink.subtle.H_2;

import java.security.MessageDigest;

@ImmutableType
@SecretHolder
public final class SecretBytesKey {
    private final SecretBytes bytes;

    private SecretBytesKey(SecretBytes bytes) {
        this.bytes = bytes;
    }

    public static SecretBytesKey create(byte[] value, P_2 secretKeyAccess) {
        // The access check runs first; a null value then fails inside SecretBytes.wrap.
        if (secretKeyAccess == null) {
            throw new NullPointerException("SecretKeyAccess required");
        } else {
            return new SecretBytesKey(SecretBytes.wrap(value));
        }
    }

    public static SecretBytesKey createRandom(int size) {
        // Unlike create, this needs no access object.
        return new SecretBytesKey(SecretBytes.wrap(H_2.c(size)));
    }

    public boolean constantTimeEquals(SecretBytesKey other) {
        // Both sides are copied before comparing; MessageDigest.isEqual compares the full
        // contents.
        return MessageDigest.isEqual(this.bytes.toByteArray(), other.bytes.toByteArray());
    }

    /**
     * The length is available without an access object.
     */
    public int getLength() {
        return this.bytes.getLength();
    }

    public byte[] getBytes(P_2 secretKeyAccess) {
        if (secretKeyAccess == null) {
            throw new NullPointerException("SecretKeyAccess required");
        } else {
            return this.bytes.toByteArray();
        }
    }
}
