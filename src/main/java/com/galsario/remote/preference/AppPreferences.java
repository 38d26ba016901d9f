/*
 * Wraps the app's default SharedPreferences and a separate encrypted store behind typed getters
 * and setters, each reading or writing one key with a fixed default. Keys come either from string
 * constants in this class or from string resources resolved through the Resources captured at
 * construction, so a resource-keyed setting shares its key with anything else that uses that
 * resource string. The nested SecretPrefs builds the encrypted store once, in the constructor. It
 * tries EncryptedSharedPreferences first and falls back to a password-derived AES/CBC store; if
 * both fail, its key-based accessors do nothing and return "" or null. migrateDeprecatedPrefs
 * copies selected entries from the plain store into the encrypted one. Writes use apply(), so they
 * reach disk asynchronously but are visible to later reads at once.
 */
package com.galsario.remote.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKey;

import com.galsario.chat.preference.ChatPreferences;
import com.galsario.cmpt.preference.CmptRunSettings;
import com.galsario.file.preference.FileSettings;
import com.galsario.remote.AppResources;
import com.galsario.remote.ResourceIds;
import com.galsario.remote.security.Crypto;
import com.galsario.remote.utils.PreferenceUtils;
import com.galsario.remote.utils.SystemInfo;

import common.CommonResources;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.Key;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One instance serves the file, chat and cmpt modules through their settings interfaces; each
 * module's run-in-background value lives under its own key (SP_KEY_RUN_BACKGROUND_FILE, _CMPT,
 * _CHAT), plus a fourth plain SP_KEY_RUN_BACKGROUND read by the Context overload near the end.
 */
public class AppPreferences implements  FileSettings, ChatPreferences, CmptRunSettings {

    /**
     * Uses the application context for the default preferences, so holding this object does not
     * pin an Activity, while Resources come from the given context and later turn string and array
     * ids into keys and defaults. Building SecretPrefs here runs the whole encrypted-store setup
     * synchronously on the calling thread, including key derivation when it falls back.
     */
    public AppPreferences(final Context context) {
        this.prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        this.resources = context.getResources();
        this.secretStore = new SecretPrefs(context);
    }

    /**
     * Static because the nested SecretPrefs is a static class and can only reach static members of
     * the outer class, like this logger and the key constants below.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger("ST-Main");

    /**
     * These deprecated keys name entries that SecretPrefs now keeps in the encrypted store;
     * migrateDeprecatedPrefs reuses the same names when it moves the device UUID and proxy
     * credentials across from the plain store.
     */
    @Deprecated
    public static final String PROXY_AUTH_USERNAME_KEY = "SP_KEY_PROXY_AUTH_USERNAME";
    @Deprecated
    public static  final String PROXY_AUTH_PASSWORD_KEY = "SP_KEY_PROXY_AUTH_PASSWORD";
    @Deprecated
    public static final String CLOUD_PWD_ENHANCED_KEY = "SP_KEY_CLOUD_PWD_ENHANCED";
    @Deprecated
    public static  final String ACCOUNT_KEY = "SP_KEY_ACCOUNT";
    @Deprecated
    public static  final String ACCOUNT_TEMP_KEY = "SP_KEY_ACCOUNT_TEMP";
    @Deprecated
    public static  final String CLOUD_TEMP_PWD_KEY = "SP_KEY_CLOUD_TEMP_PWD";
    @Deprecated
    public static  final String DEV_UUID_KEY = "SP_KEY_DEV_UUID";


