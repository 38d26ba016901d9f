/*
 * Persists the signed-in account's identifier and server address across two SharedPreferences
 * stores, with the identifier in the encrypted store and the address in the plain one. The outer
 * class receives login callbacks and routes them to a SharedPrefsAccountStorage built once in its
 * constructor. A successful login writes both values, and a failed login either rewrites or clears
 * them depending on the update flag. getCurrentSession rebuilds an AccountItem from whatever is
 * stored. The storage constructor rejects empty keys and null stores, so a misconfigured builder
 * fails at construction rather than on first read.
 */
package com.galsario.remote.login;

import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.galsario.remote.AccountItem;
import com.galsario.remote.preference.AppPreferences;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AccountManagerImpl implements LoginCallback {
    private final static Logger log = LoggerFactory.getLogger("ST-Main");

    private final AccountStore storage;

    /**
     * Both keys are the fixed constants below, so every instance reads and writes the same
     * preference entries; getSecretStore().getPrefs() supplies the encrypted store.
     */
    public AccountManagerImpl(AppPreferences prefs) {
        this.storage = new SharedPrefsAccountStorage.AccountStorageBuilder()
                .setAddressKey(SharedPrefsAccountStorage.KEY_CLOUD_ADDRESS)
                .setUsernameKey(SharedPrefsAccountStorage.KEY_CLOUD_EMAIL)
                .setEncryptedPreferences(prefs.getSecretStore().getPrefs())
                .setPreferences(prefs.getPrefs())
                .build();
    }

    @Override
    public void onLoginFailed(AccountItem primary, boolean update) {
        log.trace("");
        // Host and code are always cleared; when update is true the primary and secondary configs
        // are cleared as well.
        AccountItem.Builder builder = AccountItem.builderFrom(primary)
                .withHostAndCode(null, null);

        if (update) {
            builder.withPrimaryConfig(null)
                    .withSecondaryConfig(null);
        }
        final AccountItem result = builder.build();
        // With update true the result goes to add, which removes both stored entries; with update
        // false the id and address are written back.
        if (update) {
            storage.add(result);
        } else {
            storage.update(result);
        }
    }

    @Override
    public synchronized void onLogin(AccountItem acc, boolean isDefault) {
        storage.update(acc);
    }

    @Override
    public AccountItem getCurrentSession() {
        AccountItem param = null;
        // validate ignores its argument and reads straight from storage, so passing null is
        // harmless; if nothing is stored, the returned item carries a null id and a null address.
        return storage.validate(param);
    }

    public static class SharedPrefsAccountStorage implements AccountStore {

        // shared preferences related keys

        public final static String KEY_CLOUD_EMAIL = "SP_KEY_CLOUD_EMAIL";
        public final static String KEY_CLOUD_ADDRESS = "SP_KEY_CLOUD_ADDRESS";

        private final String addressKey;
        private final String emailKey;
        private final SharedPreferences encryptedPrefs;
        private final SharedPreferences defaultPrefs;

        @Override
        public void add(@NonNull AccountItem account) {
            encryptedPrefs.edit()
                    .remove(emailKey)
                    .apply();
            defaultPrefs.edit()
                    .remove(addressKey)
                    .apply();
        }

        @Override
        public AccountItem validate(AccountItem account) {
            String storedEmail = encryptedPrefs.getString(emailKey, null);
            String storedAddress = defaultPrefs.getString(addressKey, null);

            // Enterprise is always false here, whatever was set on the account that was stored.
            return new AccountItem.Builder()
                    .withAccountId(storedEmail)
                    .withServerAddress(storedAddress)
                    .withEnterprise(false)
                    .build();
        }

        @Override
        public void update(@NonNull AccountItem account) {
            // A null account writes nothing to either store.
            if (account == null) return;
            // A null accountId or serverAddress given to putString removes that entry instead of
            // storing a value.
            encryptedPrefs.edit()
                    .putString(emailKey, account.accountId)
                    .apply();
            defaultPrefs.edit()
                    .putString(addressKey, account.serverAddress)
                    .apply();
        }

        private SharedPrefsAccountStorage(AccountStorageBuilder builder) {
            this.addressKey = builder.addressKey;
            this.emailKey = builder.emailKey;
            this.encryptedPrefs = builder.encryptedPrefs;
            this.defaultPrefs = builder.prefs;

            // TextUtils.isEmpty treats null and an empty string alike, so a key never set on the
            // builder fails here.
            if (TextUtils.isEmpty(addressKey)) {
                throw new IllegalArgumentException("key for address should not be empty");
            }
            if (TextUtils.isEmpty(emailKey)) {
                throw new IllegalArgumentException("key for username should not be empty");
            }
            if (encryptedPrefs == null) {
                throw new IllegalArgumentException("enc shared preferences should not be null");
            }
            if (defaultPrefs == null) {
                throw new IllegalArgumentException("default shared preferences should not be null");
            }
        }

        /**
         * This class is private, but AccountManagerImpl can still use it because both are nested
         * in the same top-level class; the setters may be called in any order before build.
         */
        private static class AccountStorageBuilder {
            private String emailKey;
            private String addressKey;

            private SharedPreferences encryptedPrefs;
            private SharedPreferences prefs;

            public SharedPrefsAccountStorage build() {
                return new SharedPrefsAccountStorage(this);
            }

            public AccountStorageBuilder setEncryptedPreferences(SharedPreferences encryptedPref) {
                this.encryptedPrefs = encryptedPref;
                return this;
            }

            public AccountStorageBuilder setAddressKey(String keyForAddress) {
                this.addressKey = keyForAddress;
                return this;
            }


            public AccountStorageBuilder setUsernameKey(String keyForUsername) {
                this.emailKey = keyForUsername;
                return this;
            }

            public AccountStorageBuilder setPreferences(SharedPreferences pref) {
                this.prefs = pref;
                return this;
            }
        }
    }
}
