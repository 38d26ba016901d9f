/*
 * Formats a time-zone offset given in milliseconds as a signed hours-and-minutes string such as
 * "+0100", optionally prefixed with "GMT" and split by a colon.
 */
package app.util;

import java.util.TimeZone;

public class GmtOffsets {
    private static void appendPadded(StringBuilder builder, int padding, int value) {
        String asString = Integer.toString(value);
        for (int i = 0; i < padding - asString.length(); ++i) {
            builder.append('0');
        }
        builder.append(asString);
    }

    private static String formatOffset(boolean prefix, boolean colon, int rawOffset) {
        // Integer division drops leftover seconds; -19800000 ms becomes -330 minutes, giving
        // "-0530", or "GMT-05:30" with prefix and colon.
        int offsetMinutes = rawOffset / (1000 * 60);
        char sign;
        if (offsetMinutes < 0) {
            sign = '-';
            offsetMinutes = -offsetMinutes;
        } else {
            sign = '+';
        }

        StringBuilder sb = new StringBuilder(9);

        if (prefix) {
            sb.append("GMT");
        }
        sb.append(sign);

        appendPadded(sb, 2, offsetMinutes / 60);
        if (colon) {
            sb.append(':');
        }
        appendPadded(sb, 2, offsetMinutes % 60);
        return sb.toString();
    }

    public static String currentOffsetString() {
        // getRawOffset ignores daylight saving, so the result stays the same all year.
        return formatOffset(false, false, TimeZone.getDefault().getRawOffset());
    }
}
