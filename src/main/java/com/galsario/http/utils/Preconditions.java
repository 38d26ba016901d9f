/*
 * Throws NullPointerException with the given message when the object is null, and does nothing
 * otherwise.
 */
package com.galsario.http.utils;

public class Preconditions {
    public static void checkNotNull(Object object, String message) {
        if (object == null) {
            throw new NullPointerException(message);
        }
    }
}