    private static final String STAY_LOGIN_KEY = "SP_KEY_STAY_LOGIN";
    private static final String LOGIN_FIRST_KEY = "SP_KEY_LOGIN_FIRST";
    private static final String ANYWHERE_UPSELL_SHOW_KEY = "SP_KEY_ANYWHERE_UPSELL_SHOW";
    private static final String TIMES_KEY = "TIMES";
    private static final String FIRSTRUN_KEY = "FIRSTRUN";
    public static final String IME_PREDICTION_KEY = "SP_KEY_IME_PREDICTION";
    public static final String AUTO_POPUP_KEYBOARD_KEY = "SP_KEY_AUTO_POPUP_KEYBOARD";
    private static final String HAS_SHOW_PRICE_ALERT_KEY = "SP_KEY_HAS_SHOW_PRICE_ALERT";
    private static final String SYS_MSG_ID_KEY = "SP_KEY_SYS_MSG_ID";
    /**
     * The stored key string is SP_KEY_SHOW_OFFLINE and getShowOffline reads it; renaming the
     * constant is harmless, but changing the string orphans values already saved.
     */
    public static final String KEY_SHOW_OFTEN = "SP_KEY_SHOW_OFFLINE";
    private static final String KEY_STB_NOTIFICATION_SHOWN = "SP_KEY_STB_NOTIFICATION_SHOWN";
    private static final String ASK_RATING = "ASK_RATING";
    private static final String ASK_RATING_LATER = "ASK_RATING_LATER";
    private static final String ASK_SHARE = "ASK_SHARE";
    private static final String ASK_SHARE_LATER = "ASK_SHARE_LATER";
    private static final String TRUST_DEVICE_KEY = "SP_KEY_TRUST_DEVICE";
    private static final String ENABLE_EXPERIMENTAL_KEY = "KEY_ENABLE_EXPERIMENTAL";
    private static final String ENABLE_DEVELOPMENT_KEY = "KEY_ENABLE_DEVELOPMENT";
    public static final String ENABLE_GLOBAL_LOOKUP_KEY = "KEY_ENABLE_GLOBAL_LOOKUP";
    private static final String ENABLE_HOST_NAME_VERIFY_KEY = "KEY_ENABLE_HOST_NAME_VERIFY";
    private static final String LOGIN_MODE_KEY = "SP_KEY_LOGIN_MODE";
    private static final String LOGIN_WEB_AUTO_DISMISS_KEY = "SP_KEY_LOGIN_WEB_AUTO_DISMISS";
    private static final String ENABLE_PROXY_KEY = "KEY_ENABLE_PROXY";
    private static final String AGREE_APP_PRIVACY_KEY = "SP_KEY_AGREE_APP_PRIVACY";
    private static final String AGREE_LOGIN_PRIVACY_KEY = "SP_KEY_AGREE_LOGIN_PRIVACY";
    private static final String UPDATE_TIME_KEY = "SP_KEY_UPDATE_TIME";
    private static final String UPDATE_SKIP_VERSION_KEY = "SP_KEY_UPDATE_SKIP_VERSION";
    private static final String AUTH_METHOD_KEY = "SP_KEY_AUTH_METHOD";
    private static final String SHOW_REGION_KEY = "SP_KEY_SHOW_REGION";
    private static final String LOOKUP_REGION_KEY = "SP_KEY_LOOKUP_REGION";
    private static final String AUTO_CONNECT_KEY = "SP_KEY_AUTO_CONNECT";
    private static final String NETWORK_DEGRADATION_KEY = "SP_KEY_NETWORK_DEGRADATION";


    /**
     * getApiBaseUrl returns this instead of its fixed default while the be_qa_enabled preference
     * is on.
     */
    public static final String BE_QA_API_URL = "https://be-qa.api.example";

    /**
     * Resolves every resource-keyed preference name on each call, and supplies the array-based
     * defaults such as run_background_entries and mode_entries.
     */
    private final Resources resources;
    private final SharedPreferences prefs;

    /**
     * Set once in the constructor and never replaced, so the encrypted store is chosen for the
     * lifetime of this object.
     */
    private final SecretStore secretStore;

    /**
     * Keeps sensitive values in a preferences file separate from the default one; it is static, so
     * it holds no reference to the outer AppPreferences.
     */
    private final static class SecretPrefs implements SecretStore {
        private final String SECRET_PREFS_NAME = "secret_shared_prefs";
        private final String LEGACY_PREFS_NAME = "secret_legacy_shared_prefs";

        /**
         * Passed as the IV of the fallback AES/CBC store, so it has to stay unchanged for values
         * written under it to remain readable.
         */
        private final byte[] IV_BYTES = new byte[]{16, 74, 71, -80, 32, 101, -47, 72, 117, -14, 0, -29, 70, 65, -12, 74};

        /**
         * Null when both the Jetpack store and the fallback store failed to build; every key-based
         * accessor below checks for that before touching it.
         */
        private final SharedPreferences prefs;

        /**
         * Can return null; migrateDeprecatedPrefs hands this straight to LegacyPrefsMigrator as
         * the destination.
         */
        @Nullable
        @Override
        public SharedPreferences getPrefs() {
            return prefs;
        }

        @Override
        public String getPlaceholder() {
            return "";
        }

        @Override
        public void storeCredentials(final String credentials) {

        }

        /**
         * Proxy username and password fall back to "" when absent or when there is no store, while
         * the other secrets below fall back to null, so callers must handle both shapes.
         */
        @Override
        public String getProxyAuthUsername() {
            if (prefs != null) {
                return prefs.getString(PROXY_AUTH_USERNAME_KEY, "");
            }
            return "";
        }

        /**
         * apply() persists asynchronously; with no store the value is dropped without any error or
         * log.
         */
        @Override
        public void setProxyAuthUsername(final String username) {
            if (prefs != null) {
                prefs.edit().putString(PROXY_AUTH_USERNAME_KEY, username).apply();
            }
        }

        @Override
        public String getProxyAuthPassword() {
            if (prefs != null) {
                return prefs.getString(PROXY_AUTH_PASSWORD_KEY, "");
            }
            return "";
        }

        @Override
        public void setProxyAuthPassword(final String password) {
            if (prefs != null) {
                prefs.edit().putString(PROXY_AUTH_PASSWORD_KEY, password).apply();
            }
        }

        /**
         * A string in the secret store, distinct from AppPreferences.isCloudPwdEnhanced, which
         * reads a boolean from the plain store under a resource key.
         */
        @Override
        public String getCloudPwdEnhanced() {
            if (prefs != null) {
                return prefs.getString(CLOUD_PWD_ENHANCED_KEY, null);
            }
            return null;
        }

