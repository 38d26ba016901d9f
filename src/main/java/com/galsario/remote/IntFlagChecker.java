/*
 * Answers bit queries against an int fixed at construction, and gives names to the bit indexes
 * callers pass in.
 */
package com.galsario.remote;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Checker for reading an int value to boolean flag
 */
public class IntFlagChecker implements FlagChecker {
    @Retention(RetentionPolicy.SOURCE)
    public @interface IntFlagDef {
    }

    private final int flags;

    public IntFlagChecker(int flags) {
        this.flags = flags;
    }

    /**
     * Builds a mask with only bitIndex set and tests it. For flags 5 (binary 101) and index 2 the
     * mask is 4 and 5 & 4 == 4, so the result is true. Java masks int shift distances to five
     * bits, so index 32 tests bit 0.
     */
    public static boolean hasBit(int flags, int bitIndex) {
        final int bit = 1 << bitIndex;

        return bit == (flags & bit);
    }

    public static final int BIT_0 = 0;
    public static final int BIT_1 = 1;
    public static final int BIT_2 = 2;
    public static final int BIT_3 = 3;
    public static final int BIT_4 = 4;
    public static final int BIT_5 = 5;
    public static final int BIT_14 = 14;

    @Override
    public boolean isSet(int bit) {
        return hasBit(flags, bit);
    }
}
