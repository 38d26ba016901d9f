/*
 * Hands two strings to ObjectsExt.equalsIgnoreCaseNullSafe and returns its result unchanged.
 */
package com.galsario.remote.utils;

public class StringCompareUtils {

    public static boolean equals2(String str1, String str2) {
        return ObjectsExt.equalsIgnoreCaseNullSafe(str1, str2);
    }
}