        @Override
        public void setCloudPwdEnhanced(final String value) {
            if (prefs != null) {
                prefs.edit().putString(CLOUD_PWD_ENHANCED_KEY, value).apply();
            }
        }

        @Override
        public String getAccount() {
            if (prefs != null) {
                return prefs.getString(ACCOUNT_KEY, null);
            }
            return null;
        }

        @Override
        public void setAccount(final String value) {
            if (prefs != null) {
                prefs.edit().putString(ACCOUNT_KEY, value).apply();
            }
        }

        @Override
        public String getAccountTemp() {
            if (prefs != null) {
                return prefs.getString(ACCOUNT_TEMP_KEY, null);
            }
            return null;
        }

        @Override
        public void setAccountTemp(final String value) {
            if (prefs != null) {
                prefs.edit().putString(ACCOUNT_TEMP_KEY, value).apply();
            }
        }

        @Override
        public String getCloudTempPwd() {
            if (prefs != null) {
                return prefs.getString(CLOUD_TEMP_PWD_KEY, null);
            }
            return null;
        }

        @Override
        public void setCloudTempPwd(final String value) {
            if (prefs != null) {
                prefs.edit().putString(CLOUD_TEMP_PWD_KEY, value).apply();
            }
        }

        /**
         * Returns null until a value is set or migrated; migrateDeprecatedPrefs copies the old
         * plain-store device UUID here under the same key.
         */
        @Override
        public String getDevUuid() {
            if (prefs != null) {
                return prefs.getString(DEV_UUID_KEY, null);
            }
            return null;
        }

        @Override
        public void setDevUuid(final String value) {
            if (prefs != null) {
                prefs.edit().putString(DEV_UUID_KEY, value).apply();
            }
        }

        /**
         * First tries EncryptedSharedPreferences: key names are encrypted with AES-256-SIV, which
         * is deterministic so a given name always maps to the same stored entry, and values with
         * AES-256-GCM, under a master key kept in the Android Keystore.
         */
        private SecretPrefs(final Context context) {
            SharedPreferences encryptedPrefs = null;
            try {
                final MasterKey masterKey =
                        new MasterKey
                                .Builder(context)
                                .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
                                .build();
                encryptedPrefs =
                        EncryptedSharedPreferences.create(
                                context,
                                SECRET_PREFS_NAME,
                                masterKey,
                                EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                                EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM);
            } catch (GeneralSecurityException e) {
                // Each failure is only logged; encryptedPrefs stays null so the fallback below is
                // attempted, and the final catch also covers runtime errors not listed above.
                LOGGER.error("create EncryptedSharedPreferences GeneralSecurityException:\n", e);
            } catch (IOException e) {
                LOGGER.error("create EncryptedSharedPreferences IOException:\n", e);
            } catch (IllegalArgumentException e) {
                LOGGER.error("create EncryptedSharedPreferences IllegalArgumentException:\n", e);
            } catch (Exception e) {
                LOGGER.error("create EncryptedSharedPreferences Exception:\n", e);
            }

            // Fall back to the legacy AES/CBC preferences when EncryptedSharedPreferences could not be created
            if (encryptedPrefs == null) {
                try {
                    // The password is the package name followed by whatever
                    // SystemInfo.getAndroidId returns, so the derived key depends on both and
                    // changes if either does, leaving earlier values unreadable; the salt is
                    // PreferenceUtils.SALT, with 1024 iterations and a 256-bit key.
                    PBEKeySpec pbeKeySpec = new PBEKeySpec((context.getPackageName() + SystemInfo.getAndroidId(context)).toCharArray(),
                            PreferenceUtils.SALT, 1024, 256);
                    // PBEWITHSHAAND256BITAES-CBC-BC is a BouncyCastle-style algorithm name; if no
                    // provider offers it, getInstance throws and the catch below leaves the store
                    // null.
                    SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance("PBEWITHSHAAND256BITAES-CBC-BC");
                    Key key = secretKeyFactory.generateSecret(pbeKeySpec);

                    // Rewraps the derived bytes as a plain AES key so a cipher using
                    // AES/CBC/PKCS5Padding accepts it.
                    SecretKeySpec kk = new SecretKeySpec(key.getEncoded(), "AES");

                    // Uses a different file name from the Jetpack store, so the two backends never
                    // read each other's file.
                    encryptedPrefs =
                            new EncryptedPrefsFactory.EncryptedPrefsBuilder()
                                    .name(LEGACY_PREFS_NAME)
                                    .key(kk)
                                    .algorithm("AES/CBC/PKCS5Padding")
                                    .iv(new IvParameterSpec(IV_BYTES))
                                    .build(context);
                } catch (Exception e) {
                    // Any failure here leaves encryptedPrefs null, which makes every secret
                    // accessor fall back to its empty or null default.
                    LOGGER.error("Exception:\n", e);
                }
            }
            // Assigned exactly once, after both attempts, because the field is final.
            prefs = encryptedPrefs;
        }
    }

