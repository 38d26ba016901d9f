/*
 * Settings screen for the compatibility switch. super.onCreate inflates the preference XML through
 * onCreatePreferences, so the screen exists when onCreate then checks the session. With no
 * account, it logs out and finishes; otherwise it seeds the switch from the app preferences.
 * onStart sets the action-bar title.
 */
package com.galsario.remote.preference;

import android.os.Bundle;

import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreferenceCompat;

import com.galsario.remote.LogoutMode;
import com.galsario.remote.RemoteApp;
import com.galsario.remote.ResourceIds;
import com.galsario.remote.AccountItem;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FragmentCompatible extends PreferenceFragmentCompat {

    private static final Logger LOG = LoggerFactory.getLogger("ST-Remote");
    public static final String FRAGMENT_TAG = "FragmentPrivacy";

    private AppPreferences settings;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LOG.trace("");
        // The app preferences are fetched before the session check, so this happens even when the
        // screen is about to close.
        settings = ((RemoteApp) getContext().getApplicationContext()).getAppPrefs();

        // check session
        AccountItem userAccount = ((RemoteApp) getActivity().getApplication()).getAccountProvider().getAccount();
        // With no account, the app logs out with LOGOUT_AND_AUTO_LOGIN and finishes the activity.
        // The return skips the switch setup.
        if (userAccount == null) {
            ((RemoteApp) getActivity().getApplicationContext()).logout(LogoutMode.LOGOUT_AND_AUTO_LOGIN);
            getActivity().finish();
            return;
        }

        // No null check, so the key must exist in preference_compatible.
        SwitchPreferenceCompat prefCSWB = (SwitchPreferenceCompat) getPreferenceScreen().findPreference(getString(ResourceIds.string.pref_key_compatible_switch));
        // Only the initial checked state is set here; no change listener is attached.
        prefCSWB.setChecked(settings.isCompatibleEnabled());
    }

    @Override
    public void onCreatePreferences(Bundle bundle, String s) {
        // Runs inside super.onCreate, before the rest of onCreate.
        setPreferencesFromResource(ResourceIds.xml.preference_compatible, s);
    }

    @Override
    public void onStart() {
        super.onStart();
        LOG.trace("");

        androidx.appcompat.app.ActionBar actionBar = ((androidx.appcompat.app.AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(ResourceIds.string.title_compatible);
        }
    }
}
