/*
 * Hosts one remote session screen. It reads the target server and session settings from the
 * launching intent, fills in stored OS credentials when they are missing, asks the connector view
 * model to connect, and passes connection results to a presenter built on the dialog delegate
 * below. Once the delegate reports a session id, the activity tells the bound client service to
 * start and resume that session, saves any staged credential, and schedules time-limit tips on a
 * handler. Service events for that id mark the session as started, which drives menu visibility,
 * and a null session closes the screen. sessionId stays 0 until a session is known, and back and
 * quit actions branch on that.
 */
package com.galsario.remote;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentResultListener;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import cmd.R;
import com.galsario.cmpt.MainFragmentCMD;
import com.galsario.braravik.task.LoggedRequestTask;
import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.SessionConfig;
import com.galsario.remote.bean.SessionMessage;
import com.galsario.remote.bean.feature.FeatureManager;
import com.galsario.remote.database.BaseQuery;
import com.galsario.remote.database.Credential;
import com.galsario.remote.database.MergeServer;
import com.galsario.remote.database.viewmodel.CryptoServerViewModel;
import com.galsario.remote.database.viewmodel.CryptoServerViewModelFactory;
import com.galsario.remote.database.viewmodel.ServerViewModel;
import com.galsario.remote.database.viewmodel.ServerViewModelFactory;
import com.galsario.remote.dialog.CommonDialog;
import com.galsario.remote.dialog.FailedDialog;
import com.galsario.remote.dialog.InputOscDialogFragment;
import com.galsario.remote.dialog.SessionControlTipDialog;
import com.galsario.remote.dialog.SessionProxyAuthDialogFragment;
import com.galsario.remote.feature.FeatureViewModel;
import com.galsario.remote.braravik.BraravikTaskListener;
import com.galsario.remote.player.SessionEventHandler;
import com.galsario.remote.preference.AppPreferences;
import com.galsario.remote.preference.UserPrefs;
import com.galsario.remote.service.ClientService;
import com.galsario.remote.service.ClientServiceApi;
import com.galsario.remote.service.ClientServiceProxy;
import com.galsario.remote.service.EmptyClientServiceStub;
import com.galsario.remote.service.PolicyManager;
import com.galsario.remote.session.SessionBase;
import com.galsario.remote.session.SessionSingleActivity;
import com.galsario.remote.session.builder.Session;
import com.galsario.remote.session.builder.SessionTimeLimit;
import com.galsario.remote.session.connector.mvvm.delegate.DialogDelegate;
import com.galsario.remote.session.connector.mvvm.model.ConnectResource;
import com.galsario.remote.session.connector.mvvm.model.ConnectResult;
import com.galsario.remote.session.connector.mvvm.view.SessionConnectView;
import com.galsario.remote.session.connector.mvvm.viewmodel.ConnectorViewModel;
import com.galsario.remote.utils.HostHashUtils;
import com.galsario.remote.utils.StringUtils;
import common.CommonResources;
import app.ui.binding.ToolbarBinding;
import session.connector.ConnectorPresenter;
import app.proxy.ViewModelFactory;

import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Acts as the fragment-result listener for the dialogs it shows; onFragmentResult routes their
 * results by request key.
 */
public class SessionActivity extends BaseActivity implements ServiceMarker, FragmentResultListener {

    /**
     * Tag for the quit confirmation; showQuitDialog and showDialog both look it up, so at most one
     * quit dialog is on screen.
     */
    public static final String SESSION_QUIT_TAG = "SessionQuitTag";

    private static final Logger LOGGER = LoggerFactory.getLogger("ST-CMD");

    /**
     * Target server. It is set from the intent in onCreate, may receive stored OS credentials
     * before connecting, and is replaced by the session's server on each resume event.
     */
    private ServerBean                        serverBean;
    /**
     * Session settings from the intent; loadServerAndConnect may update its quic value from the
     * stored server record before connecting.
     */
    private SessionConfig                     sessionOption;
    private CryptoServerViewModel             credentialViewModel;
    private ServerViewModel                   serverViewModel;
    private ConnectorViewModel                sessionViewModel;
    /**
     * Receives the ConnectResource updates from sessionStateObserver; onCreate builds it around a
     * SessionConnectView that wraps sessionDelegate.
     */
    private com.galsario.remote.session.connector.mvvm.view.ConnectorPresenter sessionView;

    ToolbarBinding binding;