    /**
     * Moves four entries from the plain store into the secret store under unchanged key names: the
     * device UUID and proxy password through migrateSecure with the given Crypto, and the proxy
     * username and cloud email through migrateSimple. The non-short-circuit |= makes every call
     * run even after one returns true; the combined flag only decides whether the success line is
     * logged. If the secret store failed to build, its null prefs are handed to the migrator as
     * is.
     */
    @Deprecated
    public void migrateDeprecatedPrefs(@NonNull final Crypto deprecatedCrypto) {
        PrefsMigrator prefsMigrator = new LegacyPrefsMigrator(getPrefs(), getSecretStore().getPrefs());
        boolean isMigrated = false;
        isMigrated |= prefsMigrator.migrateSecure(DEV_UUID_KEY, DEV_UUID_KEY, deprecatedCrypto);
        isMigrated |= prefsMigrator.migrateSecure(PROXY_AUTH_PASSWORD_KEY, PROXY_AUTH_PASSWORD_KEY, deprecatedCrypto);
        isMigrated |= prefsMigrator.migrateSimple(PROXY_AUTH_USERNAME_KEY, PROXY_AUTH_USERNAME_KEY);
        isMigrated |= prefsMigrator.migrateSimple("SP_KEY_CLOUD_EMAIL", "SP_KEY_CLOUD_EMAIL");
        if (isMigrated) {
            LOGGER.info("SharedPreference migrate successful");
        }
    }

    /**
     * Never null, though the store it returns may have null prefs when encryption setup failed.
     */
    @NonNull
    public SecretStore getSecretStore() {
        return secretStore;
    }

    public String getStbNotificationShown() {
        // Null until a value is saved, so callers can tell "never shown" apart from any stored
        // string.
        return prefs.getString(KEY_STB_NOTIFICATION_SHOWN, null);
    }

    public void setStbNotificationShown(final String value) {
        prefs.edit().putString(KEY_STB_NOTIFICATION_SHOWN, value).apply();
    }

    public int getSysMsgId() {
        return prefs.getInt(SYS_MSG_ID_KEY, 0);
    }

    public void setSysMsgId(final int value) {
        prefs.edit().putInt(SYS_MSG_ID_KEY, value).apply();
    }

    /**
     * Defaults to true, so a fresh install keeps the user logged in until this is set to false.
     */
    public Boolean getStayLogin() {
        return prefs.getBoolean(STAY_LOGIN_KEY, true);
    }

    /**
     * A null Boolean throws NullPointerException when unboxed for putBoolean; the same holds for
     * every Boolean-typed setter in this class.
     */
    public void setStayLogin(final Boolean value) {
        prefs.edit().putBoolean(STAY_LOGIN_KEY, value).apply();
    }

    /**
     * Any int the caller stored comes back unchanged; 0 is returned until one is set.
     */
    public int getLoginMode() {
        return prefs.getInt(LOGIN_MODE_KEY, 0);
    }

    public void setLoginMode(final int mode) {
        prefs.edit().putInt(LOGIN_MODE_KEY, mode).apply();
    }

    public Boolean getLoginFirst() {
        return prefs.getBoolean(LOGIN_FIRST_KEY, true);
    }

    public void setLoginFirst(final Boolean value) {
        prefs.edit().putBoolean(LOGIN_FIRST_KEY, value).apply();
    }

    public Boolean getAnywhereUpsellShow() {
        return prefs.getBoolean(ANYWHERE_UPSELL_SHOW_KEY, false);
    }

    public void setAnywhereUpsellShow(final Boolean shown) {
        prefs.edit().putBoolean(ANYWHERE_UPSELL_SHOW_KEY, shown).apply();
    }

    /**
     * Resource-keyed flag: the key string is fetched from the option_h8_value resource on every
     * call, and the true default applies only until a value is stored.
     */
    public Boolean getOption29() {
        return prefs.getBoolean(resources.getString(AppResources.StringIds.option_h8_value), true);
    }

    public Boolean isOptionH8Enabled() {
        return prefs.getBoolean(resources.getString(AppResources.StringIds.option_h8), false);
    }

    /**
     * Reads and writes the option_j8_value key, while getOption4 further down reads the different
     * key option_j8.
     */
    public Boolean isOption5Enabled() {
        return prefs.getBoolean(resources.getString(AppResources.StringIds.option_j8_value), true);
    }

    public void setOption5Enabled(final Boolean flag) {
        prefs.edit().putBoolean(resources.getString(AppResources.StringIds.option_j8_value), flag).apply();
    }

    public Boolean getImePrediction() {
        return prefs.getBoolean(IME_PREDICTION_KEY, false);
    }

    public void setImePrediction(final Boolean auto) {
        prefs.edit().putBoolean(IME_PREDICTION_KEY, auto).apply();
    }

    public Boolean getAutoPopupKeyboard() {
        return prefs.getBoolean(AUTO_POPUP_KEYBOARD_KEY, true);
    }

