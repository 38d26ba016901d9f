package com.galsario.remote.preference;

import android.os.Bundle;

import androidx.preference.PreferenceFragmentCompat;

import com.galsario.remote.LogoutReason;
import com.galsario.remote.RemoteApp;
import com.galsario.remote.ResourceIds;
import com.galsario.remote.UserAccount;
import com.galsario.remote.preference.widget.WidgetListPreference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FragmentPrivacy extends PreferenceFragmentCompat {

    private static final Logger LOG = LoggerFactory.getLogger("ST-Remote");
    public static final String FRAGMENT_TAG = "FragmentPrivacy";

    private SettingsStore settings;

    @Override
    public void E1(Bundle savedInstanceState) {
        super.E1(savedInstanceState);
        LOG.trace("");
        // settings is read before the session check, so it is set even when the host ends up
        // finished.
        settings = ((RemoteApp) r0().getApplicationContext()).getSettingsStore();

        // check session
        UserAccount userAccount = ((RemoteApp) j0().getApplication()).getAccountProvider().getAccount();
        // With no account the app logs out with auto-login, finishes the host and leaves the list
        // unset.
        if (userAccount == null) {
            ((RemoteApp) j0().getApplicationContext()).logout(LogoutReason.LOGOUT_AND_AUTO_LOGIN);
            j0().finish();
            return;
        }

        // The list starts from the value in SettingsStore.
        WidgetListPreference prefCPC = (WidgetListPreference) C3().findPreference(getString(ResourceIds.string.pref_key_privacy_list));
        if (null != prefCPC) {
            prefCPC.setValue(settings.getPrivacyListValue());
            // Returning true lets the list accept every choice.
            prefCPC.setOnPreferenceChangeListener((preference, newValue) -> {
                return true;
            });
        }
    }

    @Override
    public void onCreatePreferences(Bundle bundle, String s) {
        setPreferencesFromResource(ResourceIds.xml.preference_privacy, s);
    }

    @Override
    public void b2() {
        super.b2();
        LOG.trace("");

        androidx.appcompat.app.ActionBar actionBar = ((androidx.appcompat.app.AppCompatActivity) j0()).f1();
        if (actionBar != null) {
            actionBar.setTitle(ResourceIds.string.title_privacy);
        }
    }
}
