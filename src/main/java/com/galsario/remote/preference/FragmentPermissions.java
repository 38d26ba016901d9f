/*
 * Permissions screen with four switches. After the session check, each switch's visibility comes
 * from a FeatureManager check and its checked state from the account's UserPrefs, with true as the
 * default. A change listener writes each new value back to UserPrefs. super.onCreate has already
 * inflated preference_permissions through onCreatePreferences, so findPreference can find the keys
 * in onCreate.
 */
package com.galsario.remote.preference;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.TwoStatePreference;

import com.galsario.remote.AccountItem;
import com.galsario.remote.LogoutMode;
import com.galsario.remote.RemoteApp;
import com.galsario.remote.ResourceIds;
import com.galsario.remote.bean.feature.FeatureManager;
import com.galsario.remote.feature.FeatureViewModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FragmentPermissions extends PreferenceFragmentCompat {

    private static final Logger LOG = LoggerFactory.getLogger("ST-Remote");
    public static final String FRAGMENT_TAG = "FragmentPermissions";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LOG.trace("");

        // check session
        AccountItem userAccount = ((RemoteApp) getActivity().getApplication()).getAccountProvider().getAccount();
        // With no account, the app logs out with LOGOUT_AND_AUTO_LOGIN and finishes. The return
        // skips every switch.
        if (userAccount == null) {
            ((RemoteApp) getActivity().getApplicationContext()).logout(LogoutMode.LOGOUT_AND_AUTO_LOGIN);
            getActivity().finish();
            return;
        }

        // Read once and used for features 20 and 21; the last two switches fetch the feature set
        // again.
        FeatureManager mFeatureSet = FeatureViewModel.getInstance().getFeatureSet();
        // Built from the signed-in account, so every read and write below goes through that
        // account's UserPrefs.
        final UserPrefs preferenceSettings = new UserPrefs(getActivity().getApplicationContext(), userAccount);
        Preference preference;

        preference = findPreference(getString(ResourceIds.string.pref_key_permission_feature_20));
        // Missing keys are skipped for the first two switches only.
        if (null != preference) {
            // Feature 20 is gated by hasAllTeamPermission, while feature 21 below is gated by
            // hasSupportPermission.
            preference.setVisible(mFeatureSet.hasAllTeamPermission(20));
            ((TwoStatePreference) preference).setChecked(preferenceSettings.isSecureModeEnabled(true));
            preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(@NonNull Preference preference, Object newValue) {
                    // The cast relies on a two-state preference delivering a Boolean. Returning
                    // true lets the preference take the new value.
                    preferenceSettings.setSecureModeEnabled((Boolean) newValue);
                    return true;
                }
            });
        }

        preference = findPreference(getString(ResourceIds.string.pref_key_permission_feature_21));
        if (null != preference) {
            // A hidden switch still gets its checked state and listener.
            preference.setVisible(mFeatureSet.hasSupportPermission(21));
            ((TwoStatePreference) preference).setChecked(preferenceSettings.isAutoConnectEnabled(true));
            preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(@NonNull Preference preference, Object newValue) {
                    preferenceSettings.setAutoConnectEnabled((Boolean) newValue);
                    return true;
                }
            });
        }

        preference = findPreference(getString(ResourceIds.string.pref_key_permission_business_team));
        // No null check here or for the team switch below, so both keys must exist in
        // preference_permissions.
        preference.setVisible(FeatureViewModel.getInstance().getFeatureSet().isTeamEntitled("business_team"));
        ((TwoStatePreference) preference).setChecked(preferenceSettings.isLaunchOnStartupEnabled(true));
        preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(@NonNull Preference preference, Object newValue) {
                // Writes to UserPrefs, the same store used to seed the switch.
                preferenceSettings.setLaunchOnStartupEnabled((Boolean) newValue);
                return true;
            }
        });

        preference = findPreference(getString(ResourceIds.string.pref_key_permission_team));
        // Shown only when isTeamActive() returns true.
        preference.setVisible(FeatureViewModel.getInstance().getFeatureSet().isTeamActive());
        ((TwoStatePreference) preference).setChecked(preferenceSettings.isNotificationEnabled(true));
        preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(@NonNull Preference preference, Object newValue) {
                // Returning true accepts the change.
                preferenceSettings.setNotificationEnabled((Boolean) newValue);
                return true;
            }
        });
    }

    @Override
    public void onCreatePreferences(Bundle bundle, String s) {
        setPreferencesFromResource(ResourceIds.xml.preference_permissions, s);
    }

    @Override
    public void onStart() {
        super.onStart();
        LOG.trace("");

        androidx.appcompat.app.ActionBar actionBar = ((androidx.appcompat.app.AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(ResourceIds.string.title_permissions);
        }
    }
}