    public void setAutoPopupKeyboard(final Boolean auto) {
        prefs.edit().putBoolean(AUTO_POPUP_KEYBOARD_KEY, auto).apply();
    }

    public Boolean getOption34() {
        return prefs.getBoolean(resources.getString(AppResources.StringIds.option_m8), true);
    }

    public boolean getOption3() {
        return prefs.getBoolean(resources.getString(AppResources.StringIds.option_m8_enabled), true);
    }

    public Boolean getOption28() {
        return prefs.getBoolean(resources.getString(AppResources.StringIds.option_y8), false);
    }

    public Boolean getOptionI8() {
        return prefs.getBoolean(resources.getString(AppResources.StringIds.option_i8), false);
    }

    public Boolean getTrustDevice() {
        return prefs.getBoolean(TRUST_DEVICE_KEY, false);
    }

    public void setTrustDevice(final Boolean trust) {
        prefs.edit().putBoolean(TRUST_DEVICE_KEY, trust).apply();
    }

    public Boolean getOption33() {
        return prefs.getBoolean(resources.getString(AppResources.StringIds.option_g8), false);
    }

    public boolean getOption37() {
        return prefs.getBoolean(resources.getString(AppResources.StringIds.option_x7), false);
    }

    public boolean getOption21() {
        return prefs.getBoolean(resources.getString(AppResources.StringIds.option_y7), false);
    }

    /**
     * Writes the option_y7 key that getOption21 reads, so the two act as a pair.
     */
    public void setOptionY7(boolean enable) {
        prefs.edit().putBoolean(resources.getString(AppResources.StringIds.option_y7), enable).apply();
    }

    public boolean getOption22() {
        return prefs.getBoolean(resources.getString(AppResources.StringIds.option_d7), false);
    }

    public boolean getOption4() {
        return prefs.getBoolean(resources.getString(AppResources.StringIds.option_j8), true);
    }

    public boolean getOption32() {
        return prefs.getBoolean(resources.getString(AppResources.StringIds.option_f8), false);
    }

    @Override
    public String getBackgroundTimeout() {
        // The default is index 1 of run_background_entries, so that array needs at least two
        // entries or this throws ArrayIndexOutOfBoundsException; the key read here is the one
        // setRunBackgroundFile writes.
        String defaultValue = resources.getStringArray(CommonResources.ArrayIds.run_background_entries)[1];
        return prefs.getString("SP_KEY_RUN_BACKGROUND_FILE", defaultValue);
    }

    @Override
    public void setRunBackground(String value) {
        // Writes the _CMPT key that getRunBackground() reads back.
        prefs.edit().putString("SP_KEY_RUN_BACKGROUND_CMPT", value).apply();
    }

    @Override
    public String getRunBackground() {
        String defaultValue = resources.getStringArray(CommonResources.ArrayIds.run_background_entries)[1];
        return prefs.getString("SP_KEY_RUN_BACKGROUND_CMPT", defaultValue);
    }

    @Override
    public void setChatRunBackground(String value) {
        // Writes the _CHAT key that getChatRunBackground reads, with the same index-1 default as
        // the other run-background getters.
        prefs.edit().putString("SP_KEY_RUN_BACKGROUND_CHAT", value).apply();
    }

    @Override
    public String getChatRunBackground() {
        String defaultValue = resources.getStringArray(CommonResources.ArrayIds.run_background_entries)[1];
        return prefs.getString("SP_KEY_RUN_BACKGROUND_CHAT", defaultValue);
    }

    public boolean isOptionB7Enabled() {
        return prefs.getBoolean(resources.getString(AppResources.StringIds.option_b7), true);
    }

    public boolean isOptionE7Enabled() {
        return prefs.getBoolean(resources.getString(AppResources.StringIds.option_e7), false);
    }

    /** Setting 36: the USB device whitelist that the settings' USB whitelist dialog keeps. */
    public String getOption36() {
        // Delegates to getUserName, so it reads the user_name resource key and returns "" when
        // nothing is stored.
        return getUserName();
    }

    /**
     * Writes the option_e7 key that isOptionE7Enabled reads, whose default is false.
     */
    public void setOptionE7(final boolean enable) {
        prefs.edit().putBoolean(resources.getString(AppResources.StringIds.option_e7), enable).apply();
    }

    public Boolean getAskShare() {
        return prefs.getBoolean(ASK_SHARE, false);
    }

    public void setAskShare(final Boolean check) {
        prefs.edit().putBoolean(ASK_SHARE, check).apply();
    }

    /**
     * Defaults to true, unlike getAskShare, so the rating prompt is offered until it is turned
     * off.
     */
    public Boolean getAskRating() {
        return prefs.getBoolean(ASK_RATING, true);
    }

    public void setAskRating(final Boolean check) {
        prefs.edit().putBoolean(ASK_RATING, check).apply();
    }

