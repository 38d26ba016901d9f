/*
 * Privacy screen with a single list. super.onCreate inflates preference_privacy through
 * onCreatePreferences. onCreate then checks the session and, when an account exists, sets the list
 * from the app preferences and attaches a listener that accepts every change. onStart sets the
 * action-bar title.
 */
package com.galsario.remote.preference;

import android.os.Bundle;

import androidx.preference.PreferenceFragmentCompat;

import com.galsario.remote.LogoutMode;
import com.galsario.remote.RemoteApp;
import com.galsario.remote.ResourceIds;
import com.galsario.remote.AccountItem;
import com.galsario.remote.preference.widget.WidgetListPreference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FragmentPrivacy extends PreferenceFragmentCompat {

    private static final Logger LOG = LoggerFactory.getLogger("ST-Remote");
    public static final String FRAGMENT_TAG = "FragmentPrivacy";

    private AppPreferences settings;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LOG.trace("");
        // Fetched before the session check, like the other preference screens.
        settings = ((RemoteApp) getContext().getApplicationContext()).getAppPrefs();

        // check session
        AccountItem userAccount = ((RemoteApp) getActivity().getApplication()).getAccountProvider().getAccount();
        // With no account, the app logs out with LOGOUT_AND_AUTO_LOGIN and finishes. The return
        // skips the list setup.
        if (userAccount == null) {
            ((RemoteApp) getActivity().getApplicationContext()).logout(LogoutMode.LOGOUT_AND_AUTO_LOGIN);
            getActivity().finish();
            return;
        }

        // The list starts from the value stored in the app preferences.
        WidgetListPreference prefCPC = (WidgetListPreference) getPreferenceScreen().findPreference(getString(ResourceIds.string.pref_key_privacy_list));
        // If the key is missing, the list setup is skipped.
        if (null != prefCPC) {
            prefCPC.setValue(settings.getPrivacyListValue());
            // Returning true accepts every new value; the listener does nothing else.
            prefCPC.setOnPreferenceChangeListener((preference, newValue) -> {
                return true;
            });
        }
    }

    @Override
    public void onCreatePreferences(Bundle bundle, String s) {
        // Runs inside super.onCreate, so the screen exists when onCreate reaches findPreference.
        setPreferencesFromResource(ResourceIds.xml.preference_privacy, s);
    }

    @Override
    public void onStart() {
        super.onStart();
        LOG.trace("");

        androidx.appcompat.app.ActionBar actionBar = ((androidx.appcompat.app.AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            // Title set on every onStart.
            actionBar.setTitle(ResourceIds.string.title_privacy);
        }
    }
}
