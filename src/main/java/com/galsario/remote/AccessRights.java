package com.galsario.remote;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Immutable flags packed in an int. Each FLAG_BIT value is a bit index, not a mask.
 */
public class AccessRights implements FlagChecker {
    final private int flags;

    public final static int FLAG_BIT_0 = 0;
    public final static int FLAG_BIT_1 = 1;
    public final static int FLAG_BIT_2 = 2;
    public final static int FLAG_BIT_3 = 3;
    public final static int FLAG_BIT_4 = 4;

    @Retention(RetentionPolicy.SOURCE)
    @interface FlagDef {}


    public AccessRights(final int flags) {
        this.flags = flags;
    }

    /**
     * @param flags the bitmask of flags
     * @param flag  the specific flag
     * @return true if bit at flag bit is 1, false otherwise.
     */
    public static boolean hasFlag(final int flags, @FlagDef final int flag) {
        // Example: flag 3 gives mask 8, and flags 10 (binary 1010) ANDed with 8 is 8, so true.
        // Java uses only the low five bits of the shift, so flag 35 acts as 3.
        final int mask = 1 << flag;
        return mask == (flags & mask);
    }

    @Override
    public boolean isSet(@FlagDef int flag) {
        return hasFlag(flags, flag);
    }

}
