/*
 * Static helpers that read and change one bit in a BitSet that may be null: a read of a null set
 * returns the given default, and a write to a null set does nothing.
 */
package com.galsario.remote.clipboard;

import androidx.annotation.Nullable;

import java.util.BitSet;

public final class BitSetFlags {
    public static boolean getBitOrDefault(@Nullable BitSet bitFlags, int offset, boolean defVal) {
        return bitFlags == null ? defVal : bitFlags.get(offset);
    }

    public static boolean setBitIfChanged(@Nullable BitSet bitFlags, int offset, boolean newVal) {
        if (bitFlags == null) {
            return false;
        }
        // Returns true only when the bit really flips. A null set or an unchanged value returns
        // false, so callers can use the result to tell whether anything changed.
        if (newVal == getBitOrDefault(bitFlags, offset, false)) {
            return false;
        }
        bitFlags.set(offset, newVal);
        return true;
    }
}
