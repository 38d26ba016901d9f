/*
 * Builds the settings list from XML, then binds entries to stored app settings, navigation
 * destinations or dialogs, and pushes some changes straight into the HTTP client, the update
 * checker and the client service. The wiring in onCreate runs only when
 * BaseActivity.ensureAccountContext returns false. Renaming the device is a loop: the rename
 * dialog calls renameDialogListener, which asks the activity-scoped BraravikRegisterViewModel to
 * register the name. resourceObserver then turns each result into a progress dialog, a new summary
 * or the rename dialog again with an error. A launch extra under PREFS_CODE_ARG, read once the
 * view exists, can jump to a sub-screen or trigger the fingerprint-lock switch.
 */
package com.galsario.remote.preference;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceScreen;
import androidx.preference.SwitchPreferenceCompat;

import com.galsario.braravik.json.BraravikVerifyJson;
import com.galsario.braravik.tracking.BraravikTracker;
import com.galsario.http.HttpClient;
import com.galsario.remote.AccountItem;
import com.galsario.remote.AppResources;
import com.galsario.remote.BaseActivity;
import com.galsario.remote.LogoutMode;
import com.galsario.remote.RemoteApp;
import com.galsario.remote.Resource;
import com.galsario.remote.database.viewmodel.ServerUserViewModel;
import com.galsario.remote.database.viewmodel.ServerUserViewModelFactory;
import com.galsario.remote.dialog.CommonDialog;
import com.galsario.remote.dialog.RenameDialogFragment;
import com.galsario.remote.dialog.ServerListActionProgressDialog;
import com.galsario.remote.dialog.UsbWhitelistDialog;
import com.galsario.remote.login.BraravikContext;
import com.galsario.remote.login.LoginView;
import com.galsario.remote.preference.dialog.BraravikTimeDialogFragment;
import com.galsario.remote.preference.dialog.QuicTimeDialogFragment;
import com.galsario.remote.preference.widget.InterceptSwitchPreference;
import com.galsario.remote.preference.widget.WidgetListPreference;
import com.galsario.remote.preference.widget.WidgetPreference;
import com.galsario.remote.service.ClientService;
import com.galsario.remote.service.PolicyManager;
import com.galsario.remote.utils.DeviceUtils;
import com.galsario.remote.utils.SystemInfo;

import common.CommonResources;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Top-level settings screen. onCreate wires each preference to the app prefs and navigation. onStart
 * re-applies the visibility of the development and experimental groups, so changes made elsewhere
 * show on return.
 */
public class FragmentGeneral extends PreferenceFragmentCompat {
    private static final Logger   log = LoggerFactory.getLogger("ST-Remote");

    /**
     * Extra key that handleLaunchIntent reads from the hosting activity's intent; when it is
     * absent, the code reads as PREFS_CODE_NONE.
     */
    public static final String PREFS_CODE_ARG = "ARG_KEY_PREFS_CODE";

    /**
     * These codes serve twice: as values of the PREFS_CODE_ARG launch extra and as request codes
     * that make onActivityResult finish the activity. PREFS_CODE_NONE triggers neither.
     */
    public static final int PREFS_CODE_NONE          = 0;
    public static final int PREFS_CODE_SERVER_ACCESS = 1;
    public static final int PREFS_CODE_SECURITY      = 2;
    public static final int PREFS_CODE_DARK_MODE     = 3;
    public static final int PREFS_CODE_INTERCEPT     = 4;

    /**
     * Marker annotation kept only in source, so it has no effect at run time; it declares no
     * members.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface PrefsCodeRange {
    }

    /**
     * Shared app preferences object, read by the change listeners, by onStart and by
     * resourceObserver once onCreate has set it.
     */
    private AppPreferences settings;
    /**
     * Account from the login view; when null, the user-name entry gets no account id summary.
     */
    private AccountItem    userInfo;
    /**
     * Activity-scoped view model passed to interceptController; stays null when onCreate skips its
     * wiring.
     */
    private ServerUserViewModel viewModel;
    /**
     * Held only while a view exists; see onDestroyView.
     */
    private WidgetPreference         userNamePreference;
    /**
     * Owns the fingerprint-lock switch; it receives the view model before setupPreference binds
     * the switch.
     */
    private FingerprintLockController interceptController;
    /**
     * Taken from the activity's ViewModelProvider, so it lives as long as the activity; each of
     * its registration results reaches resourceObserver.
     */
    private BraravikRegisterViewModel   updateViewModel;
    /**
     * Set in onViewCreated before handleLaunchIntent runs, because that method returns early while
     * this is null.
     */
    private NavController  navController;

    /**
     * Tag that lets showDarkModeDialog find a copy already open in the parent fragment manager.
     */
    private static final String DARK_MODE_DIALOG_TAG = "DARK_MODE_DIALOG";

