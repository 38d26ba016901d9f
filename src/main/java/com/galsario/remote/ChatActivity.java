/*
 * Runs a chat screen for one remote server and the connection to it. onCreate reads the server and
 * session config from the intent extras, starts the chat navigation graph, and observes the
 * connector view model's status. It then asks the view model to connect, sometimes after a
 * database lookup that first adjusts the QUIC setting. Each status change becomes a chat status
 * message through the session notifier. When the connect delegate hands over a session id, the
 * activity starts and resumes that session on the bound client service and schedules tip dialogs
 * through a handler. The service listener keeps the menu state and server current, while the menu,
 * the back key and dialog results either cancel a pending connect or end the session.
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
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentResultListener;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.Observer;
import androidx.navigation.Navigation;
import androidx.navigation.NavController;

import app.ui.binding.ToolbarBinding;
import chatui.ChatResources;
import common.CommonResources;
import session.connector.progress.ConnectionProgressDelegate;
import app.proxy.ViewModelFactory;

import com.galsario.chat.MainFragmentChat;
import com.galsario.chat.preference.PreferenceChatFrag;
import com.galsario.braravik.task.LoggedRequestTask;
import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.SessionConfig;
import com.galsario.remote.bean.feature.FeatureManager;
import com.galsario.remote.database.BaseQuery;
import com.galsario.remote.database.MergeServer;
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
import com.galsario.remote.service.ConnectionCallback;
import com.galsario.remote.service.EmptyClientServiceStub;
import com.galsario.remote.service.PolicyManager;
import com.galsario.remote.session.SessionBase;
import com.galsario.remote.session.SessionSingleActivity;
import com.galsario.remote.session.builder.Session;
import com.galsario.remote.session.builder.SessionTimeLimit;
import com.galsario.remote.session.connector.mvvm.delegate.DialogDelegate;
import com.galsario.remote.session.connector.mvvm.model.ConnectResource;
import com.galsario.remote.session.connector.mvvm.model.ConnectResult;
import com.galsario.remote.session.connector.mvvm.view.ConnectorPresenter;
import com.galsario.remote.session.connector.mvvm.view.SessionConnectView;
import com.galsario.remote.session.connector.mvvm.viewmodel.ConnectorViewModel;
import com.galsario.remote.utils.HostHashUtils;

import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A sessionId of 0 means no session has been handed over yet, and that value decides whether back
 * and quit cancel the connect or ask for confirmation.
 */
public class ChatActivity extends BaseActivity implements ActivityHost, FragmentResultListener {
    public static final String SESSION_QUIT_TAG = "SessionQuitTag";
    /**
     * Assigned once in the static block at the end of the class.
     */
    private static final Logger LOG14;

    /**
     * Comes from the intent and is replaced by the session's server on a resume event; the menu
     * and every chat status message read it.
     */
    private ServerBean serverBean;
    /**
     * Comes from the intent; its QUIC flag may be updated from the database before connecting, and
     * createSession copies its name and frame rate.
     */
    private SessionConfig sessionOption;

    /**
     * A hash of the account's enterprise, account id and server address, used as the user id for
     * the chat fragments and the database query.
     */
    private String chatId;
    private ConnectionCallback sessionNotifier;
    private ConnectorViewModel sessionViewModel;
    private ServerViewModel databaseViewModel;
    private ConnectorPresenter sessionStatusView;
    /**
     * Set only in showSessionClosed; service events for any other id are discarded.
     */
    private long sessionId;
    /**
     * Ordinal of the last connect status seen, with -1 for none. It is saved across recreation, so
     * a status repeated after a restart does not post its chat message a second time.
     */
    private int lastConnStatus = -1;
    /**
     * Set true by the first session event that carries data and never cleared in this class; it
     * controls the disconnect and home key items.
     */
    private boolean sessionReady;

    /**
     * Built in the constructor around handlerCallback; onStop clears all of its pending messages.
     */
    private final Handler handler;