    /**
     * Maps the stored rule string to its position in same_name_file_rules, taking the first match.
     * When nothing is stored (equals(null) is false for every entry) or the text matches no entry,
     * it returns 1. Example: entries [a, b, c] with "c" stored gives 2, and "x" stored gives 1. It
     * resolves the array through the passed context rather than the resources field.
     */
    @Override
    public int getSameNameRule(final Context context) {
        final String[] filenameRules = context.getResources().getStringArray(AppResources.ArrayIds.same_name_file_rules);
        String prefsRule = prefs.getString("SP_KEY_SAME_NAME_FILE_RULE", null);
        int idx = 1;
        for (int i = 0; i < filenameRules.length; i++) {
            if (filenameRules[i].equals(prefsRule)) {
                idx = i;
                break;
            }
        }
        return idx;
    }

    /**
     * A plain counter; 0 until set, and any int, negatives included, is stored unchanged.
     */
    public int getAskRatingLater() {
        return prefs.getInt(ASK_RATING_LATER, 0);
    }

    public void setAskRatingLater(final int later) {
        prefs.edit().putInt(ASK_RATING_LATER, later).apply();
    }

    public int getAskShareLater() {
        return prefs.getInt(ASK_SHARE_LATER, 0);
    }

    public void setAskShareLater(final int later) {
        prefs.edit().putInt(ASK_SHARE_LATER, later).apply();
    }

    public boolean isOptionK8Set() {
        return prefs.getBoolean(resources.getString(AppResources.StringIds.option_k8), false);
    }

    public String getCustomValue() {
        return prefs.getString(resources.getString(AppResources.StringIds.custom_value), "");
    }

    /**
     * The default is the first entry of mode_entries, so an empty array makes this throw.
     */
    public String getCustomValueName() {
        return prefs.getString(resources.getString(AppResources.StringIds.custom_value_name), resources.getStringArray(AppResources.ArrayIds.mode_entries)[0]);
    }

    public void setCustomValueName(final String name) {
        prefs.edit().putString(resources.getString(AppResources.StringIds.custom_value), name).apply();
    }

    public String getRunBackgroundFileValue() {
        String defaultValue = resources.getStringArray(CommonResources.ArrayIds.run_background_entries)[1];
        return prefs.getString(resources.getString(AppResources.StringIds.run_background_file), defaultValue);
    }

    public void setRunBackgroundFileValue(final String flag) {
        prefs.edit().putString(resources.getString(AppResources.StringIds.run_background_file), flag).apply();
    }

    /**
     * The value is stored as a string and parsed here: a missing or empty value gives 60000, and
     * text that is not an int (for example "abc" or a number past int range) is logged and also
     * gives 60000, while "30000" gives 30000. Negative numbers pass through unchanged.
     */
    public int getConnectTimeout() {
        int value;
        final String number = prefs.getString(resources.getString(AppResources.StringIds.connect_timeout), "60000");
        try {
            value = Integer.valueOf(TextUtils.isEmpty(number) ? "60000" : number);
        } catch (Exception e) {
            LOGGER.error("Exception:\n", e);
            value = 60000;
        }
        return value;
    }

    public void setConnectTimeout(final String value) {
        prefs.edit().putString(resources.getString(AppResources.StringIds.connect_timeout), value).apply();
    }

    /**
     * Starts at 0, so a missing, empty or unparseable value all end as 0, the last one after
     * logging the parse error.
     */
    public long getTimeoutValue() {
        long value = 0;
        String number = prefs.getString(resources.getString(AppResources.StringIds.timeout_value), "0");
        try {
            value = Long.parseLong(TextUtils.isEmpty(number) ? "0" : number);
        } catch (Exception e) {
            LOGGER.error("Exception:\n", e);
        }
        return value;
    }

    public void setTimeoutValue(final String value) {
        prefs.edit().putString(resources.getString(AppResources.StringIds.timeout_value), value).apply();
    }

    /**
     * Same parsing as getConnectTimeout but with 3 as the fallback for missing, empty or
     * unparseable values.
     */
    public int getTimeoutSeconds() {
        int value;
        String number = prefs.getString(resources.getString(AppResources.StringIds.timeout_seconds), "3");
        try {
            value = Integer.valueOf(TextUtils.isEmpty(number) ? "3" : number);
        } catch (Exception e) {
            LOGGER.error("Exception:\n", e);
            value = 3;
        }
        return value;
    }

    public void setTimeoutSeconds(final String value) {
        prefs.edit().putString(resources.getString(AppResources.StringIds.timeout_seconds), value).apply();
    }

    /**
     * The index is kept as a string and defaults to "3", which selects the fourth entry of
     * resolution_values.
     */
    public String getResolutionIndex() {
        return prefs.getString(resources.getString(AppResources.StringIds.keyUpdateInterval), "3");
    }

    /**
     * index must lie within resolution_values, or ArrayIndexOutOfBoundsException is thrown.
     */
    public int getResolution(int index) {
        return resources.getIntArray(CommonResources.ArrayIds.resolution_values)[index];
    }

