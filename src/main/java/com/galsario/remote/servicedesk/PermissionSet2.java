/*
 * Wraps a long of permission flags and answers single-bit checks on it. The constructor keeps the
 * raw long and also turns it into a BitSet through BitSetUtils.fromLong, and isSet reads that
 * BitSet rather than the long. The static helpers build or take an instance and ask about one bit,
 * and the no-argument constructor gives a set built from 0L.
 */
package com.galsario.remote.servicedesk;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.remote.FlagChecker;
import com.galsario.remote.utils.BitSetUtils;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.BitSet;

/**
 * Class to wrap logic flag operation
 *
 */
@SuppressWarnings("RedundantSuppression")
public class PermissionSet2 implements FlagChecker, Serializable {

    /**
     * Bit indices passed to isSet and the static helpers; only the numbers 0–9 and 15–24 are
     * declared as constants.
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

    public static final int BIT_15 = 15;
    public static final int BIT_16 = 16;
    public static final int BIT_17 = 17;
    public static final int BIT_18 = 18;
    public static final int BIT_19 = 19;
    public static final int BIT_20 = 20;
    public static final int BIT_21 = 21;
    public static final int BIT_22 = 22;
    public static final int BIT_23 = 23;
    public static final int BIT_24 = 24;

    /**
     * Retained only in source, so it marks int parameters as flag indices without any runtime
     * effect.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface PermissionFlag {}

    /**
     * Builds a throwaway PermissionSet2 from the raw long on every call and reads one bit from it.
     */
    public static boolean isPermitted(long value, @PermissionFlag int bit) {
        return new PermissionSet2(value).isSet(bit);
    }

    /**
     * A null set gives the caller's default, so callers that have no permissions yet can choose
     * between allow and deny.
     */
    public static boolean isPermittedOrDefault(@Nullable PermissionSet2 permission,
                                               @PermissionFlag int bit,
                                               boolean defaultValue) {
        if (permission != null) {
            return permission.isSet(bit);
        } else {
            return defaultValue;
        }
    }

    /**
     * The raw value given to the constructor, returned unchanged by getValue; bits is derived from
     * it once and both are final.
     */
    private final long        value;
    @NonNull
    private final BitSet bits;

    @Override
    public boolean isSet(@PermissionFlag int bit) {
        return bits.get(bit);
    }

    public long getValue() {
        return value;
    }

    /**
     * Base access is bit 0, which Technician.isAdmin relies on.
     */
    public boolean hasBaseAccess() {
        return isSet(BIT_0);
    }

    public PermissionSet2(long value) {
        this.value = value;
        this.bits  = BitSetUtils.fromLong(value);
    }

    public PermissionSet2() {
        this(0L);
    }

}