    /**
     * Asks before switching to light or dark mode: oldValue restores the list on cancel, and
     * newValue picks the mode on confirm. If a dialog under the same tag is already in the parent
     * manager, it returns at once, so quick repeated changes open one dialog.
     */
    private void showDarkModeDialog(String oldValue, String newValue) {
        FragmentManager fm = getParentFragmentManager();
        DialogFragment            dialog;
        dialog = (DialogFragment) fm.findFragmentByTag(DARK_MODE_DIALOG_TAG);
        if (dialog != null) {
            log.trace("already shown showDarkModeDialog dialog");
            return;
        }
        final String finalNewValue = newValue;
        // Not cancelable, so the user must press a button and the list ends up either confirmed or
        // put back.
        dialog = new CommonDialog.Builder().setCancelable(false)
                                           .setTitle(getString(AppResources.StringIds.darkModeDialogTitle))
                                           .setMessage(getString(AppResources.StringIds.darkModeDialogMessage))
                                           .setNegativeButton(getString(CommonResources.StringIds.negativeLabel), ((dialog1, which) -> {
                                               // The change listener has already returned true, so
                                               // the list holds newValue by now; this writes
                                               // oldValue back. A missing entry is ignored.
                                               ListPreference lp = (WidgetListPreference) getPreferenceScreen().findPreference(getString(AppResources.StringIds.keyDarkMode));
                                               if (null != lp) {
                                                   lp.setValue(oldValue);
                                               }
                                           }))
                                           .setPositiveButton(getString(CommonResources.StringIds.positiveLabel), ((dialog1, which) -> {
                                               // Maps the entry value: "0" gives MODE_NIGHT_NO, "1"
                                               // MODE_NIGHT_YES, "2" MODE_NIGHT_FOLLOW_SYSTEM, and
                                               // anything else MODE_NIGHT_UNSPECIFIED, which no
                                               // case below handles.
                                               int mode = finalNewValue.equals("0") ? AppCompatDelegate.MODE_NIGHT_NO :
                                                       finalNewValue.equals("1") ? AppCompatDelegate.MODE_NIGHT_YES :
                                                               finalNewValue.equals("2") ? AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM :
                                                                       AppCompatDelegate.MODE_NIGHT_UNSPECIFIED;
                                               // Taken now: the new mode recreates this screen before the
                                               // posted restart runs, and the fragment is detached by then.
                                               final RemoteApp app = (RemoteApp) getContext().getApplicationContext();
                                               // For "0" and "1", the night mode is applied, the
                                               // client service is stopped and a login restart is
                                               // queued. "2" and unknown values change nothing
                                               // here, and the change listener never sends "2" to
                                               // this dialog.
                                               switch (mode) {
                                                   case AppCompatDelegate.MODE_NIGHT_NO:
                                                       AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                                                       ClientService.stopService(getContext());
                                                       // A zero delay still defers the restart until after
                                                       // this click callback returns, on the looper of the
                                                       // thread that created the Handler.
                                                       new Handler()
                                                               .postDelayed(() -> app.startLoginActivity(LogoutMode.LOGOUT_AND_AUTO_LOGIN), 0);
                                                       break;
                                                   case AppCompatDelegate.MODE_NIGHT_YES:
                                                       AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                                                       ClientService.stopService(getContext());
                                                       new Handler()
                                                               .postDelayed(() -> app.startLoginActivity(LogoutMode.LOGOUT_AND_AUTO_LOGIN), 0);
                                                       break;
                                                   case AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM:
                                                       break;
                                               }
                                           }))
                                           .create();
        dialog.show(fm, DARK_MODE_DIALOG_TAG);
    }

    /**
     * Sets visibility on the preference and then, depth first, on every descendant, so a group
     * shown or hidden this way also overrides each child's own flag. The argument must not be
     * null, since setVisible is called on it first.
     */
    private static void setPreferenceVisibleRecursive(Preference preference, boolean visible) {
        preference.setVisible(visible);
        if (preference instanceof PreferenceGroup) {
            PreferenceGroup group = (PreferenceGroup) preference;
            final int       n     = group.getPreferenceCount();
            for (int i = 0; i < n; i++) {
                Preference child = group.getPreference(i);
                setPreferenceVisibleRecursive(child, visible);
            }
        }
    }

    /**
     * Inflates the XML hierarchy. PreferenceFragmentCompat calls this from its own onCreate, so
     * the screen exists by the time the body of onCreate looks entries up.
     */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(AppResources.XmlIds.preferencesGeneral, rootKey);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must come first: it builds the preference screen that every findPreference call below
        // depends on.
        super.onCreate(savedInstanceState);
        log.trace("");