    /**
     * Has no parse guard: an empty or non-numeric stored index throws NumberFormatException, and
     * an index beyond the array throws ArrayIndexOutOfBoundsException.
     */
    public int getResolutionFromIndex() {
        int index = Integer.parseInt(getResolutionIndex());
        return resources.getIntArray(CommonResources.ArrayIds.resolution_values)[index];
    }

    /**
     * Writes the custom_value_name key, which getCustomValueName reads back.
     */
    public void setResolutionMode(String mode) {
        prefs.edit().putString(resources.getString(AppResources.StringIds.custom_value_name), mode).apply();
    }

    public Boolean getHasShownPriceAlert() {
        return prefs.getBoolean(HAS_SHOW_PRICE_ALERT_KEY, false);
    }

    public void setHasShownPriceAlert(Boolean hasShown) {
        prefs.edit().putBoolean(HAS_SHOW_PRICE_ALERT_KEY, hasShown).apply();
    }

    public Boolean getFirstRun() {
        return prefs.getBoolean(FIRSTRUN_KEY, true);
    }

    public void setFirstRun(Boolean first) {
        prefs.edit().putBoolean(FIRSTRUN_KEY, first).apply();
    }

    /**
     * Writes the literal SP_KEY_RUN_BACKGROUND_FILE key that getBackgroundTimeout reads; the
     * run_background_file resource key used by getRunBackgroundFileValue is a separate entry
     * unless that resource string is the same text.
     */
    public void setRunBackgroundFile(String value) {
        prefs.edit().putString("SP_KEY_RUN_BACKGROUND_FILE", value).apply();
    }

    public boolean isSavedFlag() {
        return prefs.getBoolean(resources.getString(AppResources.StringIds.saved_flag), false);
    }

    public int getTimes() {
        return prefs.getInt(TIMES_KEY, 0);
    }

    public void setTimes(int value) {
        prefs.edit().putInt(TIMES_KEY, value).apply();
    }

    public String getUserName() {
        return prefs.getString(resources.getString(AppResources.StringIds.user_name), "");
    }

    public void setUserName(String value) {
        prefs.edit().putString(resources.getString(AppResources.StringIds.user_name), value).apply();
    }

    /**
     * Returns true without reading any preference.
     */
    public boolean isGlobalLookupSupported() {
        return true;
    }

    public boolean isExperimentalEnabled() {
        return prefs.getBoolean(ENABLE_EXPERIMENTAL_KEY, false);
    }

    public void setExperimentalEnabled(final boolean enabled) {
        prefs.edit().putBoolean(ENABLE_EXPERIMENTAL_KEY, enabled).apply();
    }

    /**
     * Final, so subclasses cannot redirect the endpoint; the choice is re-evaluated on every call,
     * so toggling be_qa_enabled takes effect immediately.
     */
    public final String getApiBaseUrl() {
        if (isBeQaEnabled()) {
            return BE_QA_API_URL;
        }
        return "https://v3-src-android.api.example";

    }

    public boolean isBeQaEnabled() {
        return prefs.getBoolean(resources.getString(AppResources.StringIds.be_qa_enabled), false);
    }

    public boolean isDevelopmentEnabled() {
        return prefs.getBoolean(ENABLE_DEVELOPMENT_KEY, false);
    }

    public void setDevelopmentEnabled(final boolean enabled) {
        prefs.edit().putBoolean(ENABLE_DEVELOPMENT_KEY, enabled).apply();
    }

    public boolean isLoginWebAutoDismiss() {
        return prefs.getBoolean(LOGIN_WEB_AUTO_DISMISS_KEY, true);
    }

    public void setLoginWebAutoDismiss(final boolean autoDismiss) {
        prefs.edit().putBoolean(LOGIN_WEB_AUTO_DISMISS_KEY, autoDismiss).apply();
    }

    /**
     * Defaults to true, so the proxy counts as enabled until it is explicitly switched off.
     */
    public boolean isProxyEnabled() {
        return prefs.getBoolean(ENABLE_PROXY_KEY, true);
    }

    public void setProxyEnabled(final boolean enabled) {
        prefs.edit().putBoolean(ENABLE_PROXY_KEY, enabled).apply();
    }

    public boolean getAgreeAppPrivacy() {
        return prefs.getBoolean(AGREE_APP_PRIVACY_KEY, false);
    }

    public void setAgreeAppPrivacy(final boolean agree) {
        prefs.edit().putBoolean(AGREE_APP_PRIVACY_KEY, agree).apply();
    }


    public boolean getAgreeLoginPrivacy() {
        return prefs.getBoolean(AGREE_LOGIN_PRIVACY_KEY, false);
    }

    public void setAgreeLoginPrivacy(final boolean agree) {
        prefs.edit().putBoolean(AGREE_LOGIN_PRIVACY_KEY, agree).apply();
    }

    /**
     * Returns 0 until a time is stored; the unit is whatever the caller passed to setUpdateTime.
     */
    public long getUpdateTime() {
        return prefs.getLong(UPDATE_TIME_KEY, 0);
    }

