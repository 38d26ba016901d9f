/*
 * Maps a Java value to the kind of MediaFormat setter the format builders must call: null,
 * Integer, Long, Float, String or ByteBuffer.
 */
package com.galsario.media.video;

import androidx.annotation.Nullable;

import java.nio.ByteBuffer;

/**
 * Helper class that enumerate constant values for MediaFormatTypes.
 * @see android.media.MediaFormat
 */
public final class MediaFormatTypes {
    public static final int kMediaFormatTypeNUL = 0;
    public static final int kMediaFormatTypeInt32 = 1;
    public static final int kMediaFormatTypeInt64  = 2;
    public static final int kMediaFormatTypeFloat  = 3;
    public static final int kMediaFormatTypeString = 4;
    public static final int kMediaFormatTypeByteBuffer = 5;

    /**
     * Only these exact boxed types match; a Double, Short or Byte throws RuntimeException, so a
     * frame rate must be passed as 30, not 30.0. Null returns kMediaFormatTypeNUL instead of
     * throwing.
     */
    public static int typeOf(@Nullable Object val) {
        int ret;

        if (val == null) {
            ret = kMediaFormatTypeNUL;
        } else if (val instanceof Integer) {
            ret = kMediaFormatTypeInt32;
        } else if (val instanceof Long) {
            ret = kMediaFormatTypeInt64;
        } else if (val instanceof Float) {
            ret = kMediaFormatTypeFloat;
        } else if (val instanceof String) {
            ret = kMediaFormatTypeString;
        } else if (val instanceof ByteBuffer) {
            ret = kMediaFormatTypeByteBuffer;
        } else {
            throw new RuntimeException("invalid value for key");
        }

        return ret;
    }
}