    /**
     * onCreateMenu inflates nothing, so every findItem below can return null and is checked before
     * use.
     */
    private final androidx.core.view.MenuProvider menuProvider = new androidx.core.view.MenuProvider() {
        @Override
        public void onMenuClosed(@NonNull Menu menu) {
            androidx.core.view.MenuProvider.super.onMenuClosed(menu);
        }

        @Override
        public void onPrepareMenu(@NonNull final Menu menu) {
            androidx.core.view.MenuProvider.super.onPrepareMenu(menu);
            final MenuItem mtDisconnect = menu.findItem(AppResources.Id.menu_disconnect);
            if (mtDisconnect != null) {
                mtDisconnect.setVisible(sessionReady);
            }
            final MenuItem mtHomeKey = menu.findItem(AppResources.Id.menu_home_key);
            if (mtHomeKey != null) {
                mtHomeKey.setVisible(sessionReady);
            }
            // The file transfer and view session entries are hidden in every case; only the remote
            // session entry depends on the server's capability.
            final MenuItem mtStartFt = menu.findItem(ChatResources.Id.menu_start_file_transfer);
            if (mtStartFt != null) {
                mtStartFt.setVisible(false);
            }
            final MenuItem mtStartST = menu.findItem(ChatResources.Id.menu_start_remote_session);
            if (mtStartST != null) {
                mtStartST.setVisible(serverBean.isRemoteSessionSupported());
            }
            final MenuItem mtStartRalfView =  menu.findItem(ChatResources.Id.menu_start_view_session);
            if (mtStartRalfView != null) {
                mtStartRalfView.setVisible(false);
            }
        }

        @Override
        public boolean onMenuItemSelected(@NonNull final MenuItem menuItem) {
            // Disconnect asks the service to clean up the session, while the quit confirmation
            // uses doSessionStop instead.
            if (menuItem.getItemId() == AppResources.Id.menu_disconnect) {
                disconnectAndFinish();
                return true;
            } else if (menuItem.getItemId() == AppResources.Id.menu_quit) {
                // With no session yet, only the pending connect is cancelled; otherwise the user
                // must confirm in the quit dialog.
                if (sessionId == 0) {
                    sessionViewModel.cancel();
                    finish();
                } else {
                    showQuitDialog();
                }
                return true;
            } else if (menuItem.getItemId() == AppResources.Id.menu_settings) {
                // Closes the soft keyboard before navigating to settings; a failure is only logged
                // and navigation still happens.
                final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (null != imm) {
                    try {
                        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                    } catch (Exception exc) {
                        LOG14.error("hideSoftInputFromWindow Exception:\n", exc);
                    }
                }

                // The settings fragment gets the same user id as the chat fragment and the server
                // uuid as its target.
                final Bundle fragmentArgs = new Bundle();
                new PreferenceChatFrag.ChatFragArgs
                        .Builder()
                        .setUserId(chatId)
                        .setTargetId(serverBean.getUuid())
                        .build()
                        .toBundle(fragmentArgs);

                final NavController navController = Navigation.findNavController(ChatActivity.this, AppResources.Id.nav_host);
                navController.navigate(ChatResources.Id.action_to_chat_settings, fragmentArgs);
                return true;
            } else if (menuItem.getItemId() == ChatResources.Id.menu_start_remote_session) {
                // Each launch entry builds a fresh config with its own type code, starts the other
                // screen first, and only then cleans up this session and finishes.
                SessionConfig option = createSession(0, sessionOption);
                SessionSingleActivity.launchSession(ChatActivity.this, serverBean, option);
                disconnectAndFinish();
                return true;
            } else if (menuItem.getItemId() == ChatResources.Id.menu_start_file_transfer) {
                SessionConfig option = createSession(3, sessionOption);
                FileTransfer2Activity.launch(ChatActivity.this, serverBean, option);
                disconnectAndFinish();
                return true;
            } else if (menuItem.getItemId() == ChatResources.Id.menu_start_view_session) {
                // do launch
                final SessionConfig option = createSession(4, sessionOption);
                SessionActivity.startSession(ChatActivity.this, serverBean, option);
                disconnectAndFinish();
                return true;
            } else if (menuItem.getItemId() == android.R.id.home) {
                // Routes the up arrow through the back dispatcher, so it gets the same
                // cancel-or-confirm handling as the back key.
                getOnBackPressedDispatcher().onBackPressed();
                return true;
            }
            return false;
        }

        @Override
        public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {

        }
    };

