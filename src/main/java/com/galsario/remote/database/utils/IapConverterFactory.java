/*
 * Creates an IapConverter bound to the supplied Crypto instance.
 */
package com.galsario.remote.database.utils;

import com.galsario.remote.security.Crypto;

public class IapConverterFactory {
    public static IapConverter create(Crypto crypto) {
        return new IapConverter(crypto);
    }
}
