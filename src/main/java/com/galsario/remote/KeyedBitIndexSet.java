/*
 * Answers bit queries by parsing a hex string, fixed at construction, into a BitSet on every call.
 * A string the parser turns into null reads as all bits clear.
 */
package com.galsario.remote;

import com.galsario.remote.utils.BitSetUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.BitSet;

import androidx.annotation.Nullable;

/**
 * Checker for reading a string value, parsed as a bit set, to boolean flag
 */
public class KeyedBitIndexSet implements FlagChecker {

    @Retention(RetentionPolicy.SOURCE)
    @interface FlagDef {
    }

    final private String key;

    public KeyedBitIndexSet(@Nullable String key) {
        this.key = key;
    }

    /**
     * Parses again on each query. A null BitSet gives false for every index, and an index past the
     * parsed bits also reads false, as BitSet.get returns false there.
     */
    static boolean hasBit(final @Nullable String hex, int bitIndex) {
        final BitSet bitSet = BitSetUtils.parseHexToBitSet(hex);
        if (bitSet != null) {
            return bitSet.get(bitIndex);
        } else {
            return false;
        }
    }

    public static final int BIT_0 = 0;
    public static final int BIT_1 = 1;
    public static final int BIT_2 = 2;

    @Override
    public boolean isSet(int bitIndex) {
        return hasBit(key, bitIndex);
    }
}
