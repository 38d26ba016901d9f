/*
 * Shows and edits per-account session-recording settings for two groups, business and support,
 * chosen everywhere by an isSos flag (false for business, true for support), with all values read
 * and written through a UserPrefs object. onCreate checks for a logged-in account, builds that
 * object, shows or hides each group from feature permissions, and applies any forced-recording
 * policy from PolicyManager. A forced policy locks the switch and size row, stores its size, and
 * may overwrite the stored folder. The storage path and size limit are edited through two dialog
 * fragments found by fixed tags, and their listeners refresh one row's displayed text. Between
 * onStart and onStop, sessionObserver is registered with PolicyManager and replays the same policy
 * logic on the UI thread whenever a SecurityControl arrives.
 */
package com.galsario.remote.preference;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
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
import androidx.preference.SwitchPreference;

import com.galsario.remote.AppResources;
import com.galsario.remote.AccountItem;
import com.galsario.remote.LogoutMode;
import com.galsario.remote.RemoteApp;
import com.galsario.remote.bean.feature.FeatureManager;
import com.galsario.remote.feature.FeatureViewModel;
import com.galsario.remote.preference.dialog.FilePathDialogFragment;
import com.galsario.remote.preference.dialog.FileSizeDialogFragment;
import com.galsario.remote.preference.widget.WidgetPreference;
import com.galsario.remote.service.PolicyManager;
import com.galsario.remote.service.policy.DevicePolicy;
import com.galsario.remote.service.policy.SecurityControl;

import java.util.Observable;
import java.util.Observer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds no recording state of its own besides recordingSettings; every displayed value is re-read
 * from it after each change.
 */
public class FragmentPrefSessionRecording extends PreferenceFragmentCompat {
    private static final Logger LOG = LoggerFactory.getLogger("ST-Remote");
    public static final String TAG = "FragmentPrefSessionRecording";

    /**
     * Built per account in onCreate. The listeners and sessionObserver all read and write it, so it must
     * be assigned before any of them can fire.
     */
    UserPrefs recordingSettings;

