/*
 * Null-tolerant helpers for single BitSet bits. Reads fall back to a caller default when the set
 * is null. Writes report whether the bit actually changed, so callers can skip follow-up work when
 * nothing moved.
 */
package com.galsario.remote.session;

import androidx.annotation.Nullable;

import java.util.BitSet;

public final class BitSetHelper {

    public static boolean getOrDefault(@Nullable BitSet options, final int optionIndex, boolean defaultValue) {
        if (null == options) {
            return defaultValue;
        }
        return options.get(optionIndex);
    }

    public static boolean setIfChanged(@Nullable BitSet options, final int optionIndex, final boolean newValue) {
        if (null == options) {
            return false;
        }
        // options is non-null here, so the false default never applies; this is simply the current
        // bit.
        boolean oldValue = getOrDefault(options, optionIndex, false);
        if (newValue == oldValue) {
            return false;
        }
        options.set(optionIndex, newValue);
        return true;
    }
}
