/*
 * Maps a value to a type code: 0 for null, 1 Integer, 2 Long, 3 Float, 4 String, 5 ByteBuffer; any
 * other type throws RuntimeException instead of returning a code.
 */
package com.galsario.video;

import androidx.annotation.Nullable;

import java.nio.ByteBuffer;

public final class ValueTypeCode {
    public static int getTypeCode(@Nullable Object o) {
        if (o == null) {
            return 0;
        }

        if (o instanceof Integer) {
            return 1;
        }

        if (o instanceof Long) {
            return 2;
        }

        if (o instanceof Float) {
            return 3;
        }

        if (o instanceof String) {
            return 4;
        }

        if (o instanceof ByteBuffer) {
            return 5;
        }

        throw new RuntimeException("invalid value for key");
    }
}
