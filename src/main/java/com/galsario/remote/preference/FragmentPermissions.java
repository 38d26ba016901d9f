package com.galsario.remote.preference;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.galsario.remote.LogoutReason;
import com.galsario.remote.RemoteApp;
import com.galsario.remote.ResourceIds;
import com.galsario.remote.UserAccount;
import com.galsario.remote.bean.feature.FeatureSet;
import com.galsario.remote.feature.FeatureManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FragmentPermissions extends PreferenceFragmentCompat {

    private static final Logger LOG = LoggerFactory.getLogger("ST-Remote");
    public static final String FRAGMENT_TAG = "FragmentPermissions";

    /**
     * Checks the session, then binds each permission preference to PreferenceSettings for the
     * signed-in account.
     */
    @Override
    public void E1(Bundle savedInstanceState) {
        super.E1(savedInstanceState);
        LOG.trace("");

        // check session
        UserAccount userAccount = ((RemoteApp) j0().getApplication()).getAccountProvider().getAccount();
        if (userAccount == null) {
            ((RemoteApp) j0().getApplicationContext()).logout(LogoutReason.LOGOUT_AND_AUTO_LOGIN);
            j0().finish();
            return;
        }

        FeatureSet mFeatureSet = FeatureManager.getInstance().getFeatureSet();
        // Built for userAccount, so reads and writes below apply to that account's settings.
        final PreferenceSettings preferenceSettings = new PreferenceSettings(j0().getApplicationContext(), userAccount);
        Preference preference;

        preference = findPreference(getString(ResourceIds.string.pref_key_permission_feature_20));
        if (null != preference) {
            // Feature 20 is gated by isFeatureAvailable, while feature 21 below is gated by
            // isFeatureEnabled.
            preference.o1(mFeatureSet.isFeatureAvailable(20));
            // Each permission getter here is called with true.
            preference.N0(preferenceSettings.getPermissionFeature20(true));
            preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(@NonNull Preference preference, Object newValue) {
                    // newValue is cast to Boolean, so this must be a two-state preference or the
                    // cast throws. Returning true lets the preference accept the new value.
                    preferenceSettings.setPermissionFeature20((Boolean) newValue);
                    return true;
                }
            });
        }

        preference = findPreference(getString(ResourceIds.string.pref_key_permission_feature_21));
        if (null != preference) {
            preference.o1(mFeatureSet.isFeatureEnabled(21));
            preference.N0(preferenceSettings.getPermissionFeature21(true));
            preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(@NonNull Preference preference, Object newValue) {
                    preferenceSettings.setPermissionFeature21((Boolean) newValue);
                    return true;
                }
            });
        }

        // Unlike the two above, this and the team preference are used without a null check, so
        // both keys must exist in preference_permissions.
        preference = findPreference(getString(ResourceIds.string.pref_key_permission_business_team));
        // The feature set is fetched again here rather than reusing mFeatureSet.
        preference.o1(FeatureManager.getInstance().getFeatureSet().hasTeamFeature("business_team"));
        preference.N0(preferenceSettings.getPermissionBusinessTeam(true));
        preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(@NonNull Preference preference, Object newValue) {
                preferenceSettings.setPermissionBusinessTeam((Boolean) newValue);
                return true;
            }
        });

        preference = findPreference(getString(ResourceIds.string.pref_key_permission_team));
        preference.o1(FeatureManager.getInstance().getFeatureSet().isTeamEnabled());
        preference.N0(preferenceSettings.getPermissionTeam(true));
        preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(@NonNull Preference preference, Object newValue) {
                preferenceSettings.setPermissionTeam((Boolean) newValue);
                return true;
            }
        });
    }

    @Override
    public void onCreatePreferences(Bundle bundle, String s) {
        setPreferencesFromResource(ResourceIds.xml.preference_permissions, s);
    }

    @Override
    public void b2() {
        super.b2();
        LOG.trace("");

        androidx.appcompat.app.ActionBar actionBar = ((androidx.appcompat.app.AppCompatActivity) j0()).f1();
        if (actionBar != null) {
            actionBar.setTitle(ResourceIds.string.title_permissions);
        }
    }
}