    public void setUpdateTime(final long updateTime) {
        prefs.edit().putLong(UPDATE_TIME_KEY, updateTime).apply();
    }


    /**
     * An empty string means no version has been skipped yet.
     */
    public String getUpdateSkipVersion() {
        return prefs.getString(UPDATE_SKIP_VERSION_KEY, "");
    }

    public void setUpdateSkipVersion(final String updateSkipVersion) {
        prefs.edit().putString(UPDATE_SKIP_VERSION_KEY, updateSkipVersion).apply();
    }


    public int getAuthMethod() {
        return prefs.getInt(AUTH_METHOD_KEY, 0);
    }

    public void setAuthMethod(final int method) {
        prefs.edit().putInt(AUTH_METHOD_KEY, method).apply();
    }

    public boolean isShowRegion() {
        return prefs.getBoolean(SHOW_REGION_KEY, false);
    }

    public String getLookupRegion() {
        return prefs.getString(LOOKUP_REGION_KEY, null);
    }

    /**
     * The key is read from AppResources.Id rather than StringIds, but is still resolved with
     * getString like the other resource keys.
     */
    public boolean isDebugEnabled() {
        return prefs.getBoolean(resources.getString(AppResources.Id.key_enable_debug), false);
    }

    public boolean isAutoConnectEnabled() {
        return prefs.getBoolean(AUTO_CONNECT_KEY, true);
    }

    public boolean isNetworkDegradationEnabled() {
        return prefs.getBoolean(NETWORK_DEGRADATION_KEY, false);
    }

    /** The older general settings page's switches, under the keys their readers use. */
    public Boolean getHintCheck() {
        // HINTCHECK, AUTOLOCK and USRTRACK are literal keys with no matching constants, so the
        // strings here must match whatever screen writes them.
        return prefs.getBoolean("HINTCHECK", true);
    }

    public Boolean getAutoLock() {
        return prefs.getBoolean("AUTOLOCK", false);
    }

    /**
     * Reads a fourth run-background key, SP_KEY_RUN_BACKGROUND, distinct from the _FILE, _CMPT and
     * _CHAT ones, with the index-1 default resolved through the given context.
     */
    public String getRunBackground(Context context) {
        String defaultValue = context.getResources().getStringArray(CommonResources.ArrayIds.run_background_entries)[1];
        return prefs.getString("SP_KEY_RUN_BACKGROUND", defaultValue);
    }

    public Boolean getShowOffline() {
        return prefs.getBoolean(KEY_SHOW_OFTEN, true);
    }

    public Boolean getCompatibleMode() {
        return prefs.getBoolean("SP_KEY_COMPATIBLE_MODE", false);
    }

    public Boolean getTwoFingerSwitchTrackpad() {
        return prefs.getBoolean("SP_KEY_2FINGER_SWITCH_TRACKPAD", false);
    }

    public Boolean getUserTrack() {
        return prefs.getBoolean("USRTRACK", true);
    }

    public Boolean getLowLatencyAudioSupport() {
        return prefs.getBoolean("SP_KEY_LOW_LATENCY_AUDIO_SUPPORT", false);
    }

    public boolean isUpdateEnabled() {
        return prefs.getBoolean(resources.getString(AppResources.StringIds.keyUpdateCheck), true);
    }

    public boolean isGeneralOptionEnabled() {
        return prefs.getBoolean(resources.getString(AppResources.StringIds.keyGeneralOption), false);
    }

    public boolean isStoredOptionEnabled() {
        return prefs.getBoolean(resources.getString(AppResources.StringIds.keyStoredOption), false);
    }

    public boolean isExtraOptionEnabled() {
        return prefs.getBoolean(resources.getString(AppResources.StringIds.keyExtraOption), false);
    }

    /**
     * A boolean in the plain store, separate from the string that SecretPrefs keeps under
     * CLOUD_PWD_ENHANCED_KEY.
     */
    public boolean isCloudPwdEnhanced() {
        return prefs.getBoolean(resources.getString(AppResources.StringIds.keyCloudPwdEnhanced), false);
    }

    /** The privacy list, compatible and remote-connection switches are stored by their own screens under their keys. */
    public String getPrivacyListValue() {
        // Returns null when the list has never been saved.
        return prefs.getString(resources.getString(ResourceIds.string.pref_key_privacy_list), null);
    }

    public boolean isCompatibleEnabled() {
        return prefs.getBoolean(resources.getString(ResourceIds.string.pref_key_compatible_switch), false);
    }

    public boolean isRemoteConnectionDeviceEnabled() {
        return prefs.getBoolean(resources.getString(ResourceIds.string.pref_key_remote_connection_device), false);
    }

    public boolean isPushEnabled() {
        return prefs.getBoolean(resources.getString(AppResources.StringIds.keyPush), false);
    }

    /**
     * Exposes the plain store itself; migrateDeprecatedPrefs reads it as the migration source, and
     * writes made through it skip the typed defaults above.
     */
    public SharedPreferences getPrefs() {
        return this.prefs;
    }
}
