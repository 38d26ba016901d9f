/*
 * Provides one helper that turns a keystore invalidation exception into text for the fingerprint
 * controller's trace log.
 */
package com.galsario.remote.preference;

import android.security.keystore.KeyPermanentlyInvalidatedException;

/**
 * Formats a KeyPermanentlyInvalidatedException for logging.
 */
public final class KeyExceptionMessages {
    public static String describe(KeyPermanentlyInvalidatedException e) {
        return e.toString();
    }
}
