/*
 * Builds the general portal settings screen from app-wide AppPreferences. onActivityCreated wires
 * navigation rows, two rows that open time-limit dialogs, and switches and lists whose listeners
 * act at once: the root log level, the proxy setting pushed to four components, the developer
 * backend (which logs out and restarts login), dark mode behind a confirmation dialog, and
 * update-check scheduling. Each of the three dialog helpers first looks up its tag in the child
 * FragmentManager and returns if that dialog is already there. onStart reads portalConfig, which
 * onActivityCreated assigns, so it relies on that method having run first.
 */
package com.galsario.remote.preference;

import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.navigation.Navigation;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.Preference.OnPreferenceChangeListener;
import androidx.preference.Preference.OnPreferenceClickListener;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceScreen;
import androidx.preference.SwitchPreferenceCompat;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.LoggerContext;

import com.galsario.braravik.tracking.BraravikTracker;
import com.galsario.http.HttpClient;
import com.galsario.remote.AppResources;
import com.galsario.remote.LogoutMode;
import com.galsario.remote.RemoteApp;
import com.galsario.remote.dialog.CommonDialog;
import com.galsario.remote.login.BraravikContext;
import com.galsario.remote.login.LoginView;
import com.galsario.remote.lookup.LookupConfig;
import com.galsario.remote.preference.dialog.BraravikTimeDialogFragment;
import com.galsario.remote.preference.dialog.PriceChangeTimeDialogFragment;
import com.galsario.remote.preference.widget.WidgetListPreference;
import com.galsario.remote.update.UpdateManager;

import sharedres.SharedR;

