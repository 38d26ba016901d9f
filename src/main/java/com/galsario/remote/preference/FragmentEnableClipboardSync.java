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
import com.galsario.remote.feature.FeatureViewModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Switches for business and personal team clipboard sync, stored in UserPrefs for the current
 * account.
 */
public class FragmentEnableClipboardSync extends PreferenceFragmentCompat {
    public static final String TAG = "FragmentEnableClipboardSync";

    private static final Logger logger = LoggerFactory.getLogger("ST-Remote");

    @Override
    public void H1(Bundle savedInstanceState) {
        super.H1(savedInstanceState);
        
        logger.trace("");

        // Without an account, login is restarted with auto login, m0() is finished, and no
        // preference is set up.
        final AccountItem account = ((RemoteApp) m0().getApplication()).getLoginView().getAccount();
        if (account == null) {
            ((RemoteApp) m0().getApplicationContext()).startLoginActivity(LogoutMode.LOGOUT_AND_AUTO_LOGIN);
            m0().finish();
            return;
        }

        final UserPrefs userPrefs = new UserPrefs(m0().getApplicationContext(), account);

        // No null check, so this key must exist in the preference XML. The value is read through
        // the launch-on-startup entry of UserPrefs, which defaults to true, and written back
        // through its setter.
        Preference businessClipboardPref = E(Z0(AppResources.StringIds.BUSINESS_CLIPBOARD_KEY));
        boolean allowBusinessTeamClipboard = FeatureViewModel.getInstance().getFeatureSet().isTeamEntitled("business_team");
        businessClipboardPref.o1(allowBusinessTeamClipboard);
        businessClipboardPref.N0(userPrefs.isLaunchOnStartupEnabled(true));
        businessClipboardPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(@NonNull Preference preference, Object newValue) {
                // The cast assumes the preference reports a Boolean value.
                userPrefs.setLaunchOnStartupEnabled((Boolean) newValue);
                return true;
            }
        });

        // Also used without a null check. Gated on an active team, and stored in the notification
        // entry of UserPrefs, which defaults to true.
        Preference personalClipboardPref = E(Z0(AppResources.StringIds.PERSONAL_CLIPBOARD_KEY));
        boolean allowPersonalTeamClipboard = FeatureViewModel.getInstance().getFeatureSet().isTeamActive();
        personalClipboardPref.o1(allowPersonalTeamClipboard);
        personalClipboardPref.N0(userPrefs.isNotificationEnabled(true));
        personalClipboardPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(@NonNull Preference preference, Object newValue) {
                userPrefs.setNotificationEnabled((Boolean) newValue);
                return true;
            }
        });
    }

    @Override
    public void J3(Bundle savedInstanceState, String rootKey) {
        U3(AppResources.XmlIds.ENABLE_CLIPBOARD_SYNC_PREFERENCES, rootKey);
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
            actionBar.z0(AppResources.StringIds.CLIPBOARD_SYNC_TITLE);
        }
    }
}
