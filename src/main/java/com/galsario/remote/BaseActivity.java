/*
 * Base activity that adds idle-logout handling, in-app update handling and edge-to-edge inset
 * padding to AppCompatActivity. For activities implementing ServiceMarker, onCreate creates an
 * ActivityMonitor. Each user interaction resets it, onResume starts it and onStop stops it. When
 * it reports idle, a non-cancelable dialog leads either to logout or, in legacy mode, to
 * fingerprint re-verification that restarts the timer. A local broadcast receiver, registered
 * between onStart and onStop, lets any component dismiss that dialog. onCreate also starts the
 * application's UpdateManager and observes its LiveData state, which drives the update dialog, APK
 * install, the install-permission request or an export to a user-chosen document.
 */
package com.galsario.remote;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.snackbar.Snackbar;
import com.galsario.braravik.BitFlags;
import com.galsario.remote.detector.ActivityDetector;
import com.galsario.remote.detector.ActivityMonitor;
import com.galsario.remote.dialog.CommonDialog;
import com.galsario.remote.dialog.UpdateDialog;
import com.galsario.remote.dialog.fingerprint.FingerprintDialog;
import com.galsario.remote.login.LoginView;
import com.galsario.remote.preference.AppPreferences;
import com.galsario.remote.preference.UserPrefs;
import com.galsario.remote.service.PolicyManager;
import com.galsario.remote.service.policy.BackendInfo;
import com.galsario.remote.service.policy.DevicePolicy;
import com.galsario.remote.update.InstallHelper;
import com.galsario.remote.update.UpdateManager;
import com.galsario.remote.utils.HostHashUtils;