    /**
     * Set true on the first service event for this session and never reset; onPrepareMenu uses it
     * to show the disconnect and screenshot items.
     */
    private boolean     sessionStarted;
    /**
     * Zero until showSessionClosed stores the id reported by the delegate; back, quit, event
     * filtering and tip lookups all key on this value.
     */
    private long        sessionId;
    /**
     * Hash of the account's enterprise, account id and server address, computed in onCreate and
     * used as the owner in credential and server queries.
     */
    private String      userId;
    /**
     * Credential staged from the OS login dialog. It is written only when showSessionClosed runs
     * and is then cleared, so nothing is saved for a connection that never reports a session id.
     */
    private Credential  pendingCredential;

    /**
     * Delegate given to the connector presenter; each override calls the base behaviour first and
     * then updates this activity's own state.
     */
    private final DialogDelegate   sessionDelegate = new ConnectorPresenter(() -> this, this, this) {
        @Override
        public void onSnackbarDismissed() {
            logger.trace("");
            super.onSnackbarDismissed();
            // Dismissing the snackbar also cancels the pending connect, so onFragmentResult reuses
            // this method to abort a connection from failure and cancel dialogs.
            sessionViewModel.cancel();
        }

        @Override
        public void showSessionClosed(long sessionId) {
            logger.trace("sessionId:{}", sessionId);
            super.showSessionClosed(sessionId);

            // The staged credential is saved and cleared first, so a later call cannot write it a
            // second time.
            if (pendingCredential != null) {
                credentialViewModel.write(pendingCredential);
                pendingCredential = null;
            }
            SessionActivity.this.sessionId = sessionId;

            // Start is requested before resume, both for the id just stored.
            serviceListener.doSessionStart(sessionId);
            serviceListener.doSessionResume(sessionId);

            // 700: show the pending session tips
            eventHandler.sendEmptyMessageDelayed(700, 50);
        }

        @Override
        public void dismissAllDialogs() {
            logger.trace("");
            super.dismissAllDialogs();
            // Closing every dialog also closes the activity, so this ends the screen rather than
            // only tidying up dialogs.
            SessionActivity.this.finish();
        }
    };

