/*
 * Converts a Point to an "x-y" string and parses such a string back, returning null for null,
 * empty or malformed input.
 */
package com.galsario.remote.session.widgetview;

import android.graphics.Point;
import android.text.TextUtils;

import androidx.annotation.Nullable;

public final class PointConverter {

    public static String toString(@Nullable Point point) {
        if (point == null) {
            return null;
        }
        return point.x + "-" + point.y;
    }

    public static Point fromString(@Nullable String string) {
        if (!TextUtils.isEmpty(string)) {
            try {
                // Splits only on a hyphen that follows a digit, so minus signs survive: "-5--10"
                // splits into "-5" and "-10".
                String[] args = string.split("(?<=\\d)-");
                return new Point(Integer.valueOf(args[0]), Integer.valueOf(args[1]));
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }
}
