package com.galsario.remote.utils;

import android.content.Context;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MotionUtils {

    private static final int REFERENCE_SIZE = 120;
    /**
     * This is shared by all callers and only grows. Starting at 1 avoids dividing by zero.
     */
    private static float maxAbs = 1;
    private final Logger logger = LoggerFactory.getLogger("ST-Motion");

    // converts a pixel distance to dp and scales it by 20/48
    public static float scaleToDp(float value, Context context) {
        // The fraction is truncated before the dp conversion.
        int px = (int) value;
        float movePb = ResourceUtils.pxToDp(context, px);
        return movePb / 48 * 20;
    }

    // scales the value relative to the largest absolute value seen so far
    public static float normalize(float value) {
        float absValue = Math.abs(value);
        if (absValue > maxAbs)
            maxAbs = absValue;
        // For example, the first value 240 raises maxAbs to 240 and returns 120. A later 60
        // returns 30.
        return value * REFERENCE_SIZE / maxAbs;
    }
}
