package com.galsario.remote.preference;

import android.os.Bundle;

import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreferenceCompat;

import com.galsario.remote.LogoutReason;
import com.galsario.remote.RemoteApp;
import com.galsario.remote.ResourceIds;
import com.galsario.remote.UserAccount;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FragmentCompatible extends PreferenceFragmentCompat {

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
        // With no account the app logs out with auto-login, finishes the host and leaves the
        // preference unset.
        if (userAccount == null) {
            ((RemoteApp) j0().getApplicationContext()).logout(LogoutReason.LOGOUT_AND_AUTO_LOGIN);
            j0().finish();
            return;
        }

        // The result is cast and used without a null check, so the key must exist in
        // preference_compatible.
        SwitchPreferenceCompat prefCSWB = (SwitchPreferenceCompat) C3().findPreference(getString(ResourceIds.string.pref_key_compatible_switch));
        prefCSWB.A1(settings.isCompatibleEnabled());
    }

    @Override
    public void onCreatePreferences(Bundle bundle, String s) {
        setPreferencesFromResource(ResourceIds.xml.preference_compatible, s);
    }

    @Override
    public void b2() {
        super.b2();
        LOG.trace("");

        androidx.appcompat.app.ActionBar actionBar = ((androidx.appcompat.app.AppCompatActivity) j0()).f1();
        if (actionBar != null) {
            actionBar.setTitle(ResourceIds.string.title_compatible);
        }
    }
}
