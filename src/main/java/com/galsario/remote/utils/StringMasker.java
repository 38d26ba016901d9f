package com.galsario.remote.utils;

/**
 * This utility replaces the last 3 characters of a string with the mask character.<br>
 * If the input string has 3 characters or fewer, this masks the whole string.
 */
public class StringMasker {
    public static String maskTail(String s, char mask) {
        String fill = String.valueOf(mask);
        if (s != null && s.length() > 3) {
            // For example, "abcdef" with '*' gives "abc***".
            return s.substring(0, s.length() - 3) + fill.repeat(3);
        }
        else {
            // Null gives "" and "ab" gives "**".
            return fill.repeat(s != null ? s.length() : 0);
        }
    }
}
