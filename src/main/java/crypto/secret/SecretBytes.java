package crypto.secret;

import markers.ImmutableType;

import com.google.crypto.tink.subtle.Hex;

import java.util.Arrays;

/**
 * Provides a wrapper around a byte array.
 *
 * Note that the data is made immutable when wrapped in a SecretBytes instance, and
 * any array passed to the create methods are copied.
 */
@ImmutableType
public final class SecretBytes {

    /** The wrapped bytes. */
    private final byte[] data;

    /**
     * Creates a new SecretBytes which wraps a copy of the provided bytes.
     */
    public static SecretBytes wrap(final byte[] data) {
        if (data == null) {
            throw new NullPointerException("data must be non-null");
        }
        // Wraps a copy of the whole array.
        return wrap(data, 0, data.length);
    }

    /**
     * Creates a new SecretBytes which wraps a copy of the provided bytes.
     */
    public static SecretBytes wrap(final byte[] data, final int start, final int len) {
        if (data == null) {
            throw new NullPointerException("data must be non-null");
        }
        return new SecretBytes(data, start, len);
    }

    private SecretBytes(final byte[] buf, final int start, final int len) {
        // A negative len fails here with NegativeArraySizeException before any copy. A range past
        // the end of buf then fails in arraycopy.
        this.data = new byte[len];
        // Copying detaches the instance, so later writes to the caller's array do not show here.
        System.arraycopy(buf, start, this.data, 0, len);
    }

    public int getLength() {
        return data.length;
    }

    /**
     * Returns a copy of the wrapped bytes.
     */
    public byte[] toByteArray() {
        // A fresh copy on every call keeps callers from changing the wrapped bytes.
        byte[] bytes = new byte[data.length];
        System.arraycopy(data, 0, bytes, 0, data.length);
        return bytes;
    }

    /** Compares the wrapped bytes, not the SecretBytes instances. */
    @Override
    public boolean equals(Object other) {
        if (!(other instanceof SecretBytes)) {
            return false;
        }

        // Equal contents compare equal; null or any other type gives false.
        return Arrays.equals(((SecretBytes) other).data, data);
    }

    /** Returns a hash of the wrapped data. */
    @Override
    public int hashCode() {
        // Hashes the contents so it agrees with equals.
        return Arrays.hashCode(data);
    }

    /** Returns the wrapped data in hexadecimal format. */
    @Override
    public String toString() {
        return "Bytes(" + Hex.encode(data) + ")";
    }
}
