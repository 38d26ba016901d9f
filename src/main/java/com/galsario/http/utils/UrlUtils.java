/*
 * String helpers for URLs: joining two parts with a single slash, and testing for null or empty
 * text.
 */
package com.galsario.http.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UrlUtils {
    private static final String URL_PATTERN = "[a-zA-z]+://";

    public static String joinUrl(String first, String second) {
        Pattern linkPattern = Pattern.compile(URL_PATTERN);

        String old = first + "/" + second;
        Matcher m = linkPattern.matcher(old);
        if (m.find()) {
            String prefix = m.group(0);
            old = prefix + old.substring(prefix.length()).replaceAll("/+", "/");
        }
        return old;
    }

    public static boolean isEmpty(CharSequence cs) {
        return cs == null || cs.length() == 0;
    }
}
