/*
 * Treats every int except -1 as valid, so 0 passes.
 */
package com.galsario.remote.session.channel;

public final class IdValidator {
    public static boolean isValidId(int value) {
        return -1 != value;
    }
}
