/*
 * Shows the remote control and file transfer switches, each made visible by a permission check on
 * the feature set. Their values are kept in per-account UserPrefs. onCreatePreferences runs inside
 * super.onCreate, so onCreate can find the rows. If the account is missing, login restarts and the
 * activity finishes before any row is touched. onStart sets the action bar title.
 */
package com.galsario.remote.preference;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.galsario.remote.AccountItem;
import com.galsario.remote.AppResources;
import com.galsario.remote.LogoutMode;
import com.galsario.remote.RemoteApp;
import com.galsario.remote.bean.feature.FeatureManager;
import com.galsario.remote.feature.FeatureViewModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FragmentEnableFullControl extends PreferenceFragmentCompat {
    public static final String TAG = "FragmentEnableClipboardSync";

    private static final Logger logger = LoggerFactory.getLogger("ST-Remote");

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        logger.trace("");

        final AccountItem account = ((RemoteApp) getActivity().getApplication()).getLoginView().getAccount();
        // Without an account, login is restarted with auto login, getActivity() is finished, and nothing
        // below runs.
        if (account == null) {
            ((RemoteApp) getActivity().getApplicationContext()).startLoginActivity(LogoutMode.LOGOUT_AND_AUTO_LOGIN);
            getActivity().finish();
            return;
        }

        // One feature set serves both permission checks below.
        final FeatureManager featureManager = FeatureViewModel.getInstance().getFeatureSet();

        // Bound to the account checked above, so each switch reads and writes that account's
        // entries.
        final UserPrefs userPrefs = new UserPrefs(getActivity().getApplicationContext(), account);
        final Preference remoteControlPref = findPreference(getString(AppResources.StringIds.REMOTE_CONTROL_PREF_KEY));
        // A row missing from the XML is simply skipped. setVisible gets whether all teams hold permission
        // 20. The value lives in the secure-mode entry, which defaults to true.
        if (remoteControlPref != null) {
            remoteControlPref.setVisible(featureManager.hasAllTeamPermission(20));
            remoteControlPref.setDefaultValue(userPrefs.isSecureModeEnabled(true));
            remoteControlPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(@NonNull Preference preference, Object newValue) {
                    // Written to the secure-mode entry; returning true lets the switch keep the
                    // new state.
                    userPrefs.setSecureModeEnabled((Boolean) newValue);
                    return true;
                }
            });
        }

        final Preference fileTransferPref = findPreference(getString(AppResources.StringIds.FILE_TRANSFER_PREF_KEY));
        // setVisible gets the support permission 21 check. The value lives in the auto-connect entry,
        // which defaults to true.
        if (fileTransferPref != null) {
            fileTransferPref.setVisible(featureManager.hasSupportPermission(21));
            fileTransferPref.setDefaultValue(userPrefs.isAutoConnectEnabled(true));
            fileTransferPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(@NonNull Preference preference, Object newValue) {
                    // Written to the auto-connect entry; returning true keeps the change.
                    userPrefs.setAutoConnectEnabled((Boolean) newValue);
                    return true;
                }
            });
        }
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Runs inside super.onCreate, before the lookups in onCreate.
        setPreferencesFromResource(AppResources.XmlIds.ENABLE_FULL_CONTROL_PREFERENCES, rootKey);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        logger.trace("");
        // The cast requires an AppCompatActivity host; without an action bar the title is left
        // unchanged.
        androidx.appcompat.app.ActionBar actionBar = ((androidx.appcompat.app.AppCompatActivity) getActivity()).getSupportActionBar();
        if (null != actionBar) {
            actionBar.setTitle(AppResources.StringIds.FULL_CONTROL_TITLE);
        }
    }
}