import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FragmentPortalGeneral extends PreferenceFragmentCompat {

    public static final String CLASS_NAME = "FragmentPortalGeneral";
    private final Logger              logger        = LoggerFactory.getLogger("ST-Main");
    /**
     * Assigned in onActivityCreated and read by the proxy and debug listeners and by onStart; it
     * is null before then.
     */
    private AppPreferences portalConfig;
    /**
     * Cached in onActivityCreated for the developer-backend listener.
     */
    private LoginView              loginManager;
    private static final String DARK_MODE_TAG_KEY       = "DARK_MODE_DIALOG";

    /**
     * Same depth-first visibility walk as on the optimizations screen; the preference must be
     * non-null.
     */
    private static void setVisibilityRecursively(Preference preference, boolean visible) {
        preference.setVisible(visible);
        if (preference instanceof PreferenceGroup) {
            PreferenceGroup preferenceGroup = (PreferenceGroup) preference;
            int size = preferenceGroup.getPreferenceCount();
            for (int i = 0; i < size; i++) {
                setVisibilityRecursively(preferenceGroup.getPreference(i), visible);
            }
        }
    }

    /**
     * oriValue is the value the list held before the change and nextValue is the newly chosen one.
     * The listener returns true, so nextValue is stored before the user confirms, and the negative
     * button restores oriValue through setValue, which does not call the change listener.
     */
    private void showDarkModeDialog(@NonNull String oriValue, @NonNull String nextValue) {
        FragmentManager childFragmentManager = getChildFragmentManager();
        //query 子Fragment的FragmentManager
        DialogFragment darkModeDialog = (DialogFragment) childFragmentManager
                .findFragmentByTag(DARK_MODE_TAG_KEY);

        if (darkModeDialog != null) {
            logger.trace("already shown showDarkModeDialog dialog");
            return;
        }

        new CommonDialog.Builder()
                .setCancelable(false)
                .setTitle(getString(AppResources.Id.dark_mode_dialog_title))
                .setMessage(getString(AppResources.Id.dark_mode_dialog_message))
                .setNegativeButton(getString(SharedR.StringId.negative_button), (dialog, which) -> {
                    ListPreference listPreference = (WidgetListPreference) getPreferenceScreen()
                            .findPreference(getString(AppResources.Id.key_dark_mode));
                    if (listPreference != null) {
                        listPreference.setValue(oriValue);
                    }
                })
                .setPositiveButton(getString(SharedR.StringId.positive_button), (dialog, which) -> {
                    // "0" forces light mode and "1" forces dark mode, and each then restarts login
                    // with LOGOUT_AND_AUTO_LOGIN. "2" and any other value do nothing here, because
                    // the "2" case is handled directly in the list's listener.
                    switch (nextValue) {
                        case "0":
                            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                            ((RemoteApp) requireContext().getApplicationContext()).startLoginActivity(LogoutMode.LOGOUT_AND_AUTO_LOGIN);
                            break;
                        case "1":
                            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                            ((RemoteApp) requireContext().getApplicationContext()).startLoginActivity(LogoutMode.LOGOUT_AND_AUTO_LOGIN);
                            break;
                        case "2":
                            break;

                    }
                }).create().show(childFragmentManager, DARK_MODE_TAG_KEY);
    }


    /**
     * If show throws, the exception is logged here instead of propagating into the click listener.
     */
    private void showBraravikTimeDialog() {
        FragmentManager childFragmentManager = getChildFragmentManager();
        //query 子Fragment的FragmentManager
        DialogFragment darkModeDialog = (DialogFragment) childFragmentManager
                .findFragmentByTag("DialogFragmentBraravikTimeLimit");

        if (darkModeDialog != null) {
            logger.trace("already shown DialogFragmentBraravikTimeLimit dialog");
            return;
        }
        try {
            BraravikTimeDialogFragment timeLimit = new BraravikTimeDialogFragment();
            timeLimit.show(childFragmentManager, "DialogFragmentBraravikTimeLimit");
        }catch (Exception e){
            logger.error("showBraravikTimeDialog error\n",e);
        }

    }

    /**
     * Same tag-guarded show as the Braravik dialog, using its own tag, so the two dialogs do not
     * block each other.
     */
    private void showPriceChangeTimeDialog() {
        FragmentManager childFragmentManager = getChildFragmentManager();
        //query 子Fragment的FragmentManager
        DialogFragment darkModeDialog = (DialogFragment) childFragmentManager
                .findFragmentByTag("DialogFragmentPriceChangeTime");

        if (darkModeDialog != null) {
            logger.trace("already shown DialogFragmentPriceChangeTime dialog");
            return;
        }
        try {
            PriceChangeTimeDialogFragment timeLimit = new PriceChangeTimeDialogFragment();
            timeLimit.show(childFragmentManager, "DialogFragmentPriceChangeTime");
        }catch (Exception e){
            logger.error("showPriceChangeTime error\n",e);
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loginManager = ((RemoteApp) requireActivity().getApplication()).getLoginView();
        PreferenceScreen mPreferenceScreen = getPreferenceScreen();

        // findPreference results are dereferenced directly, so both navigation keys must exist in
        // the XML. The click finds the NavController from this fragment's view.
        mPreferenceScreen
                .findPreference(getString(AppResources.Id.key_navigate_primary))
                .setOnPreferenceClickListener(new OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        Navigation.findNavController(getView())
                                .navigate(AppResources.NavId.nav_primary);
                        return true;
                    }

                });
        mPreferenceScreen
                .findPreference(getString(AppResources.Id.key_navigate_secondary))
                .setOnPreferenceClickListener(new OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        Navigation.findNavController(getView())
                                .navigate(AppResources.NavId.nav_secondary);
                        return true;
                    }

                });
        portalConfig = ((RemoteApp) requireContext().getApplicationContext()).getAppPrefs();
        SwitchPreferenceCompat preferenceEnableDebug =
                (SwitchPreferenceCompat) getPreferenceScreen().findPreference(getString(AppResources.Id.key_enable_debug));
        preferenceEnableDebug.setChecked(portalConfig.isDebugEnabled());
        preferenceEnableDebug.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                logger.trace("KEY_ENABLE_DEBUG newValue:" + newValue);
                // The cast to logback's LoggerContext requires logback to be the SLF4J binding;
                // the ROOT level switches between DEBUG and INFO as soon as the switch changes.
                boolean isChecked = (Boolean) newValue;
                ((LoggerContext) LoggerFactory.getILoggerFactory())
                        .getLogger("ROOT")
                        .setLevel((isChecked
                                ? Level.DEBUG
                                : Level.INFO));
                return true;
            }
        });
        SwitchPreferenceCompat preferenceUseProxy =
                (SwitchPreferenceCompat) getPreferenceScreen().findPreference(getString(AppResources.Id.key_use_proxy));
        // The switch is inverted: checked means the proxy is off. For example, isProxyEnabled()
        // returning true shows the switch unchecked, and checking it stores false.
        preferenceUseProxy.setChecked(!portalConfig.isProxyEnabled());
        preferenceUseProxy.setOnPreferenceChangeListener((preference, newValue) -> {
            boolean isChecked = (Boolean) newValue;
            portalConfig.setProxyEnabled(!isChecked);
            // With the proxy off, both credentials are null; otherwise they are read from the
            // secret store each time the switch changes.
            String username = (isChecked) ? null
                    : portalConfig.getSecretStore().getProxyAuthUsername();
            String password = (isChecked) ? null
                    : portalConfig.getSecretStore().getProxyAuthPassword();
            // The same enabled flag and credentials go to BraravikContext, BraravikTracker, the HTTP
            // client and LookupConfig, so all four use one proxy setting.
            BraravikContext.initialize(null).setProxyAuth(!isChecked);
            BraravikContext.initialize(null).setProxyCredentials(username, password);
            BraravikTracker.getInstance().setCredentials(!isChecked, username, password);
            HttpClient mHttpClient = ((RemoteApp) requireContext().getApplicationContext()).getHttpClient();
            // toBuilder keeps the client's other settings and replaces only the proxy flag and
            // credentials.
            mHttpClient.setConfig(mHttpClient.getConfig().toBuilder()
                    .setEnableProxy(!isChecked)
                    .setProxy(username, password)
                    .build());
            LookupConfig.getInstance().configureProxy(!isChecked,username,password);
            return true;
        });
        SwitchPreferenceCompat preferenceUseSaveWorkspace =
                (SwitchPreferenceCompat) getPreferenceScreen().findPreference(getString(AppResources.Id.key_use_developer_backend));
        preferenceUseSaveWorkspace.setChecked(portalConfig.isBeQaEnabled());
        preferenceUseSaveWorkspace.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                logger.trace("KEY_ENABLE_DEV_BACKEND newValue:" + newValue);
                // The new value is applied to loginManager, update checks are stopped, and login
                // restarts with LOGOUT_AND_SWITCH_ACCOUNT before the activity finishes. Any
                // exception is swallowed, and true is returned either way.
                boolean isChecked = (Boolean) newValue;
                try {
                    loginManager.setEnabled(isChecked);
                    UpdateManager updateManager = ((RemoteApp) requireActivity().getApplicationContext()).getUpdateManager();
                    updateManager.stop();
                    ((RemoteApp) requireActivity().getApplicationContext()).startLoginActivity(LogoutMode.LOGOUT_AND_SWITCH_ACCOUNT);
                    requireActivity().finish();
                } catch (Exception ex) {
                    //nothing to do
                }
                return true;
            }
        });
        SwitchPreferenceCompat recentBraravik =
                (SwitchPreferenceCompat) mPreferenceScreen.findPreference(getString(AppResources.Id.key_enable_recent_braravik));
        // Only the initial checked state comes from portalConfig; no change listener is attached.
        recentBraravik.setChecked(portalConfig.isSavedFlag());

        ((PreferenceScreen) mPreferenceScreen
                .findPreference(getString(AppResources.Id.key_braravik_time_limit)))
                .setOnPreferenceClickListener(new OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        showBraravikTimeDialog();
                        return true;
                    }

                });
        ((PreferenceScreen) mPreferenceScreen
                .findPreference(getString(AppResources.Id.key_price_change_time)))
                .setOnPreferenceClickListener(new OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        showPriceChangeTimeDialog();
                        return true;
                    }

                });

        // Dark-mode wiring happens only when the category exists; the list inside it is then
        // dereferenced without a check.
        if (mPreferenceScreen.findPreference(getString(AppResources.Id.key_dark_mode_category)) != null) {
            WidgetListPreference preferenceDarkModeAppearance =
                    (WidgetListPreference) getPreferenceScreen()
                            .findPreference(getString(AppResources.Id.key_dark_mode));
            // Below API 29 only the displayed labels change; the entry values stay the same.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                preferenceDarkModeAppearance.setEntries(AppResources.ArrayId.dark_mode_entries_legacy);
            }

            preferenceDarkModeAppearance
                    .setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
                        @Override
                        public boolean onPreferenceChange(@NonNull Preference preference, Object newValue) {
                            String nextValue = (String) newValue;
                            // The "2" case is matched even though default appears first. Every
                            // other value goes to the confirmation dialog along with the list's
                            // current value, which the listener reads before the new value is
                            // stored.
                            switch (nextValue) {
                                default:
                                    showDarkModeDialog(
                                            ((WidgetListPreference) preference).getValue(),
                                            nextValue);
                                    break;

                                case "2":
                                    // The night bits of uiMode are masked out. Only a definite NO
                                    // or YES state stores the third dark_mode_values entry through
                                    // setResolutionMode and switches to follow-system, and this
                                    // path does not restart login.
                                    int nightModeFlags =
                                            getResources().getConfiguration().uiMode &
                                                    Configuration.UI_MODE_NIGHT_MASK;

                                    if ((nightModeFlags == Configuration.UI_MODE_NIGHT_NO) ||
                                            (nightModeFlags == Configuration.UI_MODE_NIGHT_YES)) {
                                        if (requireActivity() != null) {
                                            ((RemoteApp) requireActivity().getApplicationContext()).getAppPrefs()
                                                    .setResolutionMode(getResources().getStringArray(AppResources.ArrayId.dark_mode_values)[2]);
                                            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
                                        }

                                    }
                                    break;
                            }
                            return true;
                        }
                    });
        }

        WidgetListPreference preferenceCheckUpdatePeriod =
                (WidgetListPreference) getPreferenceScreen()
                        .findPreference(getString(AppResources.Id.key_check_update_period));
        preferenceCheckUpdatePeriod
                .setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(@NonNull Preference preference, Object newValue) {
                        // The new list value is parsed as an index, and getResolution converts it
                        // to minutes. For example, 60 minutes is passed as 3,600,000 ms along with
                        // 60, and false. A non-numeric value throws NumberFormatException.
                        int             index      = Integer.parseInt((String) newValue);
                        int             minute     = portalConfig.getResolution(index);

                        ((RemoteApp) requireContext().getApplicationContext()).getUpdateManager()
                                .scheduleCheck(TimeUnit.MINUTES.toMillis(minute),
                                        minute,
                                        false);

                        return true;
                    }
                });
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Inflation happens in onCreatePreferences, before onActivityCreated looks up and wires
        // these preferences.
        setPreferencesFromResource(AppResources.Xml.portal_general_preferences, rootKey);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Detaches the list adapter before super tears down the view, as on the optimizations
        // screen.
        if (getListView() != null) {
            getListView().setAdapter(null);
        }
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        ActionBar actionBar = ((AppCompatActivity) requireActivity()).getSupportActionBar();
        if (null != actionBar) {
            actionBar.setTitle(SharedR.StringId.general_title);
        }

        Preference debugPreferenceCategory =
                getPreferenceScreen().findPreference(getString(AppResources.Id.key_debug_category));
        // The debug category and all its children follow isDevelopmentEnabled each time the
        // fragment starts; in development mode the developer-backend switch is then shown
        // explicitly as well.
        setVisibilityRecursively(debugPreferenceCategory, portalConfig.isDevelopmentEnabled());
        if(portalConfig.isDevelopmentEnabled()){
            setVisibilityRecursively(getPreferenceScreen().findPreference(getString(AppResources.Id.key_use_developer_backend)), true);
        }
    }


}