import common.CommonResources;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Action of the local broadcast that makes each started BaseActivity dismiss its idle timeout
     * dialog; sendValidateIdleLock sends it.
     */
    public static final String ACTION_VALIDATE_IDLE_LOCK = "com.galsario.remote.action.VALIDATE_IDLE_LOCK";

    private final static Logger LOG = LoggerFactory.getLogger("ST-Activity");

    /**
     * Fragment tag used both to avoid stacking a second idle dialog and to find the shown one
     * again for dismissal.
     */
    private final static String IDLE_TIMEOUT_DIALOG_TAG = "IDLE TIMEOUT DIALOG";

    //////////////////////// variables ///////////////////////////////////////////////////////

    private UserPrefs preferences;
    /**
     * Login state held by the application; its verify JSON supplies the idle logout timeout in
     * seconds.
     */
    private LoginView sessionConfig;
    /**
     * Set only for ServiceMarker activities; every place that uses it checks for null first.
     */
    private ActivityDetector idleDetector;
    private PowerManager powerManager;
    /**
     * Set when idle fires while the screen is off, so that the dialog is shown on the next
     * onResume instead.
     */
    private boolean idleDialogPending;
    /**
     * Keeps onResume from restarting a running timer; onStop clears it only when it actually stops
     * the detector.
     */
    private boolean idleTimerStarted;

    /**
     * Night-mode bits of the configuration captured in onCreate, compared again in
     * onConfigurationChanged.
     */
    private int uiMode;
    private UpdateManager updateManager;



    /**
     * Registered while the activity is being constructed, as the Activity Result API requires
     * before the activity is started. On RESULT_OK the picked document Uri receives a copy of the
     * downloaded APK, but only while the update state is still DownloadedState.
     */
    private final ActivityResultLauncher<Intent> exportApkLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        if (result.getResultCode() == RESULT_OK) {
            if(updateManager != null && updateManager.getState() != null
                && updateManager.getState().getValue() instanceof UpdateManager.UpdateState.DownloadedState){
                UpdateManager.UpdateState.DownloadedState state = (UpdateManager.UpdateState.DownloadedState)updateManager.getState().getValue();
                copyFileToUri(this, result.getData().getData(), new File(state.getApkPath()));
            }
        }
    });

    /**
     * Finds the dialog by tag. Any exception, such as a fragment of another type failing the cast
     * or dismissal after state loss, is only logged at trace level.
     */
    private void dismissDialog(String tag) {
        try {
            DialogFragment dialog = (DialogFragment) getSupportFragmentManager().findFragmentByTag(tag);
            if (dialog != null) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            LOG.trace("dismissDialog exception:\n", e);
        }
    }

    private void onIdleDetected() {
        LOG.trace("");
        // isInteractive is false while the screen is off, and in that case the dialog waits for
        // onResume.
        if (powerManager.isInteractive()) {
            showIdleTimeoutDialog();
        } else {
            // pending the display of the timeout dialog until the activity resumes
            idleDialogPending = true;
        }
    }

    /**
     * Ensure the account context of the application.
     *
     * @param context the activity to check
     * @return {@code true} if the account context was missing, the login was restarted
     *         and the activity finished,
     *         {@code false} otherwise, also for a {@code null} activity
     */

    public static boolean ensureAccountContext(@Nullable final Activity context) {

        // valid is true only for a null context, which takes the early false return; after that it
        // records whether a relogin was started.
        boolean valid = context == null;

        if (valid) return false;

        // The application must be a RemoteApp; the account is read from its login view.
        AccountItem accountItem = ((RemoteApp) context.getApplication()).getLoginView().getAccount();
        if (accountItem == null) {
            // Warning about missing the account context in application
            LOG.warn("missing account context, maybe application recreated");

            Context appContext = context.getApplicationContext();
            ((RemoteApp) appContext).startLoginActivity(LogoutMode.LOGOUT_AND_AUTO_LOGIN);
            context.finish();
            valid = true;
        }

        return valid;
    }

    //////////////////////// idle handling ///////////////////////////////////////////////////////

    /**
     * The idle detector is only used by activities that
     * implement the marker interface {@link ServiceMarker}
     *
     * @return {@code true} for start idle detector
     */
    private boolean needsIdleDetector() {
        return this instanceof ServiceMarker;
    }

    private void registerIdleReceiver() {
        LOG.trace("");
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_VALIDATE_IDLE_LOCK);
        // Registered in onStart and removed in onStop, so only started activities react to the
        // broadcast.
        LocalBroadcastManager.getInstance(this).registerReceiver(idleLockReceiver, filter);
    }

    /**
     * Ignores null intents and null actions. Only ACTION_VALIDATE_IDLE_LOCK dismisses the idle
     * dialog; any other action is logged as unhandled.
     */
    private final BroadcastReceiver idleLockReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action;
            if (intent == null) return;

            LOG.trace("Local receiver, action:{}", intent.getAction());

            action = intent.getAction();
            if (action == null) return;
            
            switch (action) {
                case ACTION_VALIDATE_IDLE_LOCK :
                    dismissDialog(IDLE_TIMEOUT_DIALOG_TAG);
                    break;
                default:
                    LOG.warn("Unhandled Local Broadcast action:{}", action);
                    break;
            }
        }
    };

    /**
     * Static, so any component holding a Context can clear the idle dialog. LocalBroadcastManager
     * delivers it inside this process to the registered receivers only.
     */
    public static void sendValidateIdleLock(Context context) {
        Intent i = new Intent(ACTION_VALIDATE_IDLE_LOCK);
        LocalBroadcastManager.getInstance(context).sendBroadcast(i);
    }

    private void startIdleTimer() {
        // Without a detector (non-ServiceMarker activity) or without the verify JSON it returns
        // early and leaves idleTimerStarted false, so the next onResume tries again.
        if (idleDetector == null) return;

        if (sessionConfig.getVerifyJson() == null) return;

        // The timeout is in seconds: 300 becomes 300000 ms. Zero or a negative value does not
        // start the detector.
        int idleTimeout = sessionConfig.getVerifyJson().getIdleLogout();
        if (idleTimeout > 0) {
            idleDetector.start(
                TimeUnit.SECONDS.toMillis(idleTimeout),
                -1
            );
        }

        // Set even when the timeout was not positive, so onResume will not retry until onStop
        // clears the flag.
        idleTimerStarted = true;
    }

    private void logoutOnIdle() {
        // isPcpStayLogin decides whether the password survives the idle logout. With no
        // preferences, because there was no account at onCreate, the password is cleared.
        boolean authTwoFaOnceIdleTimeout = preferences != null && preferences.isPcpStayLogin();
        RemoteApp app = (RemoteApp) getApplicationContext();

        if (!authTwoFaOnceIdleTimeout) {
            // clear the password
            app.startLoginActivity(LogoutMode.LOGOUT_AND_CLEAR_PWD);
        } else {
            // keep the password, no auto login
            app.startLoginActivity(LogoutMode.LOGOUT_AND_NO_AUTO_LOGIN);
        }
    }

    private void showIdleTimeoutDialog() {

        FragmentManager fragmentManager = getSupportFragmentManager();

        // Only one idle dialog exists at a time: if a fragment with the tag is present, nothing
        // new is added.
        CommonDialog dlg = (CommonDialog) fragmentManager.findFragmentByTag(IDLE_TIMEOUT_DIALOG_TAG);
        if (dlg == null) {

            // Non-cancelable, so the user has to press OK. With preferences and legacy mode
            // enabled, OK opens fingerprint re-verification; otherwise it logs out.
            DialogFragment idleDialog = new CommonDialog.Builder()
                .setTitle(getString(AppResources.StringIds.idle_timeout_title))
                .setMessage(getString(AppResources.StringIds.idle_timeout_message))
                .setCancelable(false)
                .setPositiveButton(getString(CommonResources.CommonStrings.ok), (dialog, which) -> {
                    if (preferences != null) {
                        if (preferences.isLegacyModeEnabled()) {
                            showFingerprintDialog();
                        } else {
                            logoutOnIdle();
                        }
                    } else {
                        logoutOnIdle();
                    }
                })
                .create();
            // showNow commits at once and can throw, for example after the activity state has been
            // saved; the failure is only logged.
            try {
                idleDialog.showNow(fragmentManager, IDLE_TIMEOUT_DIALOG_TAG);
            } catch (Exception e) {
                LOG.warn("showIdleTimeoutDialog exception:\n", e);
            }
        } else {
            LOG.trace("dialog has show!");
        }
    }

    private void showFingerprintDialog() {

        FragmentManager fragmentManager = getSupportFragmentManager();

        // Tag lookup keeps a single fingerprint dialog.
        FingerprintDialog fingerprintDialog = (FingerprintDialog) fragmentManager.findFragmentByTag("DialogFingerprint");
        if (fingerprintDialog == null) {
            AccountItem accountItem = ((RemoteApp) getApplicationContext()).getAccountItem();
            // The user id is a hash of the account's enterprise, account id and server address,
            // and it is passed to the dialog together with the account.
            String userId = HostHashUtils.hashHostPort(accountItem.enterprise, accountItem.accountId, accountItem.serverAddress);
            fingerprintDialog = FingerprintDialog.newInstance(new FingerprintDialog.FingerprintArgs.Builder()
                .setAccount(accountItem)
                .setUserId(userId)
                .setPurpose(1)
                .build()
            );
            fingerprintDialog.setCallback(new FingerprintDialog.FingerprintCallback() {
                @Override
                public void onResult(boolean success, int purpose) {
                    // Successful verification restarts the idle timer instead of logging out; a
                    // failure logs out just like the plain OK path.
                    if (success) {
                        startIdleTimer();
                    } else {
                        logoutOnIdle();
                    }
                }

                @Override
                public void onKeyRemoved(String userId) {
                }
            });
            fingerprintDialog.show(fragmentManager, "DialogFingerprint");
        } else {
            LOG.trace("dialog has show!");
        }
    }

    private void unregisterIdleReceiver() {
        LOG.trace("");
        // Any exception from unregistering, for example when no receiver was registered, is
        // dropped.
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(idleLockReceiver);
        } catch (Exception ignored) {
            // ignore
        }
    }

    //////////////////////// override methods ///////////////////////////////////////////////////////

    /**
     * Subclasses may return {@code false} to skip the update check.
     */

    protected boolean isUpdateCheckEnabled() {
        return true;
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The mask compares only night mode, for example a stored NIGHT_NO against a new
        // NIGHT_YES. The activity is recreated only when these differ and the app preference's
        // custom value name equals "2".
        if (uiMode != (newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK) &&
            ((RemoteApp) getApplicationContext()).getAppPrefs().getCustomValueName().equals("2")) {
            recreate();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read on each onCreate from the application; startIdleTimer depends on it.
        sessionConfig = ((RemoteApp) getApplicationContext()).getLoginView();

        // Preferences exist only when an account exists. Later code treats null as legacy mode off
        // and stay-login off.
        if (((RemoteApp) getApplicationContext()).getAccountItem() != null)
            preferences = new UserPrefs(this, ((RemoteApp) getApplicationContext()).getAccountItem());

        powerManager = (PowerManager) getSystemService(POWER_SERVICE);

        if (needsIdleDetector()) {
            // create the idle detector
            //
            ActivityMonitor monitor = new ActivityMonitor();
            idleDetector = monitor;
            // Only onIdle is acted on; the active and timeout callbacks are empty.
            monitor.setListener(
                new ActivityDetector.ActivityListener() {
                    @Override
                    public void onActive() {
                    }

                    @Override
                    public void onTimeout() {

                    }

                    @Override
                    public void onIdle() {
                        onIdleDetected();
                    }
                }
            );
        }

        // Keeps just the night-mode bits for onConfigurationChanged.
        uiMode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;

        //
        // use app update
        //
        AppPreferences app_pref = ((RemoteApp) this.getApplicationContext()).getAppPrefs();

        // The manager comes from the application and receives the server reference on every
        // onCreate, before any start.
        updateManager = ((RemoteApp) getApplicationContext()).getUpdateManager();
        updateManager.setBraravikServer(((RemoteApp) getApplicationContext()).getBraravikServerRef().get());

        // The code below runs only when the app preference enables updates; the lookup, start and
        // observer also need isUpdateCheckEnabled to return true.
        if (app_pref.isUpdateEnabled()) {
            BitFlags sec_info = PolicyManager.getInstance().getSecondaryInfo();
            DevicePolicy policy = PolicyManager.getInstance().getPolicy();
            BackendInfo backendInfo = policy != null ? policy.backendInfo : null;
            String agentVersion = backendInfo != null ? backendInfo.version : null;
            InstallHelper.hasCapability(sec_info, false, agentVersion);
            if (isUpdateCheckEnabled()) {
                updateManager.setLookup(((RemoteApp) getApplicationContext()).getUpdateLookup());
                // The interval comes from the preference's resolution index; 5 seconds is passed
                // as 5000 ms.
                long interval = app_pref.getResolutionFromIndex();
                try {
                    updateManager.start(
                        TimeUnit.SECONDS.toMillis(5),
                        interval);
                    // The observer is tied to this activity's lifecycle. Each branch acts only
                    // while isDone is false and then calls markDone. LiveData replays its last
                    // value to a new observer, for example after a recreate, and the same state
                    // object is then skipped.
                    updateManager.getState().observe(this, new Observer<UpdateManager.UpdateState>() {
                        @Override
                        public void onChanged(UpdateManager.UpdateState state) {
                            if (state == null) return;
                            if (state instanceof UpdateManager.UpdateState.AvailableState && !state.isDone()) {
                                UpdateManager.UpdateState.AvailableState availableState = (UpdateManager.UpdateState.AvailableState) state;
                                // Shown unless the version equals the stored skip version, but a
                                // manual check always shows it. Example: skip "5.1" and available
                                // "5.1" means an automatic check only logs, while a manual one
                                // shows the dialog.
                                if (!availableState.version.equals(app_pref.getUpdateSkipVersion()) || availableState.isManual()) {
                                    showUpdateDialog(availableState.url, availableState.version, availableState.notesTxt, availableState.notesHtml, availableState.notesUrl);
                                } else {
                                    LOG.debug("Updater, Skip the version:{}", availableState.version);
                                }
                                state.markDone();
                                return;
                            }

                            if (state instanceof UpdateManager.UpdateState.DownloadedState && !state.isDone()) {
                                UpdateManager.UpdateState.DownloadedState downloadedState = (UpdateManager.UpdateState.DownloadedState) state;
                                Context context = getApplicationContext();

                                // Three outcomes. If installs are allowed, the APK opens directly.
                                // Otherwise, if hasInstallPermission holds, the user is asked to
                                // grant unknown-sources access. In any other case a
                                // create-document picker lets the user save the APK, and
                                // exportApkLauncher then writes it.
                                if (InstallHelper.canInstallPackages(context)) {
                                    try {
                                        InstallHelper.openApkFile(context, downloadedState.getApkPath());
                                    } catch (ActivityNotFoundException e) {
                                        Toast.makeText(context, getString(AppResources.StringIds.open_apk_failed), Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    if (InstallHelper.hasInstallPermission(context)) {
                                        showInstallPermissionDialog();
                                    } else {
                                        LOG.warn("Not support to install the downloaded APK in App, so export to sdcard!");
                                        Intent i = new Intent(Intent.ACTION_CREATE_DOCUMENT);
                                        i.addCategory(Intent.CATEGORY_OPENABLE);
                                        i.setType("application/vnd.android.package-archive");
                                        i.putExtra(Intent.EXTRA_TITLE, "RemoteDesktop.apk");
                                        exportApkLauncher.launch(i);
                                    }
                                }
                                state.markDone();
                                return;
                            }

                            // A failed check and an unavailable update are reported only for
                            // manual checks, as a long snackbar on the content view.
                            if (state instanceof UpdateManager.UpdateState.CheckFailedState && !state.isDone() && state.isManual()) {
                                View view = findViewById(android.R.id.content);
                                // Returning without markDone leaves this state to be handled on a
                                // later delivery.
                                if (view == null) {
                                    LOG.warn("BaseActivity UpdateManager state onChange, can't get the rootView");
                                    return;
                                }
                                Snackbar.make(
                                        view,
                                        AppResources.StringIds.update_check_failed,
                                        Snackbar.LENGTH_LONG)
                                        .show();
                                state.markDone();
                                return;
                            }

                            if (state instanceof UpdateManager.UpdateState.UnavailableState && !state.isDone() && state.isManual()) {
                                View view = findViewById(android.R.id.content);
                                if (view == null) {
                                    LOG.warn("BaseActivity UpdateManager state onChange, can't get the rootView");
                                    return;
                                }
                                Snackbar.make(
                                        view,
                                        AppResources.StringIds.update_unavailable,
                                        Snackbar.LENGTH_LONG)
                                        .show();
                                state.markDone();
                            }
                        }
                    });
                } catch (Exception e) {
                    // Exceptions while starting or observing are logged by message only; the
                    // activity keeps running without update handling.
                    LOG.error("start UpdateManager exception:{}", e.getMessage());
                }
            }
        }
    }

    @Override
    protected void onPause() {
        LOG.trace("");
        super.onPause();
    }


    @Override
    protected void onResume() {

        LOG.trace("");

        super.onResume();

        // Starts the timer on the first resume and again after onStop has stopped it.
        if (!idleTimerStarted) {
            startIdleTimer();
        }

        // Shows the dialog that onIdleDetected deferred while the screen was off.
        if (idleDialogPending) {
            showIdleTimeoutDialog();
            idleDialogPending = false;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        LOG.trace("");
        // Paired with unregisterIdleReceiver in onStop.
        registerIdleReceiver();
    }

    @Override
    protected void onStop() {
        super.onStop();
        //
        // Stop the idle timer when the activity goes to the background
        // while the screen is still interactive.
        //

        if (idleDetector != null && powerManager.isInteractive()) {
            idleDetector.stop();
            idleTimerStarted = false;
        }

        unregisterIdleReceiver();
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // reset the idle timer on each user interaction
        if (idleDetector != null) {
            idleDetector.onActivity();
        }
    }

    @Override
    public void setContentView(View view) {
        // Only this View overload installs the inset listener.
        super.setContentView(view);
        final View contentView = view;
        ViewCompat.setOnApplyWindowInsetsListener(view, new OnApplyWindowInsetsListener() {
            @Override
            public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {

                // Apply the insets paddings to the view.
                Insets systemBarsInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout() | WindowInsetsCompat.Type.ime());
                try {
                    // Only the top inset is applied to these two views, as padding, and only when
                    // the layout contains them.
                    View appTestGroup = contentView.findViewById(AppResources.Id.app_test_group);
                    if (appTestGroup != null) {
                        appTestGroup.setPadding(0, systemBarsInsets.top, 0, 0);
                    }
                    View loginWindow = contentView.findViewById(AppResources.Id.login_window);
                    if (loginWindow != null) {
                        loginWindow.setPadding(0, systemBarsInsets.top, 0, 0);
                    }
                    // Left, right and bottom become margins on the root view. If the parent's
                    // layout params are not MarginLayoutParams, the cast fails and the catch logs
                    // it.
                    ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
                    mlp.leftMargin = systemBarsInsets.left;
                    mlp.rightMargin = systemBarsInsets.right;
                    mlp.bottomMargin = systemBarsInsets.bottom;
                    v.setLayoutParams(mlp);
                } catch (Exception e) {
                    LOG.error("edge to edge error:", e);
                }
                // Return CONSUMED if you don't want the window insets to keep being
                // passed down to descendant views.
                return WindowInsetsCompat.CONSUMED;
            }
        });
    }

    /**
     * Tag that lets a shown update dialog be found and refreshed instead of duplicated.
     */
    private final String UPDATE_DIALOG_TAG = "UPDATE_DIALOG";

    private void showUpdateDialog(
            String url,
            String version,
            String notesTxt,
            String notesHtml,
            String notesUrl
    ) {
        UpdateDialog.UpdateInfo.UpdateInfoBuilder builder = new UpdateDialog.UpdateInfo.UpdateInfoBuilder();
        // The description format receives the app name, a fixed current-version string and the
        // offered version.
        UpdateDialog.UpdateInfo updateInfo = builder.setNotes(notesTxt).setNotesUrl(notesUrl).setNotesHtml(notesHtml)
            .setDescription(String.format(getString(AppResources.StringIds.update_description),getString(AppResources.StringIds.app_name), "3.8.0.25", version))
            .setUrl(url).setVersion(version).build();

        FragmentManager fragmentManager = getSupportFragmentManager();
        UpdateDialog dialog = (UpdateDialog) fragmentManager.findFragmentByTag(UPDATE_DIALOG_TAG);
        if (dialog == null) {
            dialog = (UpdateDialog) UpdateDialog.newInstance(updateInfo);
            try {
                dialog.showNow(fragmentManager, UPDATE_DIALOG_TAG);
            } catch (Exception e) {
                LOG.warn("showUpdateDialog exception:\n", e);
            }
        } else {
            // An existing dialog receives the new info through updated arguments instead of a
            // second dialog being shown.
            LOG.trace("already shown");
            Bundle argument = new Bundle();
            updateInfo.addTo(argument);
            dialog.updateArguments(argument);
        }
    }

    private final String INSTALL_PERMISSION_DIALOG_TAG = "InstallPackagePermissionDialog";

    private final ActivityResultLauncher<Intent> installPermissionLauncher = registerForActivityResult(
        new ActivityResultContracts.StartActivityForResult(),
        (result) -> {
            // Runs on return from the unknown-sources settings screen. The result code is not
            // used; the permission is checked again directly. If granted, the APK path is read
            // from the manager's current state, cast to DownloadedState.
            UpdateManager um = ((RemoteApp) getApplicationContext()).getUpdateManager();
            if(InstallHelper.canInstallPackages(getApplicationContext())){
                LOG.debug("Permission granted. Installing APK...");
                UpdateManager.UpdateState.DownloadedState state = (UpdateManager.UpdateState.DownloadedState) um.getState().getValue();
                InstallHelper.openApkFile(getApplicationContext(), state.getApkPath());
            } else{
                LOG.debug("Permission NOT granted. Skip to install APK...");
            }
        });

    /**
     * Adds a dialog only if none with this tag exists. Cancel does nothing, and Allow opens the
     * unknown-sources settings through installPermissionLauncher.
     */
    private void showInstallPermissionDialog() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        DialogFragment dialog = (DialogFragment) fragmentManager.findFragmentByTag(INSTALL_PERMISSION_DIALOG_TAG);
        if (dialog == null) {
            String exitString = String.format(
                getString(AppResources.StringIds.install_permission_title),
                getString(AppResources.StringIds.app_name)
            );

            dialog = new CommonDialog.Builder()
                .setTitle(exitString)
                .setMessage(getString(AppResources.StringIds.install_permission_message))
                .setCancelable(false)
                .setNegativeButton(getString(CommonResources.CommonStrings.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .setPositiveButton(getString(AppResources.StringIds.install_permission_allow), (dialog1, which) -> {
                    // Failures to open the settings screen are only logged.
                    try {
                        Intent intent = InstallHelper.getUnknownSourcesIntent(BaseActivity.this);
                        installPermissionLauncher.launch(intent);
                    } catch (ActivityNotFoundException e) {
                        LOG.error("start MANAGE_UNKNOWN_APP_SOURCES error :\n", e);
                    } catch (Exception e) {
                        LOG.error("start MANAGE_UNKNOWN_APP_SOURCES error :\n", e);
                    }
                })
                .create();

            try {
                dialog.show(fragmentManager, INSTALL_PERMISSION_DIALOG_TAG);
                // executePendingTransactions adds the dialog right away, so a second call finds it
                // by tag and shows no other.
                fragmentManager.executePendingTransactions();
            } catch (Exception e) {
                LOG.error("showFailedDialogWithLogout exception:\n", e);
            }
        }
    }

    /**
     * Copies sourceFile into the document Uri in 8192-byte chunks; read returns -1 at the end,
     * which stops the loop. try-with-resources closes both streams. An IOException, such as a
     * missing source file, shows the failure toast.
     */
    private void copyFileToUri(Context context, Uri uri, File sourceFile) {
        LOG.debug("");
        try (InputStream inputStream = new FileInputStream(sourceFile);
            OutputStream outputStream = context.getContentResolver().openOutputStream(uri);
        ) {
            byte[] buffer = new byte[8192];
            int bytesRead;

            while ((bytesRead = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, bytesRead);
            }

            Toast.makeText(context, AppResources.StringIds.export_apk_success, Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            LOG.error("error:{}", e.getMessage(), e);
            Toast.makeText(context, AppResources.StringIds.export_apk_failed, Toast.LENGTH_SHORT).show();
        }
    }
}
