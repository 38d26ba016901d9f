/*
 * Null-safe tests of a boxed integer against the values 1, 2 and 3. The null test runs before
 * unboxing, so a null argument yields false instead of throwing.
 */
package com.galsario.braravik.json;

import androidx.annotation.Nullable;

public final class BraravikMethodChecks {
    public static boolean isTypeThree(@Nullable Integer types) {
        return types != null && (types == 3);
    }

    public static boolean isTypeTwo(@Nullable Integer types) {
        return types != null && (types == 2);
    }

    public static boolean isTypeOne(@Nullable Integer types) {
        return types != null && (types == 1);
    }
}
