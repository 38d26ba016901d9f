/*
 * Keeps key bytes as an immutable SecretBytes copy and requires a non-null SecretKeyAccess token
 * to create a key from caller bytes or to read the bytes back. createRandom fills a key with
 * random bytes and needs no token, and neither do comparison and length.
 */
package crypto.secret;

import markers.ImmutableType;
import secrets.SecretHolder;

import com.google.crypto.tink.SecretKeyAccess;
import com.google.crypto.tink.subtle.Random;

import java.security.MessageDigest;

@ImmutableType
@SecretHolder
public final class SecretBytesKey {
    private final SecretBytes bytes;

    private SecretBytesKey(SecretBytes bytes) {
        this.bytes = bytes;
    }

    public static SecretBytesKey create(byte[] value, SecretKeyAccess secretKeyAccess) {
        if (secretKeyAccess == null) {
            throw new NullPointerException("SecretKeyAccess required");
        } else {
            // SecretBytes.wrap copies the array, so later changes to value do not reach the key; a
            // null value throws NullPointerException there.
            return new SecretBytesKey(SecretBytes.wrap(value));
        }
    }

    public static SecretBytesKey createRandom(int size) {
        return new SecretBytesKey(SecretBytes.wrap(Random.randBytes(size)));
    }

    /**
     * MessageDigest.isEqual's running time does not depend on where the arrays first differ. Each
     * side is a fresh copy taken with toByteArray.
     */
    public boolean constantTimeEquals(SecretBytesKey other) {
        return MessageDigest.isEqual(this.bytes.toByteArray(), other.bytes.toByteArray());
    }

    public int getLength() {
        return this.bytes.getLength();
    }

    /**
     * Each call returns a new copy, so a caller that edits the result cannot change the stored
     * key.
     */
    public byte[] getBytes(SecretKeyAccess secretKeyAccess) {
        if (secretKeyAccess == null) {
            throw new NullPointerException("SecretKeyAccess required");
        } else {
            return this.bytes.toByteArray();
        }
    }
}
