/*
 * Answers bit queries by parsing a hex string, fixed at construction, into a BitSet on every
 * query; a string the parser turns into null reads as all bits clear. The BIT constants name
 * indexes 0 to 19 for isSet. The FLAG fields hold the matching single-bit masks.
 */
package com.galsario.remote;

import com.galsario.remote.utils.BitSetUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.BitSet;

import androidx.annotation.Nullable;

/**
 * Checker for converting a string to boolean flag.
 * The string value would be parsed as a bit set
 */
public class KeyedFlagSet implements FlagChecker {

    @Retention(RetentionPolicy.SOURCE)
    @interface FlagDef {
    }

    final private String key;

    public KeyedFlagSet(@Nullable String key) {
        this.key = key;
    }

    /**
     * Same rule as in KeyedBitIndexSet: a null BitSet gives false, and an index beyond the parsed
     * bits reads false.
     */
    static boolean hasBit(final @Nullable String hex, int bitIndex) {
        final BitSet bitSet = BitSetUtils.parseHexToBitSet(hex);
        if (bitSet != null) {
            return bitSet.get(bitIndex);
        } else {
            return false;
        }
    }

    /**
     * These are bit positions passed to isSet, not masks.
     */
    public static final int BIT_0 = 0;
    public static final int BIT_1 = 1;
    public static final int BIT_2 = 2;
    public static final int BIT_3 = 3;
    public static final int BIT_4 = 4;
    public static final int BIT_5 = 5;
    public static final int BIT_6 = 6;
    public static final int BIT_7 = 7;
    public static final int BIT_8 = 8;
    public static final int BIT_9 = 9;
    public static final int BIT_10 = 10;
    public static final int BIT_11 = 11;
    public static final int BIT_12 = 12;
    public static final int BIT_13 = 13;
    public static final int BIT_14 = 14;
    public static final int BIT_15 = 15;
    public static final int BIT_16 = 16;
    public static final int BIT_17 = 17;
    public static final int BIT_18 = 18;
    public static final int BIT_19 = 19;

    /**
     * Each field's value equals its name. FLAG_16 is 1 << 4 = 16, the mask for position BIT_4.
     * They are per-instance int fields, not static constants, so they are only reached through an
     * instance.
     */
    int FLAG_1 = 0x1 << 0;
    int FLAG_2 = 0x1 << 1;
    int FLAG_4 = 0x1 << 2;
    int FLAG_8 = 0x1 << 3;
    int FLAG_16 = 0x1 << 4;
    int FLAG_32 = 0x1 << 5;
    int FLAG_64 = 0x1 << 6;
    int FLAG_128 = 0x1 << 7;
    int FLAG_256 = 0x1 << 8;
    int FLAG_512 = 0x1 << 9;
    int FLAG_1024 = 0x1 << 10;
    int FLAG_4096 = 0x1 << 12;
    int FLAG_8192 = 0x1 << 13;
    int FLAG_16384 = 0x1 << 14;
    int FLAG_32768 = 0x1 << 15;
    int FLAG_65536 = 0x1 << 16;
    int FLAG_131072 = 0x1 << 17;

    /**
     * Reparses the stored key for each query. Checking several bits on the same instance repeats
     * the parse each time.
     */
    @Override
    public boolean isSet(int bitIndex) {
        return hasBit(key, bitIndex);
    }
}
