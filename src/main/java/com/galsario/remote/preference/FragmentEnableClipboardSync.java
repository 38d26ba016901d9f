/*
 * Shows two clipboard sync switches whose visibility depends on the feature set. Their values are
 * read from and written to per-account UserPrefs. onCreatePreferences runs inside super.onCreate,
 * so the rows exist when onCreate looks them up. The business row is backed by the
 * launch-on-startup entry and the personal row by the notification entry, each defaulting to true.
 * onStart sets the action bar title.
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
import com.galsario.remote.feature.FeatureViewModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FragmentEnableClipboardSync extends PreferenceFragmentCompat {
    public static final String TAG = "FragmentEnableClipboardSync";

    private static final Logger logger = LoggerFactory.getLogger("ST-Remote");

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        logger.trace("");

        // Without an account, login is restarted with auto login, getActivity() is finished, and no
        // preference is set up.
        final AccountItem account = ((RemoteApp) getActivity().getApplication()).getLoginView().getAccount();
        if (account == null) {
            ((RemoteApp) getActivity().getApplicationContext()).startLoginActivity(LogoutMode.LOGOUT_AND_AUTO_LOGIN);
            getActivity().finish();
            return;
        }

        // Preferences are scoped to the current account, which is why the null check above must
        // come first.
        final UserPrefs userPrefs = new UserPrefs(getActivity().getApplicationContext(), account);

        // The row must exist in the XML, since the result is used without a null check.
        Preference businessClipboardPref = findPreference(getString(AppResources.StringIds.BUSINESS_CLIPBOARD_KEY));
        // Shown only when the feature set grants the business_team entitlement.
        boolean allowBusinessTeamClipboard = FeatureViewModel.getInstance().getFeatureSet().isTeamEntitled("business_team");
        businessClipboardPref.setVisible(allowBusinessTeamClipboard);
        // setDefaultValue supplies only an initial value; the stored launch-on-startup value, or
        // true if unset, seeds the switch.
        businessClipboardPref.setDefaultValue(userPrefs.isLaunchOnStartupEnabled(true));
        businessClipboardPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(@NonNull Preference preference, Object newValue) {
                // The new value is saved before returning true, and returning true lets the
                // preference keep the change.
                userPrefs.setLaunchOnStartupEnabled((Boolean) newValue);
                return true;
            }
        });

        Preference personalClipboardPref = findPreference(getString(AppResources.StringIds.PERSONAL_CLIPBOARD_KEY));
        // Visibility follows whether a team is active, not a named entitlement.
        boolean allowPersonalTeamClipboard = FeatureViewModel.getInstance().getFeatureSet().isTeamActive();
        personalClipboardPref.setVisible(allowPersonalTeamClipboard);
        // Seeded from the notification entry, defaulting to true.
        personalClipboardPref.setDefaultValue(userPrefs.isNotificationEnabled(true));
        personalClipboardPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(@NonNull Preference preference, Object newValue) {
                userPrefs.setNotificationEnabled((Boolean) newValue);
                return true;
            }
        });
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Called from super.onCreate, so onCreate can look the rows up afterwards.
        setPreferencesFromResource(AppResources.XmlIds.ENABLE_CLIPBOARD_SYNC_PREFERENCES, rootKey);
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
        androidx.appcompat.app.ActionBar actionBar = ((androidx.appcompat.app.AppCompatActivity) getActivity()).getSupportActionBar();
        if (null != actionBar) {
            actionBar.setTitle(AppResources.StringIds.CLIPBOARD_SYNC_TITLE);
        }
    }
}
