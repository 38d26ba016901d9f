/*
 * Loads a native library by name and reports success as a boolean instead of throwing.
 */
package com.galsario.remote.utils;

public class NativeLibraryLoader {
    public static boolean tryLoadLibrary(String key) {
        // Throwable is caught so that UnsatisfiedLinkError, which is an Error, also yields false.
        try {
            Runtime.getRuntime().loadLibrary(key);
        } catch (Throwable ignored) {
            return false;
        }
        return true;
    }
}
