/*
 * Builds the About settings screen from an XML preference resource and wires each row's behaviour.
 * onCreatePreferences inflates the rows from inside super.onCreate; onCreate then fills the about
 * text and version summary and attaches the click listeners. onViewCreated installs back handling
 * and an observer on UpdateManager state, because both need the view lifecycle. Rapid taps on the
 * version row switch on the experimental and development flags in AppPrefs. The privacy and terms
 * rows navigate to a web view destination, and the update row schedules checks and mirrors update
 * progress while it is visible.
 */
package com.galsario.remote.preference;

import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.google.android.material.snackbar.Snackbar;
import com.galsario.remote.AppResources;
import com.galsario.remote.RemoteApp;
import com.galsario.remote.bean.feature.FeatureManager;
import com.galsario.remote.feature.FeatureViewModel;
import com.galsario.remote.login.LoginDataManager;
import com.galsario.remote.preference.widget.UpdatePreference;
import com.galsario.remote.service.PolicyManager;
import com.galsario.remote.service.policy.DevicePolicy;
import com.galsario.remote.update.InstallHelper;
import com.galsario.remote.update.UpdateManager;
import com.galsario.remote.utils.NetworkUtils;

import resources.AppResourceIds;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FragmentAbout extends PreferenceFragmentCompat {
    public static final String TAG = "FragmentAbout";

    private static final Logger logger = LoggerFactory.getLogger("ST-Remote");
    /**
     * Written in every onCreate and read later by the privacy and terms click listeners as the web
     * view mode. Being static, it holds the value from whichever instance ran onCreate last.
     */
    private static int uiModeType = 0;

    /**
     * Acts only when the intent extras hold ARG_KEY_PREFS_CODE equal to 2. A null intent, null
     * extras or any other code (the default is 0) leaves back handling alone. Otherwise a callback
     * is registered enabled, and it finishes requireActivity().
     */
    private void finishIfRequested(Intent intent) {
        logger.trace("");
        if (null != intent) {
            Bundle args = intent.getExtras();
            if (null != args) {
                int code = args.getInt("ARG_KEY_PREFS_CODE", 0);
                if (2 == code) {
                    // The callback is bound to the view lifecycle owner, so this must run after
                    // the view exists, which is why onViewCreated calls it. The callback is
                    // dropped again when that view is destroyed.
                    requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), new OnBackPressedCallback(true) {
                        @Override
                        public void handleOnBackPressed() {
                            requireActivity().finish();
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must come first: PreferenceFragmentCompat calls onCreatePreferences from its own
        // onCreate, and that fills the screen the findPreference calls below read.
        super.onCreate(savedInstanceState);
        logger.trace("");

        UiModeManager uiModeManager = (UiModeManager) getActivity().getSystemService(Context.UI_MODE_SERVICE);
        uiModeType = uiModeManager.getCurrentModeType();

        // Final so that the anonymous listeners below can capture it.
        final AppPreferences appPrefs = ((RemoteApp) getContext().getApplicationContext()).getAppPrefs();

        Preference aboutPreference;
        aboutPreference = getPreferenceScreen().findPreference(getString(AppResources.StringIds.ABOUT_INFO_KEY));

        FeatureManager features = FeatureViewModel.getInstance().getFeatureSet();
        StringBuffer info = new StringBuffer();
        info.append(getString(AppResources.StringIds.APP_NAME_TEXT));
        info.append("\n\n");
        info.append(getString(AppResources.StringIds.ABOUT_BODY));
        // The note is added only when freemium is on and anywhere_access is off; with both flags
        // on, the summary ends after the body text.
        if (features.isFeatureEnabled("galsario_freemium") && !features.isFeatureEnabled("anywhere_access")) {
            info.append("\n\n");
            info.append(getString(AppResources.StringIds.FREEMIUM_NOTE));
        }
        aboutPreference.setSummary(info.toString());

        try {
            Preference version = getPreferenceScreen().findPreference(getString(AppResources.StringIds.VERSION_KEY));
            // Fixed literal, not read from the package at runtime.
            version.setSummary("3.8.0.25");
            // If the version row is missing, findPreference returns null and the call above
            // throws. The catch below logs that, and the remaining rows are still set up.
            version.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                // Per-listener state that persists between clicks. It starts at zero, so the first
                // click is always far outside the timeout and resets the count to 1.
                private int tapCount;
                private long lastTapTime;
                private Toast toast;

                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // A tap counts only if it comes within the jump-tap timeout of the previous
                    // one; a slower tap restarts the count. Example: six quick taps reach count 6
                    // and store the experimental flag, and quick taps up to 20 then store the
                    // development flag. Once a flag is stored, its toast reappears on any later
                    // quick tap.
                    if (System.currentTimeMillis() - lastTapTime < ViewConfiguration.getJumpTapTimeout()) {
                        tapCount++;
                        // Cancels the previous toast so rapid taps don't queue a backlog of
                        // messages.
                        if (null != toast) toast.cancel();
                        if (tapCount >= 20 || appPrefs.isDevelopmentEnabled()) {
                            toast = Toast.makeText(getActivity(), getResources().getString(AppResources.StringIds.DEVELOPMENT_ENABLED_TOAST), Toast.LENGTH_SHORT);
                            toast.show();
                            appPrefs.setDevelopmentEnabled(true);
                        } else if (tapCount >= 6 || appPrefs.isExperimentalEnabled()) {
                            toast = Toast.makeText(getActivity(), getResources().getString(AppResources.StringIds.EXPERIMENTAL_ENABLED_TOAST), Toast.LENGTH_SHORT);
                            toast.show();
                            appPrefs.setExperimentalEnabled(true);
                        } else if (tapCount >= 15) {
                            toast = Toast.makeText(getActivity(), getResources().getString(AppResources.StringIds.DEV_COUNTDOWN_TOAST, 20 - tapCount), Toast.LENGTH_SHORT);
                            toast.show();
                        }
                    } else {
                        tapCount = 1;
                    }
                    // Updated on every click, so the window is measured between successive taps,
                    // not from the first tap.
                    lastTapTime = System.currentTimeMillis();
                    return true;
                }
            });
        } catch (Exception e) {
            logger.warn("Exception:\n", e);
        }

        Preference acknowledgementPreference = getPreferenceScreen().findPreference(getString(AppResources.StringIds.ACKNOWLEDGEMENT_KEY));
        // Captured for the update-row visibility check at the end of onCreate.
        final LoginDataManager loginDataManager = (LoginDataManager) ((RemoteApp) getActivity().getApplication()).getLoginView();
        if (acknowledgementPreference != null) {
            acknowledgementPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Resolved at click time through getView(), which exists whenever the row can
                    // be clicked.
                    NavController navController = Navigation.findNavController(getView());
                    navController.navigate(AppResources.Id.ACTION_TO_ACKNOWLEDGEMENT);
                    return true;
                }
            });
        }


        Preference privacyPreference = getPreferenceScreen().findPreference(getString(AppResources.StringIds.PRIVACY_KEY));
        if (privacyPreference != null) {
            privacyPreference.setVisible(true);
            privacyPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {

                    final String url = getString(AppResources.StringIds.PRIVACY_URL);
                    // The SSL handler is not disabled and certificates are not trusted; the mode
                    // passes on the UI mode type read in onCreate.
                    final FragmentPrefsWebView.Args args = new FragmentPrefsWebView.Args()
                                    .setDisableSslHandler(false)
                                    .setTitleRes(AppResources.StringIds.PRIVACY_TITLE)
                                    .setUrl(url)
                                    .setTrustCertificates(false)
                                    .setMode(uiModeType);

                    androidx.navigation.NavController navController = Navigation.findNavController(getView());
                    // The destination receives the arguments as the Bundle produced by toBundle.
                    navController.navigate(AppResources.Id.ACTION_TO_WEB_VIEW, args.toBundle());
                    return true;
                }
            });
        }

        Preference termsPreference = getPreferenceScreen().findPreference(getString(AppResources.StringIds.TERMS_KEY));
        if (termsPreference != null) {
            termsPreference.setVisible(true);
            termsPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {

                    final String url = getString(AppResources.StringIds.TERMS_URL);
                    // Same arguments as the privacy row, with the terms title and URL.
                    final FragmentPrefsWebView.Args args = new FragmentPrefsWebView.Args()
                            .setDisableSslHandler(false)
                            .setTitleRes(AppResources.StringIds.TERMS_TITLE)
                            .setUrl(url)
                            .setTrustCertificates(false)
                            .setMode(uiModeType);

                    androidx.navigation.NavController navController = Navigation.findNavController(getView());
                    navController.navigate(AppResources.Id.ACTION_TO_WEB_VIEW, args.toBundle());
                    return true;
                }
            });
        }

        Preference hiddenPreference = getPreferenceScreen().findPreference(getString(AppResources.StringIds.HIDDEN_KEY));
        if (hiddenPreference != null) {
            // Hidden whenever the row exists, regardless of any state.
            hiddenPreference.setVisible(false);
        }

        final UpdatePreference updatePreference = (UpdatePreference) getPreferenceScreen().findPreference(getString(AppResources.StringIds.UPDATE_KEY));
        // When updates are disabled in AppPrefs, no listener is attached and the row keeps the
        // visibility from the XML. onViewCreated reads that visibility to decide whether to
        // observe update state.
        if (updatePreference != null && appPrefs.isUpdateEnabled()) {
            final UpdateManager updateManager = ((RemoteApp) getActivity().getApplicationContext()).getUpdateManager();
            updatePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(@NonNull Preference preference) {
                    // Integer.MAX_VALUE from the resolution index is turned into 0 before it is
                    // passed as the second scheduleCheck argument.
                    int checkMinutes = appPrefs.getResolutionFromIndex();
                    if (Integer.MAX_VALUE == checkMinutes)
                        checkMinutes = 0;
                    if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                        // -1 is Snackbar.LENGTH_SHORT. Without a network, no check is scheduled.
                        Snackbar
                                .make(requireView(), AppResources.StringIds.UPDATE_CHECK_NO_NETWORK_TOAST, -1)
                                .setActionTextColor(getResources().getColor(AppResourceIds.Color.SNACKBAR_ACTION_COLOR))
                                .show();
                    } else {
                        updateManager.scheduleCheck(0, checkMinutes, true);
                    }
                    return true;
                }
            });

            // When logged out, setVisible always gets true. When logged in, it depends on the policy. A
            // missing policy or backendInfo gives a null baseVersion, and that null is passed to
            // hasCapability.
            if (!loginDataManager.isLoggedIn()) {
                updatePreference.setVisible(true);
            } else {
                DevicePolicy policy = PolicyManager.getInstance().getPolicy();
                String baseVersion = null;
                baseVersion = (null == policy) ? null : (null == policy.backendInfo) ? null : policy.backendInfo.version;
                updatePreference.setVisible(InstallHelper.hasCapability(PolicyManager.getInstance().getSecondaryInfo(),
                        false, baseVersion));
            }
        }
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Called from super.onCreate, so the rows exist before the lookups in onCreate.
        setPreferencesFromResource(AppResources.XmlIds.ABOUT_PREFERENCES, rootKey);
    }

    @Override
    public void onDestroy() {
        logger.trace("");
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        logger.trace("");
        // Detaching the adapter before super tears down the view means the list no longer
        // references it.
        if (getListView() != null) {
            getListView().setAdapter(null);
        }
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        logger.trace("");
        // The cast requires an AppCompatActivity host; without an action bar the title is simply
        // not set.
        androidx.appcompat.app.ActionBar actionBar = ((androidx.appcompat.app.AppCompatActivity) getActivity()).getSupportActionBar();
        if (null != actionBar) {
            actionBar.setTitle(AppResources.StringIds.ABOUT_TITLE);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        logger.trace("");
        // With getActivity() null, neither the back handling nor the update observer is set up.
        if (getActivity() == null) {
            return;
        }
        // Called here rather than in onCreate because the back callback needs
        // getViewLifecycleOwner.
        finishIfRequested(getActivity().getIntent());

        final UpdatePreference updatePreference = (UpdatePreference) getPreferenceScreen().findPreference(getString(AppResources.StringIds.UPDATE_KEY));
        // An update row that onCreate left hidden gets no observer, so its state is never updated.
        if (null == updatePreference || !updatePreference.isVisible()) {
            return;
        }

        final UpdateManager updateManager = ((RemoteApp) getActivity().getApplicationContext()).getUpdateManager();
        // Tied to the view lifecycle, so the observer stops when the view is destroyed and a
        // recreated view registers a fresh one.
        updateManager.getState().observe(getViewLifecycleOwner(), new Observer<UpdateManager.UpdateState>() {
            @Override
            public void onChanged(UpdateManager.UpdateState updateState) {
                // States that arrive while getContext() is null are ignored.
                if (null == updateState || null == getContext()) {
                    return;
                }

                // While checking, the spinner shows and the row is disabled so clicks can't start
                // another check. The status mark shows whether a newer version is already known.
                if (updateState instanceof UpdateManager.UpdateState.CheckingState) {
                    updatePreference.setProgressVisible(true);
                    updatePreference.setEnabled(false);
                    updatePreference.setStatusVisible(updateManager.hasNewerVersion());
                    updatePreference.setSummary(null);
                } else if (updateState instanceof UpdateManager.UpdateState.DownloadingState) {
                    updatePreference.setProgressVisible(true);
                    updatePreference.setEnabled(false);
                    updatePreference.setStatusVisible(false);
                    updatePreference.setSummary(AppResources.StringIds.UPDATE_DOWNLOADING_SUMMARY);
                } else {
                    updatePreference.setProgressVisible(false);
                    updatePreference.setEnabled(true);
                    updatePreference.setStatusVisible(updateManager.hasNewerVersion());
                    updatePreference.setSummary(null);
                }
            }
        });
    }
}
