/*
 * Converts an int to its decimal string via String.valueOf.
 */
package com.galsario.remote.utils;

public final class TypeStrings {
    public static String intToString(int i) {
        return String.valueOf(i);
    }
}
