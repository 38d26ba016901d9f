/*
 * Static helpers for equality and hashing that delegate to java.util.Objects and java.util.Arrays,
 * so callers can compare or hash values that may be null or may be arrays without writing those
 * checks themselves.
 */
package com.galsario.remote.utils;

import androidx.annotation.Nullable;

import java.util.Arrays;
import java.util.Objects;

public final class ObjectsExt {

    private ObjectsExt() {
        // Throwing rather than leaving an empty body stops instances being made even through
        // reflection.
        throw new AssertionError("No ObjectsX instances for you!");
    }

    public static boolean deepEquals(Object a, Object b) {
        // Both null gives true; arrays are compared element by element, recursing into nested
        // arrays, and any other value falls back to a.equals(b).
        return Objects.deepEquals(a, b);
    }

    private static boolean deepEqualsArray(Object a, Object b) {
        Class<?> c = a.getClass().getComponentType();
        if (c != b.getClass().getComponentType())
            return false;

        if (a instanceof Object[])
            return Arrays.deepEquals((Object[]) a, (Object[]) b);
        else if (c == byte.class)
            return Arrays.equals((byte[]) a, (byte[]) b);
        else if (c == short.class)
            return Arrays.equals((short[]) a, (short[]) b);
        else if (c == int.class)
            return Arrays.equals((int[]) a, (int[]) b);
        else if (c == long.class)
            return Arrays.equals((long[]) a, (long[]) b);
        else if (c == char.class)
            return Arrays.equals((char[]) a, (char[]) b);
        else if (c == float.class)
            return Arrays.equals((float[]) a, (float[]) b);
        else if (c == double.class)
            return Arrays.equals((double[]) a, (double[]) b);
        else if (c == boolean.class)
            return Arrays.equals((boolean[]) a, (boolean[]) b);
        else
            return a.equals(b);
    }

    public static boolean nullSafeEquals(Object a, Object b) {
        return Objects.equals(a, b);
    }

    public static boolean equalsIgnoreCaseNullSafe(@Nullable String a, @Nullable String b) {
        // The reference check covers both being null; after it a non-null a decides, and
        // equalsIgnoreCase returns false for a null b, so "Abc" and "aBC" match but "Abc" and null
        // do not.
        return (a == b) || (a != null && a.equalsIgnoreCase(b));
    }

    public static int deepHashCodeOf(Object... a) {
        // The varargs become one Object[], so deepHashCodeOf(x, y) hashes the pair by content,
        // nested arrays included.
        return Arrays.deepHashCode(a);
    }

    public static int nullSafeHashCode(Object obj) {
        // Null hashes to 0, the same value Objects.hashCode gives.
        return (obj != null) ? obj.hashCode() : 0;
    }
}
