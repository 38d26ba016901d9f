/*
 * Null-tolerant tests on boxed Integers; a null argument makes both return false instead of
 * failing on unboxing.
 */
package com.galsario.remote.session;

import androidx.annotation.Nullable;

public final class IntegerChecks {
    public static boolean isNonZero(@Nullable Integer value) {
        return (null != value && 0 != value);
    }

    public static boolean isTwo(@Nullable Integer value) {
        return (null != value && 2 == value);
    }
}
