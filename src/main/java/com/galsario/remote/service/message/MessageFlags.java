/*
 * Wraps an int of placement bits as an immutable value that keeps the raw int and a BitSet built
 * from it, and answers bit queries through the FlagChecker isSet method.
 */
package com.galsario.remote.service.message;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;

import com.galsario.remote.FlagChecker;
import com.galsario.remote.utils.BitSetUtils;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.BitSet;

public class MessageFlags implements FlagChecker, Serializable {
    private final int flagValue;

    public static final int FLAG_NONE = 0;
    public static final int FLAG_1 = 1;
    public static final int FLAG_2 = (1<<1);

    public static final int FLAG_16 = (1<<4);
    /**
     * Combined values: FLAG_17 is 16 + 1 = 17, FLAG_18 is 16 + 2 = 18, and FLAG_19 is 16 + 2 + 1 =
     * 19.
     */
    public static final int FLAG_17 = (1<<4) | (1<<0);
    public static final int FLAG_18 = (1<<4) | (1<<1);
    public static final int FLAG_19 = (1<<4) | (1<<1) | (1<<0);

    @IntDef(value = {
            MessageFlags.FLAG_NONE,
            MessageFlags.FLAG_1,
            MessageFlags.FLAG_2,
            MessageFlags.FLAG_16,
            MessageFlags.FLAG_17,
            MessageFlags.FLAG_18,
            MessageFlags.FLAG_19
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface FlagDef {
    }

    /**
     * Builds a throwaway instance for each call and hands flag to isSet unchanged.
     */
    @SuppressWarnings("UnusedReturnValue")
    public static boolean isFlagSet(int flagValue, int flag) {
        return new MessageFlags(flagValue).isSet(flag);
    }

    @NonNull
    private final BitSet bits;

    public MessageFlags(int value) {
        this.flagValue = value;
        this.bits = BitSetUtils.fromInt(value);
    }


    /**
     * The argument is a bit index for BitSet.get, not a mask; an index past the highest set bit
     * returns false.
     */
    @Override
    public boolean isSet(int i) {
        return bits.get(i);
    }

    public int getValue() {
        return flagValue;
    }
}