    /**
     * Does nothing on a first creation, when the bundle is null. On recreation it finds any open
     * dialog by the tag its show method used and gives it this fragment's listener again. A dialog
     * left open across a rotation then still updates the new screen's rows when clicked.
     */
    private void restoreDialogListeners(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            FragmentManager fm = getParentFragmentManager();

            // The casts rely on these tags only ever being used by showFilePathDialog and
            // showFileSizeLimitDialog with those dialog classes.
            DialogFragment filePathDialogFragment = ((DialogFragment) fm.findFragmentByTag("DialogFragmentFilePath"));
            if (filePathDialogFragment != null) {
                ((FilePathDialogFragment) filePathDialogFragment).setClickListener(filePathListener);
            }

            DialogFragment fileSizeDialogFragment = ((DialogFragment) fm.findFragmentByTag("DialogFragmentFileSizeLimit"));
            if (fileSizeDialogFragment != null) {
                ((FileSizeDialogFragment) fileSizeDialogFragment).setClickListener(fileSizeLimitListener);
            }
        }
    }

    /**
     * Walks depth-first, setting the parent and then every descendant to the same flag. For
     * example, hiding a group also hides its switch, path, size and hint rows. The parent must be
     * non-null, and the findPreference results passed in are not checked.
     */
    static void setPreferenceVisibleRecursive(final Preference parent, final boolean visible) {
        parent.setVisible(visible);
        if (parent instanceof PreferenceGroup) {
            final PreferenceGroup group = (PreferenceGroup) parent;
            final int size = group.getPreferenceCount();
            for (int i = 0; i < size; i++) {
                setPreferenceVisibleRecursive(group.getPreference(i), visible);
            }
        }
    }

    /**
     * Created with the fragment but reads recordingSettings only when clicked, which works only
     * after onCreate has assigned it.
     */
    private final FilePathDialogFragment.ClickListener filePathListener = new FilePathDialogFragment.ClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which, boolean isSos) {
            // Uses the same DCIM-prefixed form as onCreate, so the text stays the same after a dialog
            // closes. For example, with DCIM at /storage/emulated/0/DCIM and a stored path of
            // Galsario, setSummary receives /storage/emulated/0/DCIM/Galsario.
            final Preference Pref = getPreferenceScreen().findPreference(getString(isSos ? AppResources.StringIds.pref_key_support_recording_path : AppResources.StringIds.pref_key_business_recording_path));
            Pref.setSummary(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + "/" + recordingSettings.getRecordingFolder(isSos));
        }
    };
    /**
     * Shows the stored size as decimal text, so a stored 500 appears as "500". The row found by
     * key must be a WidgetPreference for the cast to work.
     */
    private final FileSizeDialogFragment.ClickListener fileSizeLimitListener = new FileSizeDialogFragment.ClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which, boolean isSos) {
            final Preference Pref = getPreferenceScreen().findPreference(getString(isSos ? AppResources.StringIds.pref_key_support_recording_size_limit : AppResources.StringIds.pref_key_business_recording_size_limit));
            ((WidgetPreference) Pref).setText(String.valueOf(recordingSettings.getRecordingSize(isSos)));
        }
    };


    /**
     * If a dialog with this tag is already in the fragment manager, it returns early, so a quick
     * double tap opens only one dialog. The absolute DCIM directory is passed as the default path,
     * and isSos tells the dialog which group it edits.
     */
    private void showFilePathDialog(final boolean isSos) {
        final String defaultPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();
        final DialogFragment currFragment;
        final FragmentManager fm = getParentFragmentManager();
        currFragment = (DialogFragment) fm.findFragmentByTag("DialogFragmentFilePath");

        if (currFragment != null) {
            LOG.trace("already shown DialogFragmentFilePath dialog");
            return;
        }

        try {
            final DialogFragment filePathDialogFragment = (DialogFragment) FilePathDialogFragment.newInstance(new FilePathDialogFragment.Arguments(isSos, defaultPath));
            // The listener is attached only after show has been called with the tag that
            // restoreDialogListeners looks for. An IllegalStateException from this block is
            // swallowed, and the tap then has no effect.
            filePathDialogFragment.show(fm, "DialogFragmentFilePath");
            ((FilePathDialogFragment) filePathDialogFragment).setClickListener(filePathListener);
        } catch (IllegalStateException e) {
        }
    }

    /**
     * Uses the same one-dialog guard as showFilePathDialog under its own tag, and passes only the
     * group flag.
     */
    private void showFileSizeLimitDialog(final boolean isSos) {
        final DialogFragment currFragment;
        final FragmentManager fm = getParentFragmentManager();
        currFragment = (DialogFragment) fm.findFragmentByTag("DialogFragmentFileSizeLimit");

        if (currFragment != null) {
            LOG.trace("already shown DialogFragmentFileSizeLimit dialog");
            return;
        }

        try {
            final DialogFragment fileSizeDialogFragment = (DialogFragment) FileSizeDialogFragment.newInstance(new FileSizeDialogFragment.Arguments(isSos));

            fileSizeDialogFragment.show(fm, "DialogFragmentFileSizeLimit");
            ((FileSizeDialogFragment) fileSizeDialogFragment).setClickListener(fileSizeLimitListener);
        } catch (IllegalStateException e) {
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // super.onCreate calls onCreatePreferences, which inflates the screen, so the
        // findPreference lookups below can find the rows.
        super.onCreate(savedInstanceState);

        LOG.trace("");

        // With no account there are no settings to show. The login activity is started, this
        // activity finishes, and recordingSettings stays unassigned, so restoreDialogListeners is
        // never reached.
        final AccountItem account = ((RemoteApp) getActivity().getApplication()).getLoginSession().getAccount();
        if (account == null) {
            ((RemoteApp) getActivity().getApplicationContext()).startLoginActivity(LogoutMode.LOGOUT_AND_AUTO_LOGIN);
            getActivity().finish();
            return;
        }
        // Uses the application context rather than the activity itself.
        recordingSettings = new UserPrefs(getActivity().getApplicationContext(), account);

        // Points the preference manager at the account's preference file in private mode, so any
        // row that persists a value by its key writes to the file named by recordingSettings.
        final androidx.preference.PreferenceManager preferenceManager = getPreferenceManager();
        preferenceManager.setSharedPreferencesName(recordingSettings.getPrefsName());
        preferenceManager.setSharedPreferencesMode(Context.MODE_PRIVATE);

        // These two flags decide which group is shown; the same checks are repeated in
        // sessionObserver.
        final FeatureManager featureSet = FeatureViewModel.getInstance().getFeatureSet();
        final boolean supportSessionRecording = featureSet.hasSupportPermission(33);
        final boolean businessRecording = featureSet.checkTeamPermission("business_team", 32, false);
        // A missing policy makes both forced values null, so both groups take the unlocked branch.
        final DevicePolicy devicePolicy = PolicyManager.getInstance().getPolicy();
        final SecurityControl.RecordingStorage forceRecording;
        final SecurityControl.RecordingStorage supportForceRecording;
        forceRecording = (devicePolicy != null) ? devicePolicy.getForceSessionRecording() : null;
        supportForceRecording = (devicePolicy != null) ? devicePolicy.getSosForceSessionRecording() : null;

        // Visibility is set first because the recursion also sets each hint row. The hint's own
        // setVisible in the branches below must come afterwards to take effect.
        setPreferenceVisibleRecursive(getPreferenceScreen().findPreference(getString(AppResources.StringIds.pref_key_business_recording)), businessRecording);
        setPreferenceVisibleRecursive(getPreferenceScreen().findPreference(getString(AppResources.StringIds.pref_key_support_recording)), supportSessionRecording);

        // Click and change listeners are attached only inside this block, for a group visible at
        // creation.
        if (businessRecording) {

            final SwitchPreference businessSessionRecodingSwitch = (SwitchPreference) getPreferenceScreen().findPreference(getString(AppResources.StringIds.pref_key_business_recording_switch));
            final Preference businessStoragePathPref = getPreferenceScreen().findPreference(getString(AppResources.StringIds.pref_key_business_recording_path));
            final WidgetPreference businessSizeLimitPref = (WidgetPreference) getPreferenceScreen().findPreference(getString(AppResources.StringIds.pref_key_business_recording_size_limit));
            final Preference businessHintInfo = getPreferenceScreen().findPreference(getString(AppResources.StringIds.pref_key_business_recording_hint));

            businessStoragePathPref.setOnPreferenceClickListener(preference -> {
                showFilePathDialog(false);
                return false;
            });
            businessSizeLimitPref.setOnPreferenceClickListener(preference -> {
                showFileSizeLimitDialog(false);
                return true;
            });

            // The switch is seeded from storage before the change listener is attached. A
            // programmatic setChecked does not call an OnPreferenceChangeListener anyway, so the
            // forced setChecked(true) below updates only the row, not the stored choice.
            businessSessionRecodingSwitch.setChecked(recordingSettings.isRecordingEnabled(false));
            businessSessionRecodingSwitch.setOnPreferenceChangeListener((preference, newValue) -> {
                // newValue comes from the SwitchPreference and is a Boolean, so the cast holds for
                // user toggles.
                recordingSettings.setRecordingEnabled(false, (Boolean) newValue);
                return true;
            });
            // A forced policy locks the switch on and the size row off, and writes the policy size
            // into storage each time the screen is created.
            if (forceRecording != null) {
                businessSessionRecodingSwitch.setChecked(true);
                businessSessionRecodingSwitch.setEnabled(false);
                // A missing maxSizeMb is stored as 0, so the row then shows "0". A value of 200 is
                // stored and shown as "200".
                final int sizeLimitMB = forceRecording.maxSizeMb == null ? 0 : forceRecording.maxSizeMb;
                recordingSettings.setRecordingSize(false, sizeLimitMB);
                businessSizeLimitPref.setEnabled(false);
                businessHintInfo.setVisible(true);

                // storagePath has three cases. Null keeps the user's stored path and leaves
                // setEnabled(true). Empty stores the folder name "Galsario". Any other value is stored as
                // given. The last two both use setEnabled(false).
                if (forceRecording.storagePath == null) {
                    businessStoragePathPref.setEnabled(true);
                } else if (forceRecording.storagePath.length() == 0) {
                    recordingSettings.setRecordingFolder(false, "Galsario");
                    businessStoragePathPref.setEnabled(false);
                } else {
                    recordingSettings.setRecordingFolder(false, forceRecording.storagePath);
                    businessStoragePathPref.setEnabled(false);
                }
            } else {
                // With no forced policy, every row is editable again and the switch keeps the
                // stored value it was seeded with above.
                businessSessionRecodingSwitch.setEnabled(true);
                businessSizeLimitPref.setEnabled(true);
                businessStoragePathPref.setEnabled(true);
                businessHintInfo.setVisible(false);
            }
            // Built after the policy step, so a forced folder is shown at once. With a forced
            // storagePath of Rec and DCIM at /storage/emulated/0/DCIM, the summary is
            // /storage/emulated/0/DCIM/Rec.
            businessStoragePathPref.setSummary(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + "/" + recordingSettings.getRecordingFolder(false));
            // Also read after the policy step, so a forced size replaces the user's value on
            // screen.
            businessSizeLimitPref.setText(String.valueOf(recordingSettings.getRecordingSize(false)));
        }

        // Mirrors the business block with isSos true, the support row keys and the
        // support-specific forced policy.
        if (supportSessionRecording) {

            final SwitchPreference supportSessionRecodingSwitch = (SwitchPreference) getPreferenceScreen().findPreference(getString(AppResources.StringIds.pref_key_support_recording_switch));
            final Preference supportStoragePathPref = getPreferenceScreen().findPreference(getString(AppResources.StringIds.pref_key_support_recording_path));
            final WidgetPreference supportSizeLimitPref = (WidgetPreference) getPreferenceScreen().findPreference(getString(AppResources.StringIds.pref_key_support_recording_size_limit));
            final Preference supportHintInfo = getPreferenceScreen().findPreference(getString(AppResources.StringIds.pref_key_support_recording_hint));

            supportStoragePathPref.setOnPreferenceClickListener(preference -> {
                showFilePathDialog(true);
                return false;
            });
            supportSizeLimitPref.setOnPreferenceClickListener(preference -> {
                showFileSizeLimitDialog(true);
                return true;
            });
            supportSessionRecodingSwitch.setChecked(recordingSettings.isRecordingEnabled(true));
            supportSessionRecodingSwitch.setOnPreferenceChangeListener((preference, newValue) -> {
                recordingSettings.setRecordingEnabled(true, (Boolean) newValue);
                return true;
            });
            // The support policy is checked on its own, so one group can be locked while the other
            // stays editable.
            if (supportForceRecording != null) {
                supportSessionRecodingSwitch.setChecked(true);
                supportSessionRecodingSwitch.setEnabled(false);
                final int sizeLimitMB = supportForceRecording.maxSizeMb == null ? 0 : supportForceRecording.maxSizeMb;
                recordingSettings.setRecordingSize(true, sizeLimitMB);
                supportSizeLimitPref.setEnabled(false);
                supportHintInfo.setVisible(true);

                // Uses the same three storagePath cases as the business group: null keeps the
                // user's path and leaves the row enabled, empty stores the fixed default folder,
                // and any other value is stored as given.
                if (supportForceRecording.storagePath == null) {
                    supportStoragePathPref.setEnabled(true);
                } else if (supportForceRecording.storagePath.length() == 0) {
                    recordingSettings.setRecordingFolder(true, "Galsario");
                    supportStoragePathPref.setEnabled(false);
                } else {
                    recordingSettings.setRecordingFolder(true, supportForceRecording.storagePath);
                    supportStoragePathPref.setEnabled(false);
                }
            } else {
                supportSessionRecodingSwitch.setEnabled(true);
                supportSizeLimitPref.setEnabled(true);
                supportStoragePathPref.setEnabled(true);
                supportHintInfo.setVisible(false);
            }
            // Uses the same DCIM-prefixed form as the business summary and the path dialog
            // listener, so the text does not change when a dialog closes.
            supportStoragePathPref.setSummary(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + "/" + recordingSettings.getRecordingFolder(true));
            supportSizeLimitPref.setText(String.valueOf(recordingSettings.getRecordingSize(true)));
        }

        // Runs last, once recordingSettings and the rows exist, because the listeners it attaches
        // read both.
        restoreDialogListeners(savedInstanceState);
    }

    /**
     * Only delegates; all setup happens in onCreate and onStart.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onCreatePreferences(final Bundle savedInstanceState, final String rootKey) {
        // Called from within super.onCreate. The rootKey lets the same XML be opened at a nested
        // screen.
        setPreferencesFromResource(AppResources.XmlIds.pref_session_recording, rootKey);

    }

    @Override
    public void onDestroyView() {
        // The list view can be null here, hence the check. Clearing its adapter before
        // super.onDestroyView detaches the adapter from the list before the view is torn down.
        if (getListView() != null) {
            getListView().setAdapter(null);
        }
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        // Runs on every start, so the title is set again and sessionObserver is re-registered
        // after each stop. java.util.Observable skips an observer that is already registered.
        super.onStart();
        LOG.trace("");

        // The cast requires the host activity to be an AppCompatActivity.
        final ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(AppResources.StringIds.title_session_recording);
        }
        ((PolicyManager) PolicyManager.getInstance()).addObserver(sessionObserver);
    }

    @Override
    public void onStop() {
        // After this point policy changes are not delivered. A change that arrives while stopped
        // is not applied when the fragment starts again, because onStart does not re-read the
        // current policy.
        super.onStop();
        ((PolicyManager) PolicyManager.getInstance()).deleteObserver(sessionObserver);
    }

    // Refreshes the recording preferences when the policy changes
    private final Observer sessionObserver = new Observer() {
        // Can be called on whatever thread PolicyManager notifies from, so all preference work is
        // posted to the UI thread below.
        @Override
        public void update(final Observable observable, final Object o) {

            // Ignores updates from other sources or carrying other payloads. It also stops once
            // getActivity() is null, since the UI calls below need the activity.
            final Activity activity = getActivity();
            if (!(observable instanceof PolicyManager)
                    || !(o instanceof SecurityControl)
                    || activity == null) {
                return;
            }

            // runOnUiThread runs the block at once when already on the UI thread and otherwise
            // posts it. The activity captured above is used so the block can still be posted.
            activity.runOnUiThread(() -> {
                final SecurityControl devicePolicy = (SecurityControl) o;

                // Permissions are re-read on each update, so a group can appear or disappear along
                // with a policy change.
                final FeatureManager featureSet = FeatureViewModel.getInstance().getFeatureSet();
                final boolean supportSessionRecording = featureSet.hasSupportPermission(33);
                final boolean businessRecording = featureSet.checkTeamPermission("business_team", 32, false);
                final SecurityControl.RecordingStorage forceRecording;
                final SecurityControl.RecordingStorage supportForceRecording;
                // Reads the policy fields directly, whereas onCreate uses the DevicePolicy getters
                // on the policy fetched from PolicyManager.
                forceRecording = (devicePolicy != null) ? devicePolicy.forceSessionRecording : null;
                supportForceRecording = (devicePolicy != null) ? devicePolicy.sosForceSessionRecording : null;
                // Sets visibility before the hint rows, for the same ordering reason as in
                // onCreate.
                setPreferenceVisibleRecursive(getPreferenceScreen().findPreference(getString(AppResources.StringIds.pref_key_business_recording)), businessRecording);
                setPreferenceVisibleRecursive(getPreferenceScreen().findPreference(getString(AppResources.StringIds.pref_key_support_recording)), supportSessionRecording);

                if (businessRecording) {

                    // Click and change listeners were attached in onCreate and are not set again here.
                    // Only the state and displayed values are refreshed.
                    final SwitchPreference businessSessionRecodingSwitch = (SwitchPreference) getPreferenceScreen().findPreference(getString(AppResources.StringIds.pref_key_business_recording_switch));
                    final Preference businessStoragePathPref = getPreferenceScreen().findPreference(getString(AppResources.StringIds.pref_key_business_recording_path));
                    final WidgetPreference businessSizeLimitPref = (WidgetPreference) getPreferenceScreen().findPreference(getString(AppResources.StringIds.pref_key_business_recording_size_limit));
                    final Preference businessHintInfo = getPreferenceScreen().findPreference(getString(AppResources.StringIds.pref_key_business_recording_hint));


                    // Applies the same locked state and storage writes as onCreate, so a policy
                    // that arrives while the screen is open takes effect without recreating it.
                    if (forceRecording != null) {
                        businessSessionRecodingSwitch.setChecked(true);
                        businessSessionRecodingSwitch.setEnabled(false);
                        // As in onCreate, a missing maxSizeMb becomes 0 in storage and on screen.
                        final int sizeLimitMB = forceRecording.maxSizeMb == null ? 0 : forceRecording.maxSizeMb;
                        recordingSettings.setRecordingSize(false, sizeLimitMB);
                        businessSizeLimitPref.setEnabled(false);
                        businessHintInfo.setVisible(true);

                        // Uses the same three storagePath cases as onCreate, with null leaving the
                        // path row enabled and unchanged.
                        if (forceRecording.storagePath == null) {
                            businessStoragePathPref.setEnabled(true);
                        } else if (forceRecording.storagePath.length() == 0) {
                            recordingSettings.setRecordingFolder(false, "Galsario");
                            businessStoragePathPref.setEnabled(false);
                        } else {
                            recordingSettings.setRecordingFolder(false, forceRecording.storagePath);
                            businessStoragePathPref.setEnabled(false);
                        }
                    } else {
                        businessSessionRecodingSwitch.setEnabled(true);
                        businessSizeLimitPref.setEnabled(true);
                        businessStoragePathPref.setEnabled(true);
                        businessHintInfo.setVisible(false);
                        // Unlike onCreate, nothing earlier in this path sets the switch from storage.
                        // This call restores the user's stored choice after a forced policy is
                        // removed.
                        businessSessionRecodingSwitch.setChecked(recordingSettings.isRecordingEnabled(false));
                    }
                    // Refreshed after the branch so the summary shows either the forced folder or
                    // the user's stored one.
                    businessStoragePathPref.setSummary(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + "/" + recordingSettings.getRecordingFolder(false));
                    businessSizeLimitPref.setText(String.valueOf(recordingSettings.getRecordingSize(false)));
                }
                // Mirrors the business refresh for the support rows, including restoring the
                // stored switch state when the forced policy is gone.
                if (supportSessionRecording) {
                    final SwitchPreference supportSessionRecodingSwitch = (SwitchPreference) getPreferenceScreen().findPreference(getString(AppResources.StringIds.pref_key_support_recording_switch));
                    final Preference supportStoragePathPref = getPreferenceScreen().findPreference(getString(AppResources.StringIds.pref_key_support_recording_path));
                    final WidgetPreference supportSizeLimitPref = (WidgetPreference) getPreferenceScreen().findPreference(getString(AppResources.StringIds.pref_key_support_recording_size_limit));
                    final Preference supportHintInfo = getPreferenceScreen().findPreference(getString(AppResources.StringIds.pref_key_support_recording_hint));

                    // Uses the support-specific forced policy, which is independent of the
                    // business one.
                    if (supportForceRecording != null) {
                        supportSessionRecodingSwitch.setChecked(true);
                        supportSessionRecodingSwitch.setEnabled(false);
                        final int sizeLimitMB = supportForceRecording.maxSizeMb == null ? 0 : supportForceRecording.maxSizeMb;
                        recordingSettings.setRecordingSize(true, sizeLimitMB);
                        supportSizeLimitPref.setEnabled(false);
                        supportHintInfo.setVisible(true);

                        if (supportForceRecording.storagePath == null) {
                            supportStoragePathPref.setEnabled(true);
                        } else if (supportForceRecording.storagePath.length() == 0) {
                            recordingSettings.setRecordingFolder(true, "Galsario");
                            supportStoragePathPref.setEnabled(false);
                        } else {
                            recordingSettings.setRecordingFolder(true, supportForceRecording.storagePath);
                            supportStoragePathPref.setEnabled(false);
                        }
                    } else {
                        supportSessionRecodingSwitch.setEnabled(true);
                        supportSizeLimitPref.setEnabled(true);
                        supportStoragePathPref.setEnabled(true);
                        supportHintInfo.setVisible(false);
                        supportSessionRecodingSwitch.setChecked(recordingSettings.isRecordingEnabled(true));
                    }
                    // Rebuilt in the same DCIM-prefixed form used everywhere else, so the summary
                    // matches what the path dialog listener writes.
                    supportStoragePathPref.setSummary(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + "/" + recordingSettings.getRecordingFolder(true));
                    // Shows the size now in storage: the forced value if one was just written,
                    // otherwise the user's own.
                    supportSizeLimitPref.setText(String.valueOf(recordingSettings.getRecordingSize(true)));
                }
            });
        }
    };
}
