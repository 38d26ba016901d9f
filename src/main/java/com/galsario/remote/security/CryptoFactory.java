/*
 * Supplies the Crypto used for local encryption, or null when none can be built.
 */
package com.galsario.remote.security;

import android.content.Context;

import androidx.annotation.Nullable;

public interface CryptoFactory {
    @Nullable
    Crypto getCrypto(Context context);
}