    /**
     * Runs on the event handler's thread. Returning false lets the handler's own handleMessage
     * also see each message.
     */
    private final Handler.Callback messageCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case 700: {
                    showPendingTips();
                    break;
                }
                // 701: delayed control tip, the message text is carried in obj
                case 701: {
                    String msgStr = (String) msg.obj;
                    // Marking the limit as expired before showing the tip stops a later
                    // showPendingTips from scheduling this message again.
                    final Session session = serviceListener.getSession(sessionId);
                    if (session != null && session.getStreamInfo() != null) {
                        session.getStreamInfo().expired = true;
                    }
                    showControlTip(msgStr);
                    break;
                }
            }
            return false;
        }
    };

    /**
     * Carries the delayed tip messages; onStop removes every pending message, so tips scheduled
     * before the screen stops are dropped.
     */
    private final Handler           eventHandler          = new SessionEventHandler(messageCallback);

    /**
     * Connection to the client service. Registration of sessionCallback follows the binding
     * lifetime that onStart and onStop drive.
     */
    private final ClientServiceProxy serviceListener = new ClientServiceProxy() {

        @Override
        public void onBound(ClientServiceApi service) {
            LOGGER.trace("");
            service.registerSessionListener(sessionCallback);
        }

        @Override
        public void onUnbinding(ClientServiceApi service) {
            LOGGER.trace("");
            if (service != null) {
                // Unregistration is attempted both while unbinding and after unbinding, each time
                // guarded against a null service.
                service.unregisterSessionListener(sessionCallback);
            }
        }

        @Override
        public void onUnbound(ClientServiceApi service) {
            LOGGER.trace("");
            if (service != null) {
                service.unregisterSessionListener(sessionCallback);
            }
        }
    };

    /**
     * Listener for session events from the service; only the methods overridden here react, and
     * the rest come from the empty stub.
     */
    private final ClientService.ClientEventListener sessionCallback = new EmptyClientServiceStub() {

        @Override
        public void onSessionConnectionInfo(Session session, SessionMessage.CmptMessage cmd) {
            // Only logs a warning for a null session; the message itself is not used here.
            if (session == null) {
                LOGGER.warn("session is null");
            }
        }

        @Override
        public void onSessionEventChanged(long sessionId, Session.SessionStatus sessionStatus, Session session) {
            LOGGER.trace("sessionId:{}, mSessionId:{}, sessionStatus:{}", sessionId, SessionActivity.this.sessionId, sessionStatus);
            // Events are matched on sessionId, so before showSessionClosed stores an id, only
            // events for id 0 get past this check.
            if (SessionActivity.this.sessionId != sessionId) {
                LOGGER.trace("discard unknown sessionId:{}, mSessionId:{}", sessionId, SessionActivity.this.sessionId);
                return;
            }

            // A null session with a matching id means the session was removed, so the activity
            // closes instead of updating its state.
            if (session == null) {
                if (SessionActivity.this.sessionId == sessionId) {
                    SessionActivity.this.finish();
                }
                LOGGER.warn("onSessionUpdate session had removed, sessionId:{}", sessionId);
                return;
            }

            // Any non-null event for this session counts as started, whatever its status; statuses
            // other than the two below fall through with no further action.
            sessionStarted = true;

            switch (sessionStatus) {
                case STATUS_SESSION_STOP: {
                    onSessionStop(session);
                    break;
                }

                case STATUS_SESSION_RESUME: {
                    onSessionResume(session);
                    break;
                }
            }
        }

        private void onSessionStop(final Session session) {
            session.getDisconnectReason();
        }

        private void onSessionResume(Session session) {
            // Resume events refresh serverBean, which the menu actions then pass on when they
            // launch other session screens.
            serverBean = session.server;
        }
    };

    /**
     * Positive action of the quit dialog: asks the service to stop this session, then closes the
     * screen.
     */
    private final DialogInterface.OnClickListener quitClickListener =
            (dialog, which) -> {
                serviceListener.doSessionStop(sessionId);
                finish();
            };

    /**
     * Removes a fragment by tag and flushes the transaction at once, so a caller can show a new
     * fragment under the same tag right afterwards. Failures are logged and swallowed.
     */
    private void removeFragment(String tag) {
        LOGGER.trace("tag:{}", tag);
        try {
            FragmentManager manager = getSupportFragmentManager();
            Fragment dialog = manager.findFragmentByTag(tag);
            FragmentTransaction transaction = manager.beginTransaction();
            if (dialog != null) {
                LOGGER.trace("remove");
                transaction.remove(dialog).commit();
                // executePendingTransactions makes the removal take effect now rather than on a
                // later pass.
                manager.executePendingTransactions();
            }
        } catch (Exception e) {
            LOGGER.warn("Exception:\n", e);
        }
    }

    /**
     * Launch arguments carried in the intent extras: a required server and settings, plus optional
     * reconnect credentials.
     */
    private static class SessionArguments {
        private static final String SERVER_KEY = "KEY_8";
        private static final String OPTION_KEY = "KEY_9";

        @NonNull
        public final ServerBean    server;
        @NonNull
        public final SessionConfig  option;
        public final SessionCredentials chrome;


        /**
         * Credentials are optional: a parse failure for them is swallowed and leaves them null. A
         * missing server or missing settings makes the constructor throw instead.
         */
        public static SessionArguments fromBundle(@NonNull Bundle bundle) throws IllegalArgumentException {
            SessionCredentials chrome = null;
            try {
                chrome = SessionCredentials.fromBundle(bundle);
            } catch (IllegalArgumentException iae) {

            }

            // A missing key yields null, which the constructor then rejects.
            ServerBean server = (ServerBean) bundle.getSerializable(SERVER_KEY);
            SessionConfig option = (SessionConfig) bundle.getSerializable(OPTION_KEY);
            return new SessionArguments(server, option, chrome);
        }

        /**
         * Writes the credentials only when present, then the server and settings under their own
         * keys, so fromBundle reads back the same shape.
         */
        public void saveToBundle(@NonNull Bundle bundle) {
            if (chrome != null) {
                chrome.toBundle(bundle);
            }
            bundle.putSerializable(SERVER_KEY, server);
            bundle.putSerializable(OPTION_KEY, option);
        }

        /**
         * The fields are assigned before the checks, but a throw means no instance escapes with a
         * null server or null settings.
         */
        private SessionArguments(ServerBean server, SessionConfig option, SessionCredentials chrome) throws IllegalArgumentException {
            this.server = server;
            this.option = option;
            this.chrome = chrome;
            if (server == null) {
                throw new IllegalArgumentException("ServerBean should not be empty");
            }
            if (option == null) {
                throw new IllegalArgumentException("SessionBuilderOption should not be empty");
            }
        }
    }

    /**
     * Throws for a null intent or an intent without extras before any bundle parsing; onCreate
     * catches the exception and finishes.
     */
    private @NonNull SessionArguments parseArguments(Intent intent) throws IllegalArgumentException {
        LOGGER.trace("intent:{}", intent);
        if (intent == null || intent.getExtras() == null) {
            throw new IllegalArgumentException("argument intent or bundle should not be null");
        }

        return SessionArguments.fromBundle(getIntent().getExtras());
    }

    /**
     * Shows the warning tip once per time limit. It then schedules the expiry tip for the moment
     * when warnTime seconds of maxDuration remain.
     */
    private void showPendingTips() {
        final Session session = serviceListener.getSession(sessionId);
        if (session != null && session.getStreamInfo() != null) {
            SessionTimeLimit sessionTimeLimit = session.getStreamInfo();
            if (!sessionTimeLimit.warned) {
                sessionTimeLimit.warned = true;
                showControlTip(sessionTimeLimit.warnMsg);
            }
            if (!sessionTimeLimit.expired) {
                // Example: maxDuration 3600 s and warnTime 300 s give 3,300,000 ms; if 1,000,000
                // ms have passed since startTime, the message fires in 2,300,000 ms. startTime is
                // compared with SystemClock.uptimeMillis, so it must be on that clock.
                long pendingDelay = TimeUnit.SECONDS.toMillis((long) sessionTimeLimit.maxDuration - sessionTimeLimit.warnTime)
                        - (SystemClock.uptimeMillis() - sessionTimeLimit.startTime);
                // A negative delay means that moment has already passed, so nothing is scheduled.
                if (pendingDelay >= 0) {
                    Message msg = eventHandler.obtainMessage(701, sessionTimeLimit.warnMsg);
                    eventHandler.sendMessageDelayed(msg, pendingDelay);
                }
            }
        }
    }


    /**
     * Asks the service to clean up the session, then closes the screen. Menu actions that move to
     * another screen call this after launching it.
     */
    private void stopSession() {
        serviceListener.doSessionCleanup(sessionId);

        finish();
    }

    /**
     * Does nothing if a fragment with this tag already exists, so repeated requests do not stack
     * dialogs. Exceptions from show are logged, not thrown.
     */
    private void showDialog(DialogFragment newFragment, final String tag) {
        LOGGER.trace("tag:{}", tag);
        final FragmentManager manager = getSupportFragmentManager();
        DialogFragment existDialog = (DialogFragment) manager.findFragmentByTag(tag);
        if (existDialog != null) {
            LOGGER.trace("tag:{} already in stack", tag);
            return;
        }

        try {
            newFragment.show(manager, tag);
        } catch (Exception e) {
            LOGGER.warn("Exception:\n", e);
        }
    }

    /**
     * Builds the launch intent for a session. When reconnect is enabled, the extras also carry
     * credentials made from the server id, server name and quality.
     */
    public static void startSession(@NonNull Context context, @NonNull ServerBean target, @NonNull SessionConfig sessionOption) {
        ((RemoteApp) context.getApplicationContext()).getAppPrefs();

        Intent intent = new Intent(context, SessionActivity.class);
        Bundle arguments = new Bundle();
        SessionCredentials credentials = sessionOption.reconnectEnabled
                ? new SessionCredentials(target.getServerId(), target.getServerName(), sessionOption.quality)
                : null;
        // This constructor throws IllegalArgumentException for a null target or null settings
        // before any intent is started.
        SessionArguments sArguments = new SessionArguments(target, sessionOption, credentials);
        sArguments.saveToBundle(arguments);


        // New-task and clear-top apply to every launch; the flags below depend on
        // reconnectEnabled.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Reconnect launches go to the package's alias component in their own adjacent task; other
        // launches add single-top to reuse an instance already on top.
        if (sessionOption.reconnectEnabled) {
            intent.addFlags(Intent.FLAG_ACTIVITY_LAUNCH_ADJACENT);
            intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            final String packageName = context.getPackageName();
            final ComponentName cn = new ComponentName(packageName, packageName + ".CmptActivityAlias");
            intent.setComponent(cn);

        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        }

        intent.putExtras(arguments);
        // Launch failures are logged and not rethrown, so callers get no signal that the screen
        // did not open.
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LOGGER.error("start CmpActivity error:\n", e);
        } catch (Exception e) {
            LOGGER.error("start CmpActivity error:\n", e);
        }
    }

    /**
     * Builds settings for another session screen from app and user preferences, the feature set
     * and the current policy, which falls back to null when none is loaded. Callers pass strategy
     * 0, 2 or 3 depending on the target screen. Only the name and frame rate come from the given
     * settings; offline and sos are always false.
     */
    private SessionConfig buildSessionOption(int strategy, SessionConfig sessionSetting) {
        RemoteApp app = (RemoteApp) getApplicationContext();
        AppPreferences appPrefs = app.getAppPrefs();
        AccountItem accountItem = app.getSettings();
        UserPrefs userPrefs = new UserPrefs(getApplicationContext(), accountItem);
        FeatureManager features = FeatureViewModel.getInstance().getFeatureSet();
        return new SessionBase.Builder(strategy)
                .setFeature(features)
                .setPrefs(appPrefs)
                .setUserPrefs(userPrefs)
                .setPolicy(PolicyManager.getInstance().getPolicy() != null ? PolicyManager.getInstance().getPolicy().policy : null)
                .setDisplayName(sessionSetting.sessionName)
                .setOffline(false)
                .setSos(false)
                .setStrategy(sessionSetting.frameRate)
                .build().provideInfo(getApplicationContext());
    }

    /**
     * Shows a non-cancelable confirmation whose positive button runs quitClickListener; the cancel
     * button has no listener.
     */
    public void showQuitDialog() {
        LOGGER.trace("");

        FragmentManager manager = getSupportFragmentManager();
        DialogFragment quitDialog = (DialogFragment) manager.findFragmentByTag(SESSION_QUIT_TAG);
        if (quitDialog != null) {
            return;
        }
        CommonDialog.Builder builder = new CommonDialog.Builder()
                .setTitle(getString(CommonResources.CommonStrings.quit_title))
                .setMessage(getString(R.string.session_quit_text))
                .setPositiveButton(getString(CommonResources.CommonStrings.confirm), quitClickListener)
                .setNegativeButton(getString(CommonResources.CommonStrings.cancel), null)
                .setCancelable(false);
        showDialog(builder.create(), SESSION_QUIT_TAG);

    }

    /**
     * Any tip already shown is removed first, so a newer message replaces it rather than being
     * skipped by the tag check in showDialog.
     */
    public void showControlTip(String controlTip) {
        LOGGER.trace("");
        final FragmentManager manager = getSupportFragmentManager();
        String tag = "SessionControlTipDialog";
        DialogFragment dialog = (DialogFragment) manager.findFragmentByTag(tag);
        if (dialog != null) {
            removeFragment(tag);
        }

        try {
            SessionControlTipDialog.SessionControlTipArgs args = new SessionControlTipDialog.SessionControlTipArgs(controlTip);
            DialogFragment fragment = SessionControlTipDialog.newInstance(args);
            fragment.show(manager, tag);
        } catch (Exception e) {
            LOGGER.warn("Exception:\n", e);
        }
    }

    @Override
    protected boolean isUpdateCheckEnabled() {
        return false;
    }



    /**
     * Connects straight away when both the OS account and password are non-empty. Otherwise it
     * looks up the stored server record for userId and this server id, and connects once the first
     * result arrives. Every branch ends in exactly one connect call.
     */
    public void loadServerAndConnect() {
        LOGGER.trace("");
        if (!StringUtils.isEmpty(serverBean.getOsAccount()) && !StringUtils.isEmpty(serverBean.getOsPassword())) {
            sessionViewModel.connect(serverBean, sessionOption);
        } else {
            // need to load credential
            boolean credentialable = PolicyManager.getInstance().isSaveCredential();
            String sessionKey = serverBean.getServerId();
            BaseQuery condition = new BaseQuery(userId, sessionKey);
            LiveData<MergeServer> mergeServerLiveData = serverViewModel.getLiveByQuery(condition);
            if (mergeServerLiveData != null) {
                // observeForever is not tied to the lifecycle, so the observer removes itself on
                // its first value and runs only once.
                mergeServerLiveData.observeForever(new Observer<MergeServer>() {
                    @Override
                    public void onChanged(MergeServer mergeServer) {
                        mergeServerLiveData.removeObserver(this);
                        if (mergeServer != null) {
                            // The stored OS account, password and domain are copied only when
                            // policy allows saving credentials; the quic setting is taken from the
                            // record either way.
                            if (credentialable) {
                                serverBean
                                        .setOsAccount(mergeServer.getOsAcct())
                                        .setOsPassword(mergeServer.getOsPwd())
                                        .setOsDomain(mergeServer.getOsDomain());
                            }
                            sessionOption.updateQuic(mergeServer.getQuic());
                        }
                        sessionViewModel.connect(serverBean, sessionOption);
                    }
                });
            } else {
                // With no LiveData to observe, the connect goes ahead with whatever credentials
                // the server already has.
                sessionViewModel.connect(serverBean, sessionOption);
            }
        }
    }

    @Override
    public void onFragmentResult(@NonNull final String requestKey, @NonNull final Bundle result) {
        LOGGER.trace("requestKey:{}", requestKey);
        switch (requestKey) {
            case "DIALOG_FAILED_TAG": {
                // A failure dialog result cancels the connection through the delegate's snackbar
                // override.
                sessionDelegate.onSnackbarDismissed();
                break;
            }
            case "SessionProxyAuthorizationDialogFragment": {
                SessionProxyAuthDialogFragment.AuthorizationResult authorizationResult =
                        SessionProxyAuthDialogFragment.AuthorizationResult.fromBundle(result);
                // A null result is ignored. Allowing re-dispatches the app's intent holder and
                // finishes the pending step; refusing cancels the connect.
                if (authorizationResult != null) {
                    if (authorizationResult.allowed) {
                        sessionViewModel.dispatch(((RemoteApp) getApplication()).getAppIntentHolder());
                        sessionViewModel.finish();
                    } else {
                        sessionViewModel.cancel();
                    }
                }
                break;
            }
            case "InputOscDialog": {
                InputOscDialogFragment.ResultArgs args = InputOscDialogFragment.ResultArgs.fromBundle(result);
                if (args != null) {
                    if (args.save) {
                        LOGGER.trace("");

                        // The return below exits the whole method, so nothing else runs when the
                        // connector has no server.
                        final ServerBean server = sessionViewModel.getServer();
                        if (server == null) {
                            LOGGER.error("CONNECTING_EVENT_OSC_CONFIRM handleConnectingEventMessage error mServerListItem is null");
                            return;
                        }

                        // A null sshEnabled skips credential storage. True stages a new or updated
                        // credential for showSessionClosed to save; false clears the OS fields on
                        // an existing stored credential right away.
                        if (args.sshEnabled != null) {
                            final String serverId = server.getServerId();
                            BaseQuery condition = new BaseQuery(userId, serverId);
                            LiveData<Credential> credentialLiveData = credentialViewModel.getLiveByQuery(condition);
                            if (credentialLiveData != null) {
                                credentialLiveData.observeForever(new Observer<Credential>() {
                                    @Override
                                    public void onChanged(Credential credential) {
                                        credentialLiveData.removeObserver(this);
                                        // This runs asynchronously, after the server fields below
                                        // have already been set, because the lookup result arrives
                                        // later.
                                        if (args.sshEnabled) {
                                            if (credential == null) {
                                                pendingCredential = new Credential(userId, serverId)
                                                        .setOsAcct(args.user)
                                                        .setOsPwd(args.password)
                                                        .setOsDomain(args.key);

                                            } else {
                                                pendingCredential = credential
                                                        .setOsAcct(args.user)
                                                        .setOsPwd(args.password)
                                                        .setOsDomain(args.key);
                                            }
                                        } else {
                                            if (credential != null) {
                                                credentialViewModel.write(credential
                                                        .setOsAcct(null)
                                                        .setOsPwd(null)
                                                        .setOsDomain(null));
                                            }
                                        }

                                    }
                                });
                            }
                        }

                        // The entered user, password and key are applied to the connector's server
                        // and its OS token is cleared, then the connector is told to finish the
                        // pending step.
                        server.setUserName(args.user);
                        server.setPassword(args.password);
                        server.setDomain(args.key);
                        server.setOsToken(null);
                        sessionViewModel.finish();
                    } else {
                        LOGGER.trace("");
                        sessionDelegate.onSnackbarDismissed();
                    }
                }
                break;
            }
            case "ALL_SESSION_TAG": {
                FailedDialog.FailedResult failedResult = FailedDialog.FailedResult.fromBundle(result);
                if (failedResult != null) {
                    // A negative answer starts a request task with the uuid carried in the
                    // result's requestKey; an empty uuid only logs a warning. Either way, the
                    // progress dialog is dismissed and the connect is cancelled.
                    if (!failedResult.positive) {
                        BraravikProvider braravikProvider = ((RemoteApp) getApplicationContext()).getBraravikProvider();
                        String srcUuid = failedResult.requestKey;
                        if (!TextUtils.isEmpty(srcUuid)) {
                            new LoggedRequestTask(braravikProvider.get(), srcUuid)
                                    .startWithListener(new BraravikTaskListener());
                        } else {
                            LOGGER.warn("Null src uuid for disconnect the concurrent sessions");
                        }
                    }
                    sessionDelegate.dismissProgressDialog();
                    sessionDelegate.onSnackbarDismissed();
                } else {
                    LOGGER.warn("onFragmentResult, ALL_SESSION_TAG with invalid result");
                }

                break;
            }
            // Logs out without auto-login and closes this screen.
            case "FailedDialogWithLogoutTag":
                ((RemoteApp) getApplicationContext()).startLoginActivity(LogoutMode.LOGOUT_AND_NO_AUTO_LOGIN);
                finish();
                break;
            default:
                break;
        }

    }

    /**
     * Forwards each non-null connection update to sessionView. It is observed with this activity
     * as lifecycle owner, so updates arrive only while the activity is active.
     */
    private final Observer<ConnectResource<ConnectResult>> sessionStateObserver = new Observer<ConnectResource<ConnectResult>>() {
        @Override
        public void onChanged(ConnectResource<ConnectResult> connectResource) {
            if (connectResource == null) {
                return;
            }
            LOGGER.trace("status:{}", connectResource.status);
            if (sessionView != null) {
                sessionView.onResult(connectResource);
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LOGGER.trace("");

        binding = ToolbarBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setSupportActionBar(binding.toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(false);
        }
        // Without an account, the user is sent to login with auto-login and the screen closes
        // before any arguments are parsed or listeners registered.
        AccountItem accountItem = ((AppComponent) getApplication()).getSettings();

        if (accountItem == null) {
            ((RemoteApp) getApplicationContext()).startLoginActivity(LogoutMode.LOGOUT_AND_AUTO_LOGIN);
            finish();
            return;
        }

        // Bad or missing extras close the screen; returning here also means no menu, back callback
        // or view model is set up.
        SessionArguments arguments;
        try {
            arguments = parseArguments(getIntent());
            serverBean = arguments.server;
            sessionOption = arguments.option;
        } catch (IllegalArgumentException iae) {
            LOGGER.warn("ChatActivity onCreate exception:\n", iae);
            finish();
            return;
        }

        // The same account always gives the same userId, so stored records keyed on it are found
        // again on later sessions.
        userId = HostHashUtils.hashHostPort(
                accountItem.enterprise,
                accountItem.accountId,
                accountItem.serverAddress
        );

        // The nav graph receives the server, the settings, the server id as session key, and
        // userId as its start arguments.
        NavController navController = Navigation.findNavController(this, AppResources.IdRes.nav_host_fragment);
        Bundle sessionCmdArguments = new Bundle();

        MainFragmentCMD.SessionArgs sessionArgs = new MainFragmentCMD.SessionArgs.Builder()
                .setServerBean(arguments.server)
                .setSessionOption(arguments.option)
                .setSessionKey(arguments.server.getServerId())
                .setUserId(userId)
                .build();
        sessionArgs.toBundle(sessionCmdArguments);
        navController.setGraph(R.navigation.main_fragment_cmd, sessionCmdArguments);

        addMenuProvider(new MenuProvider() {
            @Override
            public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
            }

            // The manage and add items are always hidden. Disconnect and screenshot appear only
            // after a session event, and full-session only when the server enables it.
            @Override
            public void onPrepareMenu(@NonNull Menu menu) {
                MenuItem item;

                item = menu.findItem(R.id.menu_session_manage);
                if (item != null) {
                    item.setVisible(false);
                }
                item = menu.findItem(R.id.menu_session_add);
                if (item != null) {
                    item.setVisible(false);
                }
                item = menu.findItem(R.id.menu_remote_disconnect);
                if (item != null) {
                    // show only if in session
                    item.setVisible(sessionStarted);
                }

                item = menu.findItem(R.id.menu_remote_screenshot);
                if (item != null) {
                    item.setVisible(sessionStarted);
                }

                item = menu.findItem(R.id.menu_remote_full_session);
                if (item != null) {
                    item.setVisible(serverBean.isFullSessionEnabled());
                }


            }

            // Items that open another screen first rebuild the settings for it, launch it with the
            // current server, then clean up this session and finish.
            @Override
            public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {

                int id = menuItem.getItemId();
                // Stop ends the session outright, without the quit confirmation.
                if (id == AppResources.IdRes.menu_stop_session) {
                    stopSession();
                    return true;
                } else if (id == AppResources.IdRes.menu_quit_session) {
                    // Before a session id is known, quitting only cancels the connect and closes;
                    // afterwards it asks for confirmation.
                    if (sessionId == 0) {
                        sessionViewModel.cancel();
                        finish();
                    } else {
                        showQuitDialog();
                    }
                    return true;
                } else if (id == AppResources.IdRes.menu_open_drawer) {
                    // The keyboard is hidden before the drawer opens; failures are logged and do
                    // not block navigation.
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        try {
                            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                        } catch (Exception e) {
                            LOGGER.error("hideSoftInputFromWindow Exception:\n", e);
                        }
                    }

                    NavController sessionNavController =
                            Navigation.findNavController(SessionActivity.this, AppResources.IdRes.nav_host_fragment);
                    sessionNavController.navigate(R.id.drawer_fragment);

                    return true;
                } else if (id == R.id.menu_remote_full_session) {
                    SessionConfig option = buildSessionOption(0, sessionOption);
                    SessionSingleActivity.launchSession(SessionActivity.this, serverBean, option);
                    stopSession();
                    return  true;
                } else if (id == R.id.menu_session_manage) {
                    SessionConfig option = buildSessionOption(3, sessionOption);
                    FileTransfer2Activity.launch(SessionActivity.this, serverBean, option);
                    stopSession();
                    return true;
                } else if (id == R.id.menu_session_add) {
                    SessionConfig option = buildSessionOption(2, sessionOption);
                    ChatActivity.start(SessionActivity.this, serverBean, option);
                    stopSession();
                    return true;
                } else if (id == android.R.id.home) {
                    getOnBackPressedDispatcher().onBackPressed();
                    return true;
                }
                return false;
            }
        });

        // Same rule as the quit item: with no session id, cancel and close; otherwise ask for
        // confirmation.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (sessionId == 0) {
                    sessionViewModel.cancel();
                    finish();
                } else {
                    showQuitDialog();
                }

            }
        });

        // sessionView must exist before the observer is registered, so the first delivered result
        // reaches it.
        sessionView = new com.galsario.remote.session.connector.mvvm.view.ConnectorPresenter(new SessionConnectView(sessionDelegate));
        // Each view model comes from its own factory with this activity as owner, so each one
        // survives configuration changes together with the activity.
        ViewModelProvider holder = new ViewModelProvider(this, new CryptoServerViewModelFactory(this));
        credentialViewModel = holder.get(CryptoServerViewModel.class);

        holder = new ViewModelProvider(this, new ServerViewModelFactory(this));
        serverViewModel = holder.get(ServerViewModel.class);

        holder = new ViewModelProvider(this, new ViewModelFactory(this));
        sessionViewModel = holder.get(ConnectorViewModel.class);

        // The order is observe, then dispatch the app's intent holder, then connect, so connect
        // results are already observed. loadServerAndConnect needs both view models set above.
        sessionViewModel.get().observe(this, sessionStateObserver);
        sessionViewModel.dispatch(((RemoteApp) getApplication()).getAppIntentHolder());
        loadServerAndConnect();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LOGGER.trace("");
    }

    @Override
    protected void onStart() {
        super.onStart();
        LOGGER.trace("");
        // Binds the service each time the screen starts; sessionCallback is registered in onBound.
        serviceListener.bind(this);
        serviceListener.doCloudStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        LOGGER.trace("");
        // Drops pending tip messages, including a scheduled expiry tip, before unbinding. An
        // IllegalArgumentException from unbind is logged, not thrown.
        if (eventHandler != null) {
            eventHandler.removeCallbacksAndMessages(null);
        }
        try {
            serviceListener.unbind(this);
        } catch (IllegalArgumentException iae) {
            LOGGER.warn("Exception:\n", iae);
        }
    }


}
