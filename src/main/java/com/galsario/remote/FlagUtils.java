/*
 * Reads one bit through an optional FlagChecker and returns the caller's default when the checker
 * is null.
 */
package com.galsario.remote;

import androidx.annotation.Nullable;

public final class FlagUtils {
    public static boolean isFlagSet(final @Nullable FlagChecker checker, int bitIndex, boolean defaultValue) {
        if (checker != null) {
            return checker.isSet(bitIndex);
        } else {
            return defaultValue;
        }
    }
}
