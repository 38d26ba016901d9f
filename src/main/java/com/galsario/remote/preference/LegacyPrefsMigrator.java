/*
 * Moves string preferences from a deprecated SharedPreferences store into a new one, one key per
 * call, optionally decrypting each value with a Crypto on the way. migrateSimple calls
 * migrateSecure with no Crypto, so both share one sequence: read the old value, decrypt it if
 * asked, write it under the new key if it is non-empty, then delete the old key. The old key is
 * deleted whenever it existed, even when decryption failed or the value was empty, so a later call
 * for the same key returns false.
 */
package com.galsario.remote.preference;

import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.remote.security.Crypto;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * App preference migration, moves values from deprecated preferences to new preferences,
 * optionally decrypting them on the way
 */
public class LegacyPrefsMigrator implements PrefsMigrator {
    private final Logger            logger = LoggerFactory.getLogger("ST-Preference");
    /**
     * the deprecated preference object
     */
    private final SharedPreferences deprecatedPrefs;
    /**
     * new preference object
     */
    private final SharedPreferences newPrefs;

    public LegacyPrefsMigrator(@NonNull SharedPreferences deprecatedPreferences, @Nullable SharedPreferences newPreferences
    ) {
        deprecatedPrefs = deprecatedPreferences;
        newPrefs = newPreferences;
    }

    @Override
    public boolean migrateSimple(String fromKey, String toKey) {
        // A null Crypto skips the decryption branch, so the stored string is copied unchanged.
        return migrateSecure(fromKey, toKey, null);
    }

    @Override
    public boolean migrateSecure(String fromKey, String toKey, Crypto crypto) {
        // The result only reports whether the old key existed, not whether a value reached the new
        // store.
        if (deprecatedPrefs.contains(fromKey)) {
            String value = deprecatedPrefs.getString(fromKey, null);
            // Null or empty values are not passed to decryptString; a decryption failure nulls the
            // value so nothing is written below.
            if (crypto != null && !TextUtils.isEmpty(value)) {
                try {
                    value = crypto.decryptString(value);
                } catch (Exception e) {
                    value = null;
                    logger.error("migrate legacy Prefs String Exception: \n", e);
                }
            }
            // An empty or null value leaves toKey untouched in the new store; write errors are
            // logged and not rethrown.
            if (!TextUtils.isEmpty(value)) {
                try {
                    newPrefs
                            .edit()
                            .putString(toKey, value)
                            .apply();
                } catch (Exception e) {
                    logger.error("new preferences exception:\n", e);
                }
            }
            // Runs after the copy attempt whatever its outcome; apply() commits in the background
            // without reporting failure.
            deprecatedPrefs
                    .edit()
                    .remove(fromKey)
                    .apply();
            return true;
        }
        return false;
    }
}