    /**
     * Registers sessionEventListener when the service binds and unregisters it on unbinding or
     * unbind; only the unregister paths guard against a null service.
     */
    private final ClientServiceProxy serviceConnection = new ClientServiceProxy() {
        @Override
        public void onBound(final ClientServiceApi service) {
            LOG14.trace("");
            service.registerSessionListener(sessionEventListener);
        }
        @Override
        public void onUnbound(final ClientServiceApi service) {
            LOG14.trace("");
            if (service != null) {
                service.unregisterSessionListener(sessionEventListener);
            }
        }
        @Override
        public void onUnbinding(final ClientServiceApi service) {
            LOG14.trace("");
            if (service != null) {
                service.unregisterSessionListener(sessionEventListener);
            }
        }
    };

    /**
     * Positive action of the quit dialog: stops the current session on the service, then closes
     * the screen.
     */
    private final DialogInterface.OnClickListener quitClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            serviceConnection.doSessionStop(sessionId);
            finish();
        }
    };

    /**
     * Forwards every status to the presenter, then posts a type 2 chat message. ERROR, CANCELLED
     * and RUNNING messages are de-duplicated against lastConnStatus, so two RUNNING updates in a
     * row post "connecting" only once.
     */
    private final Observer<ConnectResource<ConnectResult>> statusObserver = new Observer<ConnectResource<ConnectResult>>() {
        @Override
        public void onChanged(ConnectResource<ConnectResult> resource) {
            // A null resource is ignored and leaves lastConnStatus unchanged.
            if (resource == null) {
                return;
            }
            LOG14.trace("status:{}", resource.status);

            if (sessionStatusView != null) {
                sessionStatusView.onResult(resource);
            }

            switch (resource.status) {
                case ERROR: {
                    if (lastConnStatus != resource.status.ordinal()) {
                        sessionNotifier.onChatMessage(serverBean, 2, getString(ChatResources.Strings.chat_disconnected), false);
                    }
                    break;
                }
                case SUCCESS: {
                    // Removing itself inside onChanged means that after the first SUCCESS neither
                    // the presenter nor the chat receives further connect statuses.
                    sessionViewModel.get().removeObserver(this);
                    sessionNotifier.onChatMessage(serverBean, 2, getString(ChatResources.Strings.chat_connected), false);
                    break;
                }
                case RUNNING: {
                    // A RUNNING update without a nonzero data id posts nothing, but its ordinal is
                    // still recorded below.
                    if (resource.data != null && resource.data.id != 0) {
                        if (lastConnStatus != resource.status.ordinal()) {
                            sessionNotifier.onChatMessage(serverBean, 2, getString(ChatResources.Strings.chat_connecting), false);
                        }
                    }
                    break;
                }
                case CANCELLED: {
                    if (lastConnStatus != resource.status.ordinal()) {
                        sessionNotifier.onChatMessage(serverBean, 2, getString(ChatResources.Strings.chat_disconnected), false);
                    }
                    break;
                }
            }
            // Recorded for every non-null resource, including SUCCESS.
            lastConnStatus = resource.status.ordinal();
        }
    };

    /**
     * Overrides two callbacks of EmptyClientServiceStub; both filter on the stored sessionId
     * first.
     */
    private final ClientService.SessionEventListener sessionEventListener = new EmptyClientServiceStub() {
        @Override
        public void onSessionEventChanged(long sessionId, Session.SessionStatus status, Session data) {
            LOG14.trace("sessionId:{}, mSessionId:{}, sessionStatus:{}", sessionId, ChatActivity.this.sessionId, status);

            if (ChatActivity.this.sessionId != sessionId) {
                LOG14.trace("discard unknown sessionId:{}, mSessionId:{}", sessionId, ChatActivity.this.sessionId);
                return;
            }

            // A null payload for this session means it is gone, so the screen closes without
            // touching the menu.
            if (data == null) {
                if (ChatActivity.this.sessionId == sessionId) {
                    finish();
                }
                LOG14.warn("onSessionUpdate session had removed, sessionId:{}", sessionId);
                return;
            }

            // Any event carrying data enables the disconnect and home key items, even a stop
            // event; the menu is prepared again so they show.
            sessionReady = true;
            invalidateMenu();

            switch (status) {
                // On resume the server is refreshed from the session data, so later chat messages
                // and menu checks use the session's copy.
                case STATUS_SESSION_RESUME: {
                    serverBean = data.server;
                    break;
                }
                case STATUS_SESSION_STOP: {
                    sessionNotifier.onChatMessage(serverBean, 2, getString(ChatResources.Strings.chat_disconnected), false);
                    break;
                }
                default:
                    break;
            }
        }

        // A removed session only posts a chat message; unlike a null-data event, it does not close
        // the screen.
        @Override
        public void onSessionRemoved(long sessionId) {
            LOG14.trace("sessionId:{}", sessionId);
            if (ChatActivity.this.sessionId != sessionId) {
                LOG14.trace("discard unknown sessionId:{}, mSessionId:{}", sessionId, ChatActivity.this.sessionId);
                return;
            }

            sessionNotifier.onChatMessage(serverBean, 2, getString(ChatResources.Strings.chat_session_removed), false);
        }
    };

    /**
     * Receives the connect view's callbacks. Each override runs the base behaviour first and then
     * adds cancelling, session start, or closing the screen.
     */
    private final DialogDelegate sessionCallback = new ConnectionProgressDelegate(()->this, this, this) {
        @Override
        public void onSnackbarDismissed() {
            logger.trace("");
            super.onSnackbarDismissed();
            // Dismissing the snackbar also cancels the pending connect, and several dialog results
            // below reach cancellation through this path.
            sessionViewModel.cancel();
        }

        @Override
        public void showSessionClosed(final long sessionId) {
            logger.trace("sessionId:{}", sessionId);
            super.showSessionClosed(sessionId);
            // Stored before any service call, so listener events for this id pass the id filter.
            ChatActivity.this.sessionId = sessionId;

            // prepare session service
            serviceConnection.doSessionStart(sessionId);
            serviceConnection.doSessionResume(sessionId);
            // After 50 ms the handler runs showDelayedTip for the new session.
            handler.sendEmptyMessageDelayed(MSG_SESSION_TIP, 50);
        }

        @Override
        public void dismissAllDialogs() {
            logger.trace("");
            super.dismissAllDialogs();
            finish();
        }
    };

    /**
     * 700 runs showDelayedTip; 701 shows the warning text carried in the message's obj.
     */
    private static final int MSG_SESSION_TIP = 700;
    private static final int MSG_SESSION_CONTROL_TIP = 701;

    private final Handler.Callback handlerCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message message) {
            switch (message.what) {
                case MSG_SESSION_TIP: {
                    showDelayedTip();
                    break;
                }
                case MSG_SESSION_CONTROL_TIP: {
                    // Marks the stream as expired before showing the warning, so a later
                    // showDelayedTip does not schedule another one.
                    final Session session = serviceConnection.getSession(sessionId);
                    if (session != null) {
                        if (session.getStreamInfo() != null) {
                            session.getStreamInfo().expired = true;
                        }
                    }
                    showControlTip((String)message.obj);
                    break;
                }
                default: {
                }
            }
            // Returning false follows the Handler.Callback contract of letting the handler's own
            // handleMessage run as well.
            return false;
        }
    };

    /**
     * Removes a fragment by tag and runs the transaction at once, so a dialog with the same tag
     * can be shown right after. If no fragment matches, the begun transaction is never committed;
     * any exception is logged.
     */
    private void removeFragment(final String tag) {
        LOG14.trace("tag:{}", tag);
        try {
            final FragmentManager fm = getSupportFragmentManager();
            final Fragment target = fm.findFragmentByTag(tag);
            final FragmentTransaction transaction = fm.beginTransaction();
            if (null != target) {
                LOG14.trace("remove");
                transaction.remove(target).commit();
                fm.executePendingTransactions();
            }
        } catch (Exception e) {
            LOG14.warn("Exception:\n", e);
        }
    }

    public ChatActivity() {
        // Field initializers run before this body, so handlerCallback is already assigned when it
        // is handed to the handler.
        handler = new SessionEventHandler(handlerCallback);
    }

    @NonNull
    private ChatArguments parseArguments(final Intent intent) throws IllegalArgumentException {
        LOG14.trace("intent:{}", intent);
        if (intent == null || intent.getExtras() == null) {
            throw new IllegalArgumentException("argument intent or bundle should not be null");
        }
        return ChatArguments.fromBundle(getIntent().getExtras());
    }

    /**
     * Shows the initial message once per stream and schedules the warning for warnTime seconds
     * before maxDuration, counted from startTime in uptime milliseconds. For example, with
     * maxDuration 600 and warnTime 60 the warning falls 540000 ms after start; if 500000 ms have
     * passed, it is posted in 40000 ms.
     */
    private void showDelayedTip() {
        final Session session = serviceConnection.getSession(sessionId);
        if (session != null && null != session.getStreamInfo()) {
            final SessionTimeLimit streamInfo = session.getStreamInfo();
            if (!streamInfo.warned) {
                // send warn message
                streamInfo.warned = true;
                showControlTip(streamInfo.initMsg);
            }

            if (!streamInfo.expired) {
                final long timeoutMs = TimeUnit.SECONDS.toMillis((long)streamInfo.maxDuration - streamInfo.warnTime)
                        - (SystemClock.uptimeMillis() - streamInfo.startTime);
                // A negative delay means the warning moment has already passed, so nothing is
                // scheduled.
                if (timeoutMs >= 0) {
                    final Message msg = handler.obtainMessage(MSG_SESSION_CONTROL_TIP, streamInfo.warnMsg);
                    handler.sendMessageDelayed(msg, timeoutMs);
                }
            }
        }
    }

    /**
     * Cleans up the current session on the service and closes the screen; the menu's disconnect
     * and launch entries use this.
     */
    private void disconnectAndFinish() {
        serviceConnection.doSessionCleanup(sessionId);
        finish();
    }

    /**
     * Does nothing if a fragment with this tag is already present; an exception from show is
     * logged and the dialog is dropped.
     */
    private void showDialogOnce(@NonNull final DialogFragment target, @NonNull final String tag) {
        LOG14.trace("tag:{}", tag);
        final FragmentManager fm = getSupportFragmentManager();
        final DialogFragment prevFragment = (DialogFragment) fm.findFragmentByTag(tag);
        if (prevFragment != null) {
            LOG14.trace("tag:{} already in stack", tag);
            return;
        }
        try {
            target.show(fm, tag);
        } catch (Exception e) {
            LOG14.warn("Exception:\n", e);
        }
    }

    /**
     * Bundle form of the launch arguments. The constructor rejects a null server or config, so any
     * instance that exists holds both, while the credentials part stays optional.
     */
    private static class ChatArguments {
        private static final String SERVER_KEY = "KEY_8";
        private static final String OPTION_KEY = "KEY_9";

        @NonNull
        public final ServerBean server;
        @NonNull
        public final SessionConfig option;

        public final SessionCredentials chrome;


        /**
         * Missing credentials make SessionCredentials.fromBundle throw; that exception is
         * swallowed and the field is left null.
         */
        public static ChatActivity.ChatArguments fromBundle(@NonNull Bundle bundle) throws IllegalArgumentException {
            SessionCredentials chrome = null;
            try {
                chrome = SessionCredentials.fromBundle(bundle);
            } catch (IllegalArgumentException ignored) {

            }
            ServerBean server = (ServerBean) bundle.getSerializable(SERVER_KEY);
            SessionConfig option = (SessionConfig) bundle.getSerializable(OPTION_KEY);
            return new ChatActivity.ChatArguments(server, option, chrome);
        }

        /**
         * Writes under the same keys fromBundle reads, and includes the credentials only when
         * present.
         */
        public void writeToBundle(@NonNull Bundle bundle) {
            if (chrome != null) {
                chrome.toBundle(bundle);
            }
            bundle.putSerializable(SERVER_KEY, server);
            bundle.putSerializable(OPTION_KEY, option);
        }

        private ChatArguments(ServerBean server, SessionConfig option, SessionCredentials chrome)
                throws IllegalArgumentException {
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
     * Builds the extras and intent flags. Credentials from the server uuid, name and quality are
     * added only when reconnect is enabled, and that same flag selects the flag set and the target
     * component.
     */
    public static void start(@NonNull final Context context,
                             @NonNull final ServerBean server,
                             @NonNull final SessionConfig option) {

        final Intent intent = new Intent(context, ChatActivity.class);

        final Bundle argumentsIn = new Bundle();
        final SessionCredentials sessionCredentials = option.reconnectEnabled
                ? new SessionCredentials(server.getUuid(), server.getName(), option.quality) : null;
        new ChatActivity.ChatArguments(server, option, sessionCredentials).writeToBundle(argumentsIn);

        // NEW_TASK lets a context that is not an activity start this screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // In reconnect mode the intent is adjacent and multi-task and targets the package's
        // ChatActivityAlias component, which the manifest must declare under that exact name.
        if (option.reconnectEnabled) {
            intent.addFlags(Intent.FLAG_ACTIVITY_LAUNCH_ADJACENT);
            intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

            // start with alias activity if reconnect enabled
            String startPackageName = context.getPackageName();
            intent.setComponent(new ComponentName(startPackageName, startPackageName + ".ChatActivityAlias"));
        } else {
            // Without reconnect, an existing top instance is reused instead of stacking another.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        }

        intent.putExtras(argumentsIn);

        // Start failures are only logged; the caller gets no signal.
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LOG14.error("start ChatActivity error:\n", e);
        } catch (Exception e) {
            LOG14.error("start ChatActivity error:\n", e);
        }

    }

    /**
     * Builds a new session config of the given type. It takes app and per-account user
     * preferences, the current feature set and the policy (null when the manager has none), but
     * only the name and frame rate from the given option; offline and sos are always false.
     */
    private SessionConfig createSession (final int sessionType, final SessionConfig option) {
        final RemoteApp app = ((RemoteApp) getApplicationContext());
        final AppPreferences prefs = app.getAppPrefs();
        final AccountItem account = app.getSettings();
        final UserPrefs userPrefs = new UserPrefs(getApplicationContext(), account);

        final FeatureManager feature = FeatureViewModel.getInstance().getFeatureSet();
        return new SessionBase.Builder(sessionType)
                .setFeature(feature)
                .setPrefs(prefs)
                .setUserPrefs(userPrefs)
                .setPolicy(PolicyManager.getInstance().getPolicy() != null ?
                        PolicyManager.getInstance().getPolicy().policy : null)
                .setDisplayName(option.sessionName)
                .setOffline(false)
                .setSos(false)
                .setStrategy(option.frameRate)
                .build()
                .provideInfo(getApplicationContext());
    }

    /**
     * Shows a non-cancelable confirmation whose positive button runs quitClickListener; the
     * negative button has no listener and only closes the dialog.
     */
    public void showQuitDialog() {
        LOG14.trace("");
        if (((DialogFragment) getSupportFragmentManager().findFragmentByTag(SESSION_QUIT_TAG)) != null) {
            return;
        }

        showDialogOnce(new CommonDialog.Builder()
                .setTitle(getString(CommonResources.CommonStrings.quit_title))
                .setMessage(getString(CommonResources.CommonStrings.quit_message))
                .setPositiveButton(getString(CommonResources.CommonStrings.quit_confirm), quitClickListener)
                .setNegativeButton(getString(CommonResources.CommonStrings.cancel), null)
                .setCancelable(false)
                .create(), SESSION_QUIT_TAG);
    }

    /**
     * Replaces any tip dialog already showing, so at most one dialog with this tag exists at a
     * time.
     */
    public void showControlTip(String initMsg) {
        LOG14.trace("");
        final FragmentManager fm = getSupportFragmentManager();
        if (null != (DialogFragment) fm.findFragmentByTag("SessionControlTipDialog")) {
            removeFragment("SessionControlTipDialog");
        }
        try {
            SessionControlTipDialog.newInstance(new SessionControlTipDialog.SessionControlTipArgs(initMsg)).show(fm, "SessionControlTipDialog");
        } catch (Exception e) {
            LOG14.warn("Exception:\n", e);
        }
    }

    @Override
    protected boolean isUpdateCheckEnabled() {
        return false;
    }

    @Override
    public void onFragmentResult(@NonNull final String requestKey, @NonNull final Bundle bundle) {
        LOG14.trace("requestKey:{}", requestKey);
        switch (requestKey) {
            case "DIALOG_FAILED_TAG": {
                // A closed failure dialog cancels the pending connect through the delegate.
                sessionCallback.onSnackbarDismissed();
                break;
            }

            case "ALL_SESSION_TAG":
                // A missing result is logged and leaves the progress dialog in place.
                final FailedDialog.FailedResult actionResult = FailedDialog.FailedResult.fromBundle(bundle);
                if (actionResult == null) {
                    LOG14.warn("onFragmentResult, ALL_SESSION_TAG with invalid result");
                    break;
                }

                if (!actionResult.positive) {
                    // the negative is the disconnect all option
                    final BraravikProvider braravikProvider = ((RemoteApp) getApplicationContext()).getBraravikProvider();

                    final String srcUuid = actionResult.requestKey;
                    if (!TextUtils.isEmpty(srcUuid)) {
                        // Starts a request task for the uuid carried in the result's request key;
                        // an empty key skips the request.
                        new LoggedRequestTask(braravikProvider.get(), srcUuid).startWithListener(new BraravikTaskListener());
                    } else {
                        LOG14.warn("Null src uuid for disconnect the concurrent sessions");
                    }
                }

                // Both answers end by closing the progress dialog and cancelling the connect.
                sessionCallback.dismissProgressDialog();
                sessionCallback.onSnackbarDismissed();
                break;

            case "FailedDialogWithLogoutTag": {
                final RemoteApp app = (RemoteApp) getApplicationContext();
                // Returns to login without auto login and closes this screen.
                app.startLoginActivity(LogoutMode.LOGOUT_AND_NO_AUTO_LOGIN);
                finish();
                break;
            }
            case "InputOscDialog": {
                // The typed OS login goes into the connection's server and the computer is asked
                // again; a cancel ends the attempt.
                final InputOscDialogFragment.ResultArgs login = InputOscDialogFragment.ResultArgs.fromBundle(bundle);
                final ServerBean server = sessionViewModel.getServer();
                // Credentials are applied only when save is set and the view model still has a
                // server; the stored hash is cleared together with them. A null result does
                // nothing.
                if (login != null && login.save && server != null) {
                    server.setUserName(login.user);
                    server.setPassword(login.password);
                    server.setDomain(login.key);
                    server.setHash(null);
                    sessionViewModel.finish();
                } else if (login != null) {
                    sessionCallback.dismissProgressDialog();
                    sessionCallback.onSnackbarDismissed();
                }
                break;
            }
            case "SessionProxyAuthorizationDialogFragment": {
                final SessionProxyAuthDialogFragment.AuthorizationResult result = SessionProxyAuthDialogFragment.AuthorizationResult.fromBundle(bundle);
                if (result == null) {
                    break;
                }
                // When allowed, the app intent holder is dispatched again before the view model
                // continues; when denied, the connect is cancelled; a null result is ignored.
                if (result.allowed) {
                    sessionViewModel.dispatch(((RemoteApp) getApplication()).getAppIntentHolder());
                    sessionViewModel.finish();
                } else {
                    sessionViewModel.cancel();
                }
                break;
            }

            default: {

            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LOG14.trace("");

        // set layout
        final ToolbarBinding view = ToolbarBinding.inflate(getLayoutInflater());
        setContentView(view.getRoot());

        // set tool bar
        setSupportActionBar(view.toolbar);
        final androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(false);
        }

        final AppComponent component = (AppComponent) getApplication();
        AccountItem item = component.getSettings();
        // Without an account, the activity goes to login with auto login and returns before any
        // field is set; onStop's null check on sessionNotifier covers this path.
        if (item == null) {
            RemoteApp app = (RemoteApp) getApplicationContext();
            app.startLoginActivity(LogoutMode.LOGOUT_AND_AUTO_LOGIN);
            finish();
            return;
        }

        //parse argument
        ChatArguments chatArguments;
        try {
            chatArguments = parseArguments(getIntent());
            sessionOption = chatArguments.option;
            serverBean = chatArguments.server;
        } catch (IllegalArgumentException exc) {
            LOG14.warn("ChatActivity onCreate exception:\n", exc);
            // Bad or missing extras close the screen before anything connects.
            finish();
            return;
        }

        if (savedInstanceState != null) {
            // Restores the saved status so de-duplication carries over recreation.
            lastConnStatus = savedInstanceState.getInt("mConnStatues", -1);
        }

        chatId = HostHashUtils.hashHostPort(item.enterprise, item.accountId, item.serverAddress);

        final NavController navController = Navigation.findNavController(this, AppResources.Id.nav_host);

        final Bundle fragmentArgsIn = new Bundle();
        new MainFragmentChat.MainChatArgs.Builder()
                .setServer(chatArguments.server)
                .setTargetId(chatArguments.server.getUuid())
                .setUserId(chatId)
                .build()
                .toBundle(fragmentArgsIn);

        // Starts the chat graph with arguments for its start fragment: the server, its uuid as
        // target, and chatId as user.
        navController.setGraph(ChatResources.Navigation.chat_graph, fragmentArgsIn);
        addMenuProvider(menuProvider);

        // set back key listener
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (sessionId == 0) { // session not established
                    sessionViewModel.cancel();
                    finish();
                } else {
                    showQuitDialog();
                }
            }
        });

        // The presenter shows connect results through a view bound to sessionCallback.
        sessionStatusView = new ConnectorPresenter(new SessionConnectView(sessionCallback));

        sessionNotifier = ((RemoteApp) getApplicationContext()).getSessionNotifier();
        // The notifier is configured before the first status arrives, since statusObserver posts
        // through it.
        sessionNotifier.setPreSetMsgReadStatus(false);
        sessionNotifier.onStarted();
        sessionNotifier.setNotifyEnabled(false);

        // Both view models are scoped to this activity, so they survive configuration changes.
        sessionViewModel = new ViewModelProvider(this, new ViewModelFactory(this)).get(ConnectorViewModel.class);
        databaseViewModel = new ViewModelProvider(this, new ServerViewModelFactory(this)).get(ServerViewModel.class);

        // Observation is bound to this activity's lifecycle, and the app intent holder is
        // dispatched before connect is called.
        sessionViewModel.get().observe(this, statusObserver);
        sessionViewModel.dispatch(((RemoteApp) getApplication()).getAppIntentHolder());

        BaseQuery query = new BaseQuery(chatId, serverBean.getUuid());
        androidx.lifecycle.LiveData<MergeServer> searchResult = databaseViewModel.getLiveByQuery(query);
        if (searchResult != null) {
            // observeForever is not tied to the lifecycle; the observer removes itself on the
            // first value, null included, so connect runs exactly once from this path.
            searchResult.observeForever(new Observer<MergeServer>() {
                @Override
                public void onChanged(MergeServer mergeServer) {
                    searchResult.removeObserver(this);

                    if (mergeServer != null) {
                        Boolean isQuicConn = mergeServer.getQuic();
                        // The database's QUIC flag for this account and server overrides the one
                        // from the intent.
                        sessionOption.updateQuic(isQuicConn);
                    }

                    sessionViewModel.connect(serverBean, sessionOption);
                }
            });
        } else {
            sessionViewModel.connect(serverBean, sessionOption);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LOG14.trace("");
    }

    @Override
    public void onSaveInstanceState(@NonNull final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the status under the same key onCreate reads back.
        outState.putInt("mConnStatues", lastConnStatus);
    }

    @Override
    protected void onStart() {
        super.onStart();
        LOG14.trace("");
        // Binding triggers onBound, which registers the session listener; doCloudStart follows on
        // the bound proxy.
        serviceConnection.bind(this);
        serviceConnection.doCloudStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        LOG14.trace("");
        if (sessionNotifier != null) {
            sessionNotifier.onStopped();
        }

        if (handler != null) {
            // Drops pending tip messages; onStart does not schedule them again.
            handler.removeCallbacksAndMessages(null);
        }

        try {
            // Unbinding unregisters the listener; any exception here is ignored.
            serviceConnection.unbind(this);
        } catch (Exception ignored) {
        }
    }

    static {
        // Initializes the class logger with the "ST-Chat" tag.
        LOG14 = LoggerFactory.getLogger("ST-Chat");
    }
}
