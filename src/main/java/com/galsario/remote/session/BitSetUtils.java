/*
 * Reads one bit from a BitSet that may be null, returning the caller's default when it is null.
 */
package com.galsario.remote.session;

import androidx.annotation.Nullable;

import java.util.BitSet;

public final class BitSetUtils {
    public static boolean getOrDefault(@Nullable BitSet bitset, int bitIndex, boolean defaultValue) {
        if (bitset == null) {
            return defaultValue;
        }
        return bitset.get(bitIndex);
    }
}
