/*
 * Answers integer-keyed option lookups from a mix of fixed constants, values read from
 * AppPreferences, a device identifier created once and then kept in the preferences' secret store,
 * and proxy details taken from the app's intent holder. get dispatches on the option number and
 * returns the value boxed as Object, so callers must cast it to that option's type. set writes
 * back only option 5. Shared preferences come from the same AppPreferences, while per-account
 * stores are new UserPrefsStore objects.
 */
package com.galsario.remote;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.galsario.remote.preference.AppPreferences;
import com.galsario.remote.preference.PreferenceStore;
import com.galsario.remote.preference.UserPrefsStore;
import com.galsario.remote.utils.SystemInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AppSettingsProvider implements RemotePreferences {
    private static final Logger LOG = LoggerFactory.getLogger("ST-Main");

    /**
     * Backing store for every option that is not a fixed constant; it also supplies the secret
     * store that holds the device id.
     */
    private final AppPreferences prefs;
    /**
     * Application object, used to generate the unique id for option 0 and to reach the intent
     * holder for option 31.
     */
    private final RemoteApp context;

    public AppSettingsProvider(RemoteApp context, AppPreferences prefs) {
        this.context = context;
        this.prefs = prefs;
    }

    @Override
    public SharedPreferences getSharedPreferences() {
        return prefs.getPrefs();
    }

    @NonNull
    @Override
    public PreferenceStore createPreferenceStore(Context context, AccountItem user) {
        // A new store is built on every call for the given account; the context parameter shadows
        // the field, so the store receives the caller's context rather than the app object.
        return new UserPrefsStore(context, user);
    }

    // Returns the value of the option with the given key, or null for an unknown key.
    @Override
    public Object get(int option) {
        // Stays null when no case matches, which is how an unknown option reaches the caller.
        Object value = null;

        switch(option){
            case 0:
                // Generate and store the value on first access
                value = prefs.getSecretStore().getDevUuid();
                // isEmpty is true for both null and "", so a missing or empty stored id triggers
                // generation; writing the new id back makes later calls return the same value.
                if(TextUtils.isEmpty((String) value)){
                    value = SystemInfo.getUniqueId(context);
                    prefs.getSecretStore().setDevUuid((String) value);
                }
                break;
            case 1:
                // Options with literal values ignore stored preferences entirely, so changing one
                // means editing this switch.
                value = false;
                break;
            case 2:
                value = true;
                break;
            case 3:
                value = prefs.getOption3();
                break;
            case 4:
                value = prefs.getOption4();
                break;
            case 5:
                value = prefs.isOption5Enabled();
                break;
            case 6:
                value = true;
                break;
            case 7:
                value = true;
                break;
            case 8:
                value = false;
                break;
            case 9:
                value = true;
                break;
            case 10:
                value = false;
                break;
            case 11:
                value = false;
                break;
            case 12:
                value = false;
                break;
            case 13:
                value = false;
                break;
            case 14:
                value = true;
                break;
            case 15:
                value = false;
                break;
            case 16:
                value = true;
                break;
            case 17:
                value = true;
                break;
            case 18:
                value = false;
                break;
            case 19:
                value = false;
                break;
            case 20:
                value = true;
                break;
            case 21:
                value = prefs.getOption21();
                break;
            case 22:
                value = prefs.getOption22();
                break;
            case 23:
                value = true;
                break;
            case 24:
                value = true;
                break;
            case 25:
                value = true;
                break;
            case 26:
                value = true;
                break;
            case 27:
                value = false;
                break;
            case 28:
                value = prefs.getOption28();
                break;
            case 29:
                value = prefs.getOption29();
                break;
            case 30:
                value = false;
                break;
            case 31:
                // Read from the app's intent holder on each call rather than from preferences, so
                // it reflects whatever proxy info the app holds at that moment.
                value = context.getAppIntentHolder().getProxyInfo();
                break;
            case 32:
                value = prefs.getOption32();
                break;
            case 33:
                value = prefs.getOption33();
                break;
            case 34:
                value = prefs.getOption34();
                break;
            case 35:
                value = false;
                break;
            case 36:
                value = prefs.getOption36();
                break;
            case 37:
                value = prefs.getOption37();
                break;
            default:
                break;
        }
        return value;
    }

    @Override
    public void set(int option, Object value) {
        // Only option 5 is writable; any other number passes through with no effect and no error.
        // The value is cast to Boolean, so a non-Boolean argument throws ClassCastException.
        switch(option) {
            case 5:
                prefs.setOption5Enabled((Boolean) value);
                break;
        }
    }
}
