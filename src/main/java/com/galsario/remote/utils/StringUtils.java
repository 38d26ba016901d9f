/*
 * Null-tolerant string helpers for case-insensitive comparison, emptiness checks, null-to-empty
 * conversion and trimming a chosen character from both ends.
 */
package com.galsario.remote.utils;

import java.nio.charset.Charset;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class StringUtils {

    public static final Charset UTF_8 = Charset.forName("UTF-8");

    public static int compareNullable(@Nullable String o1, @Nullable String o2) {
        if (ObjectsExt.equalsIgnoreCaseNullSafe(o1, o2))
            return 0;

        if (o1 == null) {
            return -1;
        }

        // A non-null o1 sorts before a non-null o2 that is not smaller ignoring case, so "apple"
        // against "Banana" gives -1; a null o2 gives 1.
        return (o2 != null && o2.compareToIgnoreCase(o1) >= 0) ? -1 : 1;
    }

    public static boolean isEmpty(@Nullable CharSequence cs) {
        return cs == null || cs.length() == 0;
    }

    @NonNull
    public static String nullToEmpty(@Nullable String str) {
        return str == null ? "" : str;
    }

    public static String trimChar(String str, char trim) {

        if (str == null) {
            return null;
        }

        int start = 0;
        int end = str.length();

        while (start < end && str.charAt(start) == trim) {
            start++;
        }

        while (start < end && str.charAt(end - 1) == trim) {
            end--;
        }
        // Returns the same instance when nothing was trimmed. trimChar("//a/b//", '/') gives
        // "a/b", and an all-slash string gives an empty string.
        if (start > 0 || end < str.length()) {
            return str.substring(start, end);
        }
        return str;
    }

}
