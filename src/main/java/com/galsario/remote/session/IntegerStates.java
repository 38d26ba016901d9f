/*
 * Null-safe tests of a boxed Integer against the literal values 0, 1, 2 and -1. Every test returns
 * false for null, so isNotNegativeOne also reports false for null even though null is not -1.
 */
package com.galsario.remote.session;

import androidx.annotation.Nullable;

public final class IntegerStates {

    public static boolean isStateOneOrTwo(@Nullable Integer state) {
        if (null == state) {
            return false;
        }
        // Comparing with int literals unboxes state; the null check above prevents the
        // NullPointerException that unboxing null would throw.
        return 1 == state || 2 == state;
    }

    public static boolean isNotNegativeOne(@Nullable Integer state) {
        if (null == state) {
            return false;
        }
        return -1 != state;
    }

    public static boolean isStateTwo(@Nullable Integer state) {
        if (null == state) {
            return false;
        }
        return 2 == state;
    }

    public static boolean isStateZero(@Nullable Integer state) {
        if (null == state) {
            return false;
        }
        return 0 == state;
    }

    public static boolean isStateOne(@Nullable Integer state) {
        if (null == state) {
            return false;
        }
        return 1 == state;
    }
}