        // This is assigned before the account check so onStart can read settings even when the rest of
        // setup is skipped.
        final AppPreferences       settings    = ((RemoteApp) getContext().getApplicationContext()).getAppPrefs();
        this.settings = settings;

        // A true result skips all the wiring below. userInfo, viewModel, interceptController and
        // updateViewModel then stay null, and the entries keep the state the XML gives them.
        if (BaseActivity.ensureAccountContext(getActivity())) {
        } else {
            // The login view supplies both the account and the verify data used for the user-name
            // entry.
            LoginView view = ((RemoteApp) getActivity().getApplication()).getLoginView();
            userInfo = view.getAccount();
            viewModel = new ViewModelProvider(getActivity(), new ServerUserViewModelFactory(getContext())).get(ServerUserViewModel.class);
            interceptController = new FingerprintLockController(getActivity(), userInfo);
            interceptController.withViewModel(viewModel);

            PolicyManager.getInstance().getSecondaryInfo();

            // Shows the proxy group and every entry inside it, whatever the XML says.
            setPreferenceVisibleRecursive(getPreferenceScreen().findPreference(getString(AppResources.StringIds.keyProxyGroup)), true);

            userNamePreference = getPreferenceScreen().findPreference(getString(AppResources.StringIds.keyUserName));

            // The user-name entry is optional. When it is present, a click opens user info, its
            // title comes from the verify data and its summary from the account id.
            if (userNamePreference != null) {
                userNamePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        Navigation.findNavController(getView()).navigate(AppResources.Id.userInfoDestination);
                        return true;
                    }
                });
                BraravikVerifyJson.BraravikUserJson vjson = view.getVerifyJson();
                // With no verify data the XML title stays; with a null or empty name the title
                // becomes "--".
                if (vjson != null) {
                    if (!TextUtils.isEmpty(vjson.getName())) {
                        userNamePreference.setTitle(vjson.getName());
                    } else {
                        userNamePreference.setTitle("--");
                    }
                }
                if (null != userInfo) {
                    userNamePreference.setText(getString(AppResources.StringIds.accountIdTitle));
                    userNamePreference.setSummary(userInfo.accountId);
                }
            }

            {
                // The security and account entries are used without null checks, so both keys must
                // exist in the XML.
                PreferenceGroup prefGroup = (PreferenceGroup) getPreferenceScreen();

                Preference settingPref = prefGroup.findPreference(getString(AppResources.StringIds.keySecurity));
                settingPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        Navigation.findNavController(getView()).navigate(AppResources.Id.securityDestination);
                        return true;
                    }
                });

                Preference accountPref = prefGroup.findPreference(getString(AppResources.StringIds.keyAccount));
                accountPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        Navigation.findNavController(getView()).navigate(AppResources.Id.accountSettingsDestination);
                        return true;
                    }
                });

                WidgetListPreference pref = getPreferenceScreen().findPreference(getString(AppResources.StringIds.keyRunBackground));
                if (pref != null) {
                    // The list opens on the stored value, and the listener writes each new choice
                    // back as a string.
                    pref.setValue(settings.getRunBackgroundFileValue());
                    // The choice is kept where the client service reads the background time (ServiceOptionApplier).
                    pref.setOnPreferenceChangeListener((preference, newValue) -> {
                        settings.setRunBackgroundFileValue((String) newValue);
                        return true;
                    });
                }
            }
            {
                SwitchPreferenceCompat prefGroup = getPreferenceScreen().findPreference((getString(AppResources.StringIds.keyGeneralOption)));
                // Starts from the stored general option. The listener only returns true, so every
                // toggle is accepted and nothing is written from here.
                prefGroup.setChecked(settings.isGeneralOptionEnabled());
                prefGroup.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        return true;
                    }
                });
            }

            {
                SwitchPreferenceCompat prefProxy = (SwitchPreferenceCompat) getPreferenceScreen().findPreference(getString(AppResources.StringIds.keyProxy));
                // The switch shows the inverse of the stored proxy flag: checked means
                // isProxyEnabled is false.
                prefProxy.setChecked(!settings.isProxyEnabled());

                prefProxy.setOnPreferenceChangeListener((preference, newValue) -> {
                    // Example: turning the switch off gives useProxy false, so the stored flag
                    // becomes true and the stored proxy user name and password are loaded. Turning
                    // it on stores false and leaves both credentials null.
                    final Boolean useProxy = (Boolean) newValue;
                    String        email    = null;
                    String        password = null;

                    settings.setProxyEnabled(!useProxy);
                    if (!useProxy) {
                        email = settings.getSecretStore().getProxyAuthUsername();
                        password = settings.getSecretStore().getProxyAuthPassword();
                    }
                    // BraravikContext, the tracker and the HTTP client each receive the same enabled
                    // flag and credentials. The service restart comes last, after all three are
                    // updated.
                    BraravikContext.initialize(null).setProxyAuth(!useProxy);
                    BraravikContext.initialize(null).setProxyCredentials(email, password);

                    BraravikTracker.getInstance()
                                 .setCredentials(!useProxy, email, password);

                    HttpClient httpClient = ((RemoteApp) getContext()
                        .getApplicationContext()).getHttpClient();
                    // Builds a new config from the current one, so only the proxy flag and the
                    // credentials change.
                    httpClient.setConfig(httpClient.getConfig()
                                                   .toBuilder()
                                                   .setEnableProxy(!useProxy)
                                                   .setProxy(email, password)
                                                   .build());
                    // Skipped once the fragment is detached, but the settings and clients above
                    // are updated either way.
                    if (getContext() != null) {
                        ClientService.restartService(getContext());
                    }

                    return true;
                });
            }

            {
                SwitchPreferenceCompat prefUpdate = (SwitchPreferenceCompat) getPreferenceScreen().findPreference(getString(AppResources.StringIds.keyUpdateCheck));
                if (prefUpdate != null) {
                    // Hidden whatever the XML or the stored state says.
                    prefUpdate.setVisible(false);
                }
            }

            {
                SwitchPreferenceCompat prefUpdate = (SwitchPreferenceCompat) getPreferenceScreen().findPreference(getString(AppResources.StringIds.keyUpdateNotification));
            }

            {
                Preference prefNotificationChannel = (SwitchPreferenceCompat) getPreferenceScreen().findPreference(getString(AppResources.StringIds.keyNotificationChannel));
                if (prefNotificationChannel != null) {
                    // Shown only on phones (neither tablet nor TV) at API 26 (O) or later, where
                    // notification channels exist.
                    prefNotificationChannel.setVisible(!DeviceUtils.isTablet(getContext()) && !DeviceUtils.isTv(getContext())
                                               && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O);
                }
            }

            {
                Preference prefNotification = (SwitchPreferenceCompat) getPreferenceScreen().findPreference(getString(AppResources.StringIds.keyNotificationAccess));
                if (prefNotification != null) {
                    // Hidden here; onResume refreshes this switch only while it is visible.
                    prefNotification.setVisible(false);
                }
            }

            {
                ((SwitchPreferenceCompat) getPreferenceScreen().findPreference(getString(AppResources.StringIds.keyStoredOption))).setChecked(settings.isStoredOptionEnabled());
                ((SwitchPreferenceCompat) getPreferenceScreen().findPreference(getString(AppResources.StringIds.keyExtraOption))).setChecked(settings.isExtraOptionEnabled());
            }

            {
                SwitchPreferenceCompat prefUpdate = (SwitchPreferenceCompat) getPreferenceScreen().findPreference(getString(AppResources.StringIds.keySavedFlag));
                // Starts from the stored saved flag; no change listener is attached.
                prefUpdate.setChecked(settings.isSavedFlag());
            }

            PreferenceGroup parentGroup = (PreferenceGroup) getPreferenceScreen();

            {
                // Both time-limit entries open their dialog on click; each show method ignores a
                // click while its dialog is already open.
                Preference prefTimeLimit = (PreferenceScreen) parentGroup.findPreference(getString(AppResources.StringIds.keyBraravikTimeLimit));
                prefTimeLimit.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        showBraravikTimeDialog();
                        return true;
                    }
                });
            }
            {
                Preference prefTimeLimit = (PreferenceScreen) parentGroup.findPreference(getString(AppResources.StringIds.keyQuicTimeLimit));
                prefTimeLimit.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        showQuicTimeDialog();
                        return true;
                    }
                });
            }

            {
                // Optional entry; when present it is forced visible and opens the API test
                // destination.
                Preference apiTest = getPreferenceScreen().findPreference(getString(AppResources.StringIds.keyApiTest));
                if (apiTest != null) {
                    apiTest.setVisible(true);
                    apiTest.setOnPreferenceClickListener(preference -> {
                        Navigation.findNavController(getView()).navigate(AppResources.Id.apiTestDestination);
                        return true;
                    });
                }
            }

            {
                // The whole support group is shown first, and the reports entry is hidden
                // afterwards, so it stays hidden even though this pass made it visible. Swapping
                // the order would show it.
                setPreferenceVisibleRecursive(getPreferenceScreen().findPreference(getString(AppResources.StringIds.keySupportGroup)), true);

                {
                    Preference prefChat = parentGroup.findPreference(getString(AppResources.StringIds.keyChat));
                    if (prefChat != null) {
                        prefChat.setVisible(true);
                        prefChat.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                            @Override
                            public boolean onPreferenceClick(Preference preference) {
                                Navigation.findNavController(getView()).navigate(AppResources.Id.chatDestination);
                                return true;
                            }
                        });
                    }
                }

                {
                    Preference pref = parentGroup.findPreference(getString(AppResources.StringIds.keyReports));
                    if (pref != null) {
                        // Hidden, though it still gets a listener that opens the reports
                        // destination.
                        pref.setVisible(false);
                        pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                            @Override
                            public boolean onPreferenceClick(@NonNull Preference preference) {
                                Navigation.findNavController(getView()).navigate(AppResources.Id.reportsDestination);
                                return true;
                            }
                        });
                    }
                }

                {
                    Preference prefAudit = parentGroup.findPreference(getString(AppResources.StringIds.keyAudit));
                    if (prefAudit != null) {
                        // Recursive, so any children of the audit entry are shown too.
                        setPreferenceVisibleRecursive(prefAudit, true);
                        prefAudit.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                            @Override
                            public boolean onPreferenceClick(Preference preference) {
                                Navigation.findNavController(getView()).navigate(AppResources.Id.auditDestination);
                                return true;
                            }
                        });
                    }
                }
            }

            {
                SwitchPreferenceCompat prefUpdate = (SwitchPreferenceCompat) getPreferenceScreen().findPreference(getString(AppResources.StringIds.keyCloudPwdEnhanced));
                // Starts from the stored value. The listener does not write it back; it passes the
                // new value to the login view and logs out.
                prefUpdate.setChecked(settings.isCloudPwdEnhanced());
                prefUpdate.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        Boolean cloudPwdEnhanced = (Boolean) newValue;
                        // Enables or disables the login view, stops the update manager, starts
                        // login in switch-account mode and closes this activity. Any exception is
                        // caught, and the change is still accepted.
                        try {
                            view.setEnabled(cloudPwdEnhanced);
                            ((RemoteApp) getActivity().getApplicationContext()).getUpdateManager()
                                                                       .stop();
                            ((RemoteApp) getActivity().getApplicationContext())
                                    .startLoginActivity(LogoutMode.LOGOUT_AND_SWITCH_ACCOUNT);
                            getActivity().finish();
                        } catch (Exception e) {
                        }
                        return true;
                    }
                });
            }

            // dark mode
            if (getPreferenceScreen().findPreference(getString(AppResources.StringIds.keyDarkModeGroup)) != null) {
                WidgetListPreference prefDarkMode = getPreferenceScreen().findPreference(getString(AppResources.StringIds.keyDarkMode));
                // Below API 29 (Q) the entries come from a separate array.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    prefDarkMode.setEntries(AppResources.ArrayIds.darkModeEntries);
                }
                prefDarkMode.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(@NonNull Preference preference, Object o) {
                        String newValue = (String) o;
                        // This runs before the list saves the new value, so preference.getValue()
                        // below still holds the old one.
                        switch (newValue) {
                            case "2":
                                // True when the current configuration is plainly day or night.
                                // False when the night bits are undefined, in which case "2"
                                // leaves everything as it is.
                                boolean originDarkMode = ((getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_NO) ||
                                                         ((getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES);
                                // Stores entry value index 2 as the mode and switches to following
                                // the system at once, with no dialog and no service restart.
                                if (originDarkMode) {
                                    if (getActivity() != null) {
                                        ((RemoteApp) getActivity().getApplicationContext())
                                                .getAppPrefs()
                                                .setResolutionMode(getResources().getStringArray(AppResources.ArrayIds.darkModeValues)[2]);
                                        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
                                    }
                                    ((RemoteApp) getActivity().getApplicationContext())
                                            .getAppPrefs()
                                            .setResolutionMode(getResources().getStringArray(AppResources.ArrayIds.darkModeValues)[2]);
                                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
                                }
                                break;
                            default:
                                // Example: with "0" saved and "1" picked, the dialog gets ("0",
                                // "1"). Cancel restores "0"; confirm applies night mode and
                                // restarts login.
                                showDarkModeDialog(((WidgetListPreference) preference).getValue(), newValue);
                                break;
                        }
                        // Always accepts, so the list stores the new value before the dialog is
                        // answered.
                        return true;
                    }
                });
            }

            {
                final WidgetListPreference prefResolution = getPreferenceScreen().findPreference(getString(AppResources.StringIds.keyUpdateInterval));
                prefResolution.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(@NonNull Preference preference, Object newValue) {
                        final String             value      = (String) newValue;
                        // The entry value is an index; a non-numeric value makes parseInt throw
                        // NumberFormatException.
                        final int                index      = Integer.parseInt(value);
                        final AppPreferences     myPrefs    = settings;

                        // Example: if getResolution returns 30, the next check is scheduled
                        // TimeUnit.MINUTES.toMillis(30) = 1,800,000 ms ahead, with 30 also passed
                        // as the minute count.
                        final int minutes = myPrefs.getResolution(index);
                        //refresh update checker
                        ((RemoteApp) (getContext().getApplicationContext())).getUpdateManager()
                                                         .scheduleCheck(TimeUnit.MINUTES.toMillis(minutes),
                                                                        minutes, false);

                        return true;
                    }

                });
            }

            {
                final SwitchPreferenceCompat prefGroupIntercept = parentGroup.findPreference(getString(AppResources.StringIds.keyPush));
                // Shown only on tablets or TVs at API 24 (N) or later; the switch is then set from
                // the stored push flag.
                final boolean push = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && (DeviceUtils.isTablet(getContext()) || DeviceUtils.isTv(getContext()));
                if (push) {
                    prefGroupIntercept.setVisible(true);
                    prefGroupIntercept.setChecked(settings.isPushEnabled());
                } else {
                    prefGroupIntercept.setVisible(false);
                }
            }
            {
                final InterceptSwitchPreference prefIntercept = getPreferenceScreen().findPreference(getString(AppResources.StringIds.pref_key_fingerprint_lock));
                // Binding is left to interceptController, which already holds the account and the
                // view model.
                interceptController.setupPreference(prefIntercept);
            }

            {
                PreferenceScreen aboutScreen = (PreferenceScreen) getPreferenceScreen().findPreference(getString(AppResources.StringIds.keyAboutScreen));
                PreferenceScreen helpScreen = (PreferenceScreen) getPreferenceScreen().findPreference(getString(AppResources.StringIds.keyHelpScreen));

                // device name
                String deviceName = SystemInfo.getDeviceDisplayName(getContext());
                // A click opens or updates the rename dialog with the summary at that moment,
                // which starts as the system display name set just below.
                final Preference prefDeviceName = parentGroup.findPreference(getString(AppResources.StringIds.keyDeviceName));

                prefDeviceName.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(@NonNull Preference preference) {
                        showRenameDialog(prefDeviceName.getSummary().toString());
                        return true;
                    }
                });
                prefDeviceName.setSummary(deviceName);
            }

            {
                // Observed with this fragment as owner, so results stop arriving after onDestroy
                // even though the view model lives on with the activity.
                updateViewModel = new ViewModelProvider(getActivity()).get(BraravikRegisterViewModel.class);
                updateViewModel.getResult()
                               .observe(this, resourceObserver);
            }

            {
                // Optional entry; a click opens the USB whitelist dialog.
                final Preference pref = parentGroup.findPreference(getString(AppResources.StringIds.keyUsbWhiteList));
                if (null != pref) {
                    pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                        @Override
                        public boolean onPreferenceClick(@NonNull Preference preference) {
                            showUsbWhiteListDialog();
                            return true;
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        log.trace("requestCode:{}, resultCode:{}", requestCode, resultCode);
        // Request codes 1 to 4 finish the hosting activity if it is still attached. Any other
        // code, including PREFS_CODE_NONE, is only logged.
        switch (requestCode) {
            case PREFS_CODE_SERVER_ACCESS:
            case PREFS_CODE_SECURITY:
            case PREFS_CODE_INTERCEPT:
            case PREFS_CODE_DARK_MODE:
                if (null != getActivity()) {
                    getActivity().finish(); // close settings activity
                }
                break;
        }
    }

    @Override
    public void onDestroyView() {
        // The field is set only in onCreate, so it stays null for any later view created for this
        // same instance.
        userNamePreference = null;
        // The adapter is cleared only when getListView() returns non-null, and before the superclass step
        // runs.
        if (null != getListView()) {
            getListView().setAdapter(null);
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        log.trace("");
    }

    @Override
    public void onResume() {
        super.onResume();
        // the notification access state can be changed by system settings
        final SwitchPreferenceCompat prefNotification = getPreferenceScreen().findPreference(getString(AppResources.StringIds.keyNotificationAccess));
        // While onCreate keeps this entry hidden, nothing is updated. When it is visible, the
        // switch mirrors whether the app's notifications are enabled.
        if (null != prefNotification) {
            if (prefNotification.isVisible()) {
                NotificationManagerCompat manager = NotificationManagerCompat.from(getContext());
                prefNotification.setChecked(manager.areNotificationsEnabled());
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        log.trace("");

        // This is re-applied on every onStart call, so toggling development or experimental mode
        // elsewhere takes effect when this screen returns. It relies on settings being non-null,
        // which onCreate ensures before its account check.
        setPreferenceVisibleRecursive(getPreferenceScreen().findPreference(getString(AppResources.StringIds.keyDevelopmentGroup)),
                                      settings.isDevelopmentEnabled());

        // Only shown here, never hidden: with development off, the entry keeps the visibility it
        // already has.
        if (settings.isDevelopmentEnabled()) {
            setPreferenceVisibleRecursive(getPreferenceScreen().findPreference(getString(AppResources.StringIds.keyCloudPwdEnhanced)), true);
        }

        setPreferenceVisibleRecursive(getPreferenceScreen().findPreference(getString(AppResources.StringIds.keyExperimentalGroup)),
                                      settings.isExperimentalEnabled());

        // The host must be an AppCompatActivity; a missing action bar is skipped.
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(CommonResources.StringIds.settingsTitle);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        log.trace("");
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Taken from the view just created, before handleLaunchIntent needs it.
        navController = Navigation.findNavController(getView());
        // Reads the extras of the hosting activity's intent, not the fragment's arguments.
        handleLaunchIntent(getActivity().getIntent());
    }

    /**
     * Navigates at most once per call, based on the launch extra. A null intent, null extras or a
     * null nav controller does nothing. PREFS_CODE_DARK_MODE (the drawer's Help) opens the account
     * settings destination, the Help page, whose back then leaves the screen (FragmentHelp reads the code).
     */
    @SuppressLint("RestrictedApi")
    private void handleLaunchIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        if (null == navController) {
            return;
        }
        Bundle args = intent.getExtras();
        if (args == null) {
            return;
        }
        // A missing extra reads as PREFS_CODE_NONE and matches no branch.
        int code = args.getInt(PREFS_CODE_ARG, PREFS_CODE_NONE);
        if (code == PREFS_CODE_SERVER_ACCESS) {
            navController.navigate(AppResources.Id.userInfoDestination);
        } else if (code == PREFS_CODE_SECURITY) {
            navController.navigate(AppResources.Id.securityDestination);
        } else if (code == PREFS_CODE_DARK_MODE) {
            navController.navigate(AppResources.Id.accountSettingsDestination);
        } else if (code == PREFS_CODE_INTERCEPT) {
            InterceptSwitchPreference prefIntercept = getPreferenceScreen().findPreference(getString(AppResources.StringIds.pref_key_fingerprint_lock));
            if (null != prefIntercept) {
                // Posted so the click runs after view setup returns rather than inside
                // onViewCreated.
                Handler handler = new Handler();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        prefIntercept.performInterceptClick();
                    }
                });
            }
        }
    }

    /**
     * Adds the progress dialog to the child manager only if none is there under the tag.
     * executePendingTransactions makes it findable at once, so LOADING followed quickly by SUCCESS
     * still lets dismissProgressDialog find it. Failures are logged.
     */
    private void showProgressDialog() {
        DialogFragment dialog = (DialogFragment) getChildFragmentManager()
            .findFragmentByTag("ServerListActionProgressDialog");
        if (dialog == null) {
            dialog = new ServerListActionProgressDialog();
            try {
                dialog.show(getChildFragmentManager(),
                          "ServerListActionProgressDialog");
                getChildFragmentManager().executePendingTransactions();
            } catch (Exception e) {
                log.error("showProgressDialog exception:\n", e);
            }
        }
    }

    /**
     * Uses the parent manager; an open dialog under the same tag blocks a second one, and show
     * failures are logged.
     */
    private void showBraravikTimeDialog() {
        FragmentManager fm = getParentFragmentManager();
        DialogFragment            dialog;
        dialog = (DialogFragment) fm.findFragmentByTag("DialogFragmentBraravikTimeLimit");
        if (dialog != null) {
            log.trace("already shown DialogFragmentBraravikTimeLimit dialog");
            return;
        }
        try {
            dialog = new BraravikTimeDialogFragment();
            String tag = "DialogFragmentBraravikTimeLimit";
            dialog.show(fm, tag);
        } catch (Exception e) {
            log.error("showBraravikTimeDialog error\n", e);
        }
    }

    /**
     * Same pattern as showBraravikTimeDialog, for QuicTimeDialogFragment under its own tag.
     */
    private void showQuicTimeDialog() {
        FragmentManager fm = getParentFragmentManager();
        DialogFragment            dialog;
        dialog = (DialogFragment) fm.findFragmentByTag("DialogFragmentQuicTimeLimit");
        if (dialog != null) {
            log.trace("already shown DialogFragmentQuicTimeLimit dialog");
            return;
        }
        try {
            dialog = new QuicTimeDialogFragment();
            String tag = "DialogFragmentQuicTimeLimit";
            dialog.show(fm, tag);
        } catch (Exception e) {
            log.error("showQuicTimeDialog error\n", e);
        }
    }

    /**
     * dismiss() only schedules the removal, so a dialog still added is also removed synchronously;
     * commitNowAllowingStateLoss allows this after state is saved. Any exception is logged.
     */
    private void dismissProgressDialog() {
        try {
            DialogFragment dialog = (DialogFragment) getChildFragmentManager()
                .findFragmentByTag("ServerListActionProgressDialog");
            if (dialog != null) {
                dialog.dismiss();
                if (dialog.isAdded()) {
                    getChildFragmentManager().beginTransaction()
                        .remove(dialog)
                        .commitNowAllowingStateLoss();
                }
            }
        } catch (Exception e) {
            log.error("dismissProgressDialog exception:\n", e);
        }
    }

    /**
     * An open rename dialog just gets the new name. Otherwise a new one opens with an empty
     * message and renameDialogListener attached, and is added at once.
     */
    private void showRenameDialog(String oldName) {
        FragmentManager fm = getChildFragmentManager();
        DialogFragment            dialog = (DialogFragment) fm.findFragmentByTag("RenameDialogFragment");

        if (dialog != null) {
            final RenameDialogFragment renameDialogFragment = (RenameDialogFragment) dialog;
            renameDialogFragment.setName(oldName);
            return;
        }

        dialog = RenameDialogFragment.newInstanceWithLimit(oldName,
                                            getString(AppResources.StringIds.renameDeviceTitle),
                                            getString(AppResources.StringIds.renameDeviceTitle),
                                            "",
                                            renameDialogListener,
                                            true,
                                            true);

        try {
            dialog.show(fm,
                      "RenameDialogFragment");
            fm.executePendingTransactions();
        } catch (Exception e) {
            log.warn("Exception:\n", e);
        }
    }

    /**
     * Same as showRenameDialog but carrying msg. If the rename dialog is still open, only its name
     * changes and msg is not shown.
     */
    private void showRenameErrorDialog(String name, String msg) {
        FragmentManager fm = getChildFragmentManager();
        DialogFragment dialog = (DialogFragment) fm.findFragmentByTag("RenameDialogFragment");

        if (dialog != null) {
            final RenameDialogFragment renameDialogFragment = (RenameDialogFragment) dialog;
            renameDialogFragment.setName(name);
            return;
        }

        dialog = RenameDialogFragment.newInstanceWithLimit(name,
                                            getString(AppResources.StringIds.renameDeviceTitle),
                                            getString(AppResources.StringIds.renameDeviceTitle),
                                            msg,
                                            renameDialogListener,
                                            true,
                                            true);

        try {
            dialog.show(fm,
                      "RenameDialogFragment");
            fm.executePendingTransactions();
        } catch (Exception e) {
            log.warn("Exception:\n", e);
        }
    }

    /**
     * Opens the USB whitelist dialog in the child manager; if one is already under the tag,
     * nothing happens.
     */
    private void showUsbWhiteListDialog() {
        log.trace("");
        FragmentManager fm = getChildFragmentManager();
        DialogFragment            dialog = (DialogFragment) fm.findFragmentByTag("UsbWhiteListDialogFragment");
        if (dialog == null) {
            dialog = new UsbWhitelistDialog();
            try {
                dialog.show(fm,
                          "UsbWhiteListDialogFragment");
                fm.executePendingTransactions();
            } catch (Exception e) {
                log.warn("Exception:\n", e);
            }
        }
    }

    /**
     * Receives the chosen name and registers the device under it, along with the public key PEM
     * from the security manager. The result returns through updateViewModel to resourceObserver.
     */
    private final RenameDialogFragment.OnRenameListener renameDialogListener = new RenameDialogFragment.OnRenameListener() {
        @Override
        public void onNameSelected(String name) {
            final RemoteApp       app  = (RemoteApp) getActivity().getApplicationContext();
            final String          code = app.getSecurityManager().getCrypto(getContext()).getPublicKeyPem();

            updateViewModel.registerDevice(app.getBraravikProvider()
                                              .get(), name, null, code, null);
        }
    };

    /**
     * Drives the rename flow: LOADING shows progress, SUCCESS stores the name and updates the
     * device-name summary, and ERROR reopens the rename dialog with the returned name and message.
     * Every status except LOADING dismisses progress.
     */
    private final Observer<Resource<String>> resourceObserver = new Observer<Resource<String>>() {
        @Override
        public void onChanged(Resource<String> resource) {
            // A null resource is ignored.
            if (resource == null) {
                return;
            }
            switch (resource.status) {
                case LOADING:
                    showProgressDialog();
                    break;
                case SUCCESS:
                    // Stored even if the screen is gone; only the summary update checks for the
                    // screen.
                    settings.setCustomValueName(resource.data);
                    // update fragment
                    if (getPreferenceScreen() != null) {
                        Preference namePref = getPreferenceScreen().findPreference(getString(AppResources.StringIds.keyDeviceName));
                        namePref.setSummary(resource.data);
                    }
                    dismissProgressDialog();
                    break;
                case ERROR:
                    // Opened before the progress dialog is dismissed; both live in the child
                    // manager under different tags.
                    showRenameErrorDialog(resource.data, resource.message);
                    dismissProgressDialog();
                    break;
                default:
                    dismissProgressDialog();
                    break;
            }
        }
    };
}
