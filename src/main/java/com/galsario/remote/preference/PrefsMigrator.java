/*
 * Contract for copying one preference entry to a new key, either plainly or via a Crypto, each
 * returning a boolean result.
 */
package com.galsario.remote.preference;

import com.galsario.remote.security.Crypto;

public interface PrefsMigrator {
    boolean migrateSimple(String deprecatedKey, String key);

    boolean migrateSecure(String deprecatedKey, String secretKey, Crypto crypto);
}
