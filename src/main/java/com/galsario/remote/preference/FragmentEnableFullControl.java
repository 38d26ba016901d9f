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

/**
 * Switches for remote control and file transfer, stored in UserPrefs for the current account.
 */
public class FragmentEnableFullControl extends PreferenceFragmentCompat {
    public static final String TAG = "FragmentEnableClipboardSync";

    private static final Logger logger = LoggerFactory.getLogger("ST-Remote");

    @Override
    public void H1(Bundle savedInstanceState) {
        super.H1(savedInstanceState);

        logger.trace("");

        final AccountItem account = ((RemoteApp) m0().getApplication()).getLoginView().getAccount();
        // Without an account, login is restarted with auto login, m0() is finished, and nothing
        // below runs.
        if (account == null) {
            ((RemoteApp) m0().getApplicationContext()).startLoginActivity(LogoutMode.LOGOUT_AND_AUTO_LOGIN);
            m0().finish();
            return;
        }

        final FeatureManager featureManager = FeatureViewModel.getInstance().getFeatureSet();

        final UserPrefs userPrefs = new UserPrefs(m0().getApplicationContext(), account);
        final Preference remoteControlPref = E(Z0(AppResources.StringIds.REMOTE_CONTROL_PREF_KEY));
        // A row missing from the XML is simply skipped. o1 gets whether all teams hold permission
        // 20. The value lives in the secure-mode entry, which defaults to true.
        if (remoteControlPref != null) {
            remoteControlPref.o1(featureManager.hasAllTeamPermission(20));
            remoteControlPref.N0(userPrefs.isSecureModeEnabled(true));
            remoteControlPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(@NonNull Preference preference, Object newValue) {
                    // The cast assumes the preference reports a Boolean value.
                    userPrefs.setSecureModeEnabled((Boolean) newValue);
                    return true;
                }
            });
        }

        final Preference fileTransferPref = E(Z0(AppResources.StringIds.FILE_TRANSFER_PREF_KEY));
        // o1 gets the support permission 21 check. The value lives in the auto-connect entry,
        // which defaults to true.
        if (fileTransferPref != null) {
            fileTransferPref.o1(featureManager.hasSupportPermission(21));
            fileTransferPref.N0(userPrefs.isAutoConnectEnabled(true));
            fileTransferPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(@NonNull Preference preference, Object newValue) {
                    userPrefs.setAutoConnectEnabled((Boolean) newValue);
                    return true;
                }
            });
        }
    }

    @Override
    public void J3(Bundle savedInstanceState, String rootKey) {
        U3(AppResources.XmlIds.ENABLE_FULL_CONTROL_PREFERENCES, rootKey);
    }

    @Override
    public void O1() {
        super.O1();
    }

    @Override
    public void g2(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.g2(view, savedInstanceState);
    }

    @Override
    public void e2() {
        super.e2();
        logger.trace("");
        androidx.appcompat.app.ActionBar actionBar = ((androidx.appcompat.app.AppCompatActivity) m0()).p1();
        if (null != actionBar) {
            actionBar.z0(AppResources.StringIds.FULL_CONTROL_TITLE);
        }
    }
}
