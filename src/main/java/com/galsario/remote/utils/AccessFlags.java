/*
 * Wraps an int bit mask in an immutable object and answers which bits are set; every named check
 * delegates to hasFlag with constants from FlagValues.
 */
package com.galsario.remote.utils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/*
An immutable wrapper for checking flag bits packed into an int.
 */
public class AccessFlags {
    public final int flags;
    private AccessFlags(int flags) {
        this.flags = flags;
    }
    public static AccessFlags of(int value) {
        return new AccessFlags(value);
    }

    /**
     * Each FLAG_BITn constant holds the value n, a single bit, so masks combine with |.
     */
    public interface FlagValues {
        int FLAG_NONE  = 0;
        int FLAG_BIT1  = 1 << 0;
        int FLAG_BIT2  = 1 << 1;
        int FLAG_BIT4  = 1 << 2;
        int FLAG_BIT8  = 1 << 3;
        int FLAG_BIT16 = 1 << 4;
        int FLAG_BIT32 = 1 << 5;
        int FLAG_BIT64 = 1 << 6;
        int FLAG_BIT128 = 1 << 7;
        int FLAG_BIT256 = 1 << 8;
        @Retention(RetentionPolicy.SOURCE)
        @interface FlagValuesSourceMarker {}
    }
    /**
     * Two separate checks, so this is true if either bit is set; flags 4 gives true.
     */
    public boolean hasFlag1Or4() {
        return hasFlag(FlagValues.FLAG_BIT1) || hasFlag(FlagValues.FLAG_BIT4);
    }
    public boolean hasFlag128() {
        return hasFlag(FlagValues.FLAG_BIT128);
    }
    public boolean hasFlag32() {
        return hasFlag(FlagValues.FLAG_BIT32);
    }
    public boolean hasFlag16() {
        return hasFlag(FlagValues.FLAG_BIT16);
    }
    public boolean hasFlag8() {
        return hasFlag(FlagValues.FLAG_BIT8);
    }
    public boolean hasFlag256() {
        return hasFlag(FlagValues.FLAG_BIT256);
    }
    // True only if every bit of flagId is set
    public boolean hasFlag(@FlagValues.FlagValuesSourceMarker int flagId) {
        // With flags 5: flagId 4 gives 5&4 = 4, true; flagId 6 gives 4, false; FLAG_NONE (0) is
        // true for any flags.
        return flagId == (flags & flagId);
    }

}
