/*
 * Builds the optimizations settings screen for the logged-in account. onCreatePreferences inflates
 * the XML. onActivityCreated points the PreferenceManager at that account's private preferences
 * file, then queries CapabilityResolver twice, once with support mode on and once with it off, and
 * combines the results to show, hide, check or repopulate individual preferences. Turning either
 * compatible-mode switch on opens a warning dialog whose buttons leave the switch checked or
 * uncheck it. The HEVC switch starts disabled and is updated later by HevcSupportTask, which looks
 * the switch up again after the decoder probe finishes.
 */
package com.galsario.remote.preference;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceManager;
import androidx.preference.SwitchPreference;
import androidx.preference.TwoStatePreference;

import com.galsario.remote.AccountItem;
import com.galsario.remote.AppResources;
import com.galsario.remote.LogoutMode;
import com.galsario.remote.RemoteApp;
import com.galsario.remote.bean.feature.FeatureManager;
import com.galsario.remote.dialog.CommonDialog;
import com.galsario.remote.feature.FeatureViewModel;
import com.galsario.remote.preference.widget.WidgetListPreference;
import com.galsario.video.HevcSupport;

import app.capability.CapabilityResolver;
import app.capability.FpsCapability;
import app.capability.VideoCodecCapability;
import app.capability.VideoEncodeCapability;
import sharedres.SharedR;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FragmentOptimizations extends PreferenceFragmentCompat {
    public static final String               CLASS_NAME      = "FragmentOptimizations";
    private static final Logger              LOGGER          = LoggerFactory.getLogger("ST-Remote");
    /**
     * Tag under which the compatible-mode warning is added to the child FragmentManager, and the
     * tag showCompatibleWarningDialog looks up first.
     */
    private static final String COMPATIBLE_WARNING_TAG_KEY = "COMPATIBLE_WARNING_TAG";


    /**
     * Depth-first: sets the flag on the preference itself, then on every descendant of a group, so
     * a hidden category also hides each child's own visible flag; the argument must be non-null
     * because it is dereferenced on the first line.
     */
    private static void setVisibilityRecursively(Preference preference, boolean visible) {
        preference.setVisible(visible);
        if (preference instanceof PreferenceGroup) {
            PreferenceGroup preferenceGroup = (PreferenceGroup) preference;
            int             size            = preferenceGroup.getPreferenceCount();
            for (int i = 0; i < size; i++) {
                setVisibilityRecursively(preferenceGroup.getPreference(i), visible);
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    /**
     * isSOS chooses three things together: the title suffix, the message, and which switch key the
     * buttons act on. The dialog is not cancelable, so the user has to pick a button.
     */
    private void showCompatibleWarningDialog(boolean isSOS) {
        LOGGER.trace("");
        FragmentManager childFragmentManager = getChildFragmentManager();
        //query 子Fragment的FragmentManager
        DialogFragment warningDialog = (DialogFragment) childFragmentManager
                .findFragmentByTag(COMPATIBLE_WARNING_TAG_KEY);

        if (warningDialog != null) {
            LOGGER.trace("already shown showCompatibleWarningDialog dialog");
        }

        new CommonDialog.Builder()
                .setCancelable(false)
                .setTitle(isSOS ? getString(AppResources.Id.compatible_mode_title) + " (SOS)" : getString(AppResources.Id.compatible_mode_title))
                .setMessage(getString(isSOS ? AppResources.Id.compatible_warning_message_sos : AppResources.Id.compatible_warning_message))
                .setNegativeButton(getString(SharedR.StringId.negative_button), (dialog, which) -> {
                    // setChecked on a TwoStatePreference persists the value without calling the
                    // change listener, so unchecking here does not open the dialog again.
                    TwoStatePreference twoStatePreference = (SwitchPreference) (isSOS ? getPreferenceScreen().findPreference(getString(AppResources.Id.key_compatible_mode_sos)) : getPreferenceScreen().findPreference(getString(AppResources.Id.key_compatible_mode)));
                    if (twoStatePreference != null) {
                        twoStatePreference.setChecked(false);
                    }
                })
                .setPositiveButton(getString(SharedR.StringId.positive_button), (dialog, which) -> {
                    // The change listener already returned true, so the switch is normally checked
                    // by now; this keeps it checked once the warning is accepted.
                    TwoStatePreference twoStatePreference = (SwitchPreference) (isSOS ? getPreferenceScreen().findPreference(getString(AppResources.Id.key_compatible_mode_sos)) : getPreferenceScreen().findPreference(getString(AppResources.Id.key_compatible_mode)));
                    if (twoStatePreference != null) {
                        twoStatePreference.setChecked(true);
                    }
                }).create().show(childFragmentManager, COMPATIBLE_WARNING_TAG_KEY);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LOGGER.trace("");

        // Without an account there is no per-account preferences file, so this restarts login,
        // finishes the activity and returns before any preference is wired.
        RemoteApp appContext = (RemoteApp) requireActivity().getApplication();
        AccountItem account =  appContext.getLoginView().getAccount();
        if (account ==null){
            ((RemoteApp) requireActivity().getApplicationContext()).startLoginActivity(LogoutMode.LOGOUT_AND_AUTO_LOGIN);
            requireActivity().finish();
            return;
        }
        // UserPrefs supplies the account-specific preferences name; the screen's preferences read
        // and write through that private file from here on.
        UserPrefs userPrefs = new UserPrefs(requireActivity().getApplicationContext(), account);
        PreferenceManager preferenceManager = getPreferenceManager();
        preferenceManager.setSharedPreferencesName(userPrefs.getPrefsName());
        preferenceManager.setSharedPreferencesMode(Context.MODE_PRIVATE);

        FeatureManager featureManager = FeatureViewModel.getInstance().getFeatureSet();
        boolean hevcEnabled = false;
        boolean videoExtended = false;
        boolean decLowImageQuality = false;
        boolean businessTeamEnabled = false;
        // Capabilities with support mode enabled
        CapabilityResolver resolver = new CapabilityResolver(featureManager).setSupportMode(true).setRmmMode(false);
        VideoEncodeCapability video71 = resolver.resolveVideoCapability();
        // videoExtended and hevcEnabled are ORed across both passes, so isSet(0) or isSet(2) in
        // either mode is enough to turn them on.
        if (video71 != null && video71.isSet(0)) {
            videoExtended = true;
        }
        VideoCodecCapability codec71 = resolver.resolveVideoCodecCapability();
        if (codec71 != null && codec71.isSet(2)) {
            hevcEnabled = true;
        }
        FpsCapability fps71 = resolver.resolveFpsCapability();

        // Capabilities with support mode disabled
        resolver.setSupportMode(false);
        VideoEncodeCapability videoR = resolver.resolveVideoCapability();
        if (videoR != null && videoR.isSet(0)) {
            videoExtended = true;
        }
        VideoCodecCapability codecR = resolver.resolveVideoCodecCapability();
        if (codecR != null && codecR.isSet(2)) {
            hevcEnabled = true;
        }
        FpsCapability fpsR = resolver.resolveFpsCapability();

        // The flag is true only when both fps results compare below FpsCapability(3); if fps71 is
        // below but fpsR compares equal, compareTo returns 0 and the flag stays false. Both
        // results are dereferenced here, so resolveFpsCapability must return non-null values.
        if(fps71.compareTo(new FpsCapability(3))<0
                &&
                fpsR.compareTo(new FpsCapability(3))<0){
            decLowImageQuality = true;
        }else{
           decLowImageQuality = false;
        }

        // The result controls both the business-team category and the R switch further down.
        businessTeamEnabled = featureManager.checkTeamPermission("business_team", 26, false);
        Preference preferenceDescription = getPreferenceScreen().findPreference(getString(AppResources.Id.key_description));
        if (preferenceDescription != null) {
            preferenceDescription.setSummary(Html.fromHtml(getString(AppResources.Id.description_html)));
        }
        Preference preferenceSfpsLimit = getPreferenceScreen().findPreference(getString(AppResources.Id.key_fps_limit));
        if (preferenceSfpsLimit != null) {
            // fps_limit_value is substituted into the format string first, and the combined string
            // is then parsed as HTML for the title.
            preferenceSfpsLimit.setTitle(Html.fromHtml(getString(AppResources.Id.fps_limit_summary_format, getString(AppResources.Id.fps_limit_value))));
        }
        // This preference is dereferenced without a null check, so key_hevc must exist in the
        // inflated XML. It stays disabled until HevcSupportTask reports hardware support.
        SwitchPreference preferenceHevc = (SwitchPreference) getPreferenceScreen()
                .findPreference(getString(AppResources.Id.key_hevc));
        preferenceHevc.setVisible(hevcEnabled);
        preferenceHevc.setChecked(userPrefs.isCheckUpdatesEnabled());
        preferenceHevc.setEnabled(false);

        // Check hardware HEVC support in the background
        new HevcSupportTask().execute();

        SwitchPreference preferenceManualLockEnabled = (SwitchPreference) getPreferenceScreen()
                .findPreference(getString(AppResources.Id.key_compatible_mode));
        if (preferenceManualLockEnabled != null) {
            preferenceManualLockEnabled.setChecked(userPrefs.isScreenLockEnabled());
            // Returning true stores the new value at once, before the user answers the dialog; the
            // dialog only opens when the switch turns on.
            preferenceManualLockEnabled.setOnPreferenceChangeListener((preference, newValue) -> {
                if ((boolean) newValue) {
                    showCompatibleWarningDialog(false);
                }
                return true;
            });
        }
        SwitchPreference preferenceAutoKeepAwake =
                (SwitchPreference) getPreferenceScreen().findPreference(getString(AppResources.Id.key_compatible_mode_sos));
        if (preferenceAutoKeepAwake != null) {
            // The SOS switch is shown only for an active team, and its value and listener are set
            // only in that case.
            boolean isTeam = featureManager.isTeamActive();
            preferenceAutoKeepAwake.setVisible(isTeam);
            if (isTeam) {
                preferenceAutoKeepAwake.setChecked(userPrefs.isKeepAwakeEnabled());
                preferenceAutoKeepAwake.setSummary(getString(AppResources.Id.compatible_mode_title) + " (SOS)");
                preferenceAutoKeepAwake.setOnPreferenceChangeListener((preference, newValue) -> {
                    if ((boolean) newValue) {
                        showCompatibleWarningDialog(true);
                    }
                    return true;
                });
            }

        }

        // The debug-log switch is hidden. Its path row is handled only when that switch exists: it
        // is hidden as well, but its title is still formatted.
        Preference preferenceEnableDebugLog =
                (SwitchPreference) getPreferenceScreen().findPreference(getString(AppResources.Id.key_enable_debug_log));
        if (preferenceEnableDebugLog != null) {
            preferenceEnableDebugLog.setVisible(false);

            Preference preferenceDebugLogPath =
                    getPreferenceScreen().findPreference(getString(AppResources.Id.key_debug_log_path));
            if (preferenceDebugLogPath != null) {
                preferenceDebugLogPath.setVisible(false);
                preferenceDebugLogPath.setTitle(Html
                        .fromHtml(getString(AppResources.Id.debug_log_path_format, getString(AppResources.Id.debug_log_path))));

            }
        }

        WidgetListPreference preferenceSortType =
                (WidgetListPreference) getPreferenceScreen().findPreference(getString(AppResources.Id.key_sort_type));
        if (preferenceSortType != null) {
            preferenceSortType.setValue(userPrefs.getSortTypeName());
            // The sort-type list is shown only when either capability pass reported isSet(0).
            preferenceSortType.setVisible(videoExtended);
        }

        WidgetListPreference preferenceSessionTimeout =
                (WidgetListPreference) getPreferenceScreen().findPreference(getString(AppResources.Id.key_session_timeout));
        if (preferenceSessionTimeout != null) {
            preferenceSessionTimeout.setValue(userPrefs.getSessionTimeout());
            // When decLowImageQuality is true, both the labels and the values switch to the
            // limited arrays, and they switch as a pair so each entry keeps a matching value.
            if(decLowImageQuality){
                preferenceSessionTimeout.setEntries(AppResources.ArrayId.session_timeout_entries_limited);
                preferenceSessionTimeout.setEntryValues(SharedR.ArrayId.session_timeout_values_limited);
            }else{
                preferenceSessionTimeout.setEntries(AppResources.ArrayId.session_timeout_entries);
                preferenceSessionTimeout.setEntryValues(SharedR.ArrayId.session_timeout_values);
            }

        }

        Preference cat = getPreferenceScreen()
                .findPreference(getString(AppResources.Id.key_business_team_category));
        // The category must exist in the XML because setVisibilityRecursively dereferences it. It
        // is hidden together with all its children unless the team permission was granted.
        setVisibilityRecursively(cat, businessTeamEnabled);

        SwitchPreference preferenceEnableR = (SwitchPreference) getPreferenceScreen()
                .findPreference(getString(AppResources.Id.key_enable_r));
        // Dereferenced without a null check, so key_enable_r must exist in the XML.
        preferenceEnableR.setChecked(userPrefs.isEnabledR());
        preferenceEnableR.setVisible(businessTeamEnabled);
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(AppResources.Xml.optimizations_preferences, rootKey);
    }

    /**
     * Non-static inner class, so it keeps a reference to this fragment and calls its
     * getPreferenceScreen and getString.
     */
    private class HevcSupportTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... voids) {
            return HevcSupport.isHevcDecoderAvailable();
        }

        @Override
        protected void onPostExecute(Boolean hevcHwSupported) {
            super.onPostExecute(hevcHwSupported);
            SwitchPreference preferenceHevc = (SwitchPreference) getPreferenceScreen()
                    .findPreference(getString(AppResources.Id.key_hevc));
            if (preferenceHevc == null) {
                return;
            }
            preferenceHevc.setEnabled(hevcHwSupported);
            String summary = getString(AppResources.Id.hevc_summary);
            if (!hevcHwSupported) {
                preferenceHevc
                        .setSummary(summary + " " + getString(AppResources.Id.hevc_not_supported));
            } else {
                preferenceHevc.setSummary(summary);
            }
        }
    }

    @Override
    public void onDestroyView() {
        // The list adapter is detached before super tears down the view, so the view does not keep
        // referencing the adapter.
        if (getListView() != null) {
            getListView().setAdapter(null);
        }
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        LOGGER.trace("");
        // The cast requires the host activity to be an AppCompatActivity.
        ActionBar actionBar = ((AppCompatActivity) requireActivity()).getSupportActionBar();
        if (null != actionBar) {
            actionBar.setTitle(AppResources.Id.optimizations_title);
        }
    }
}
