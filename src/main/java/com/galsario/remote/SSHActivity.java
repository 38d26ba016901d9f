/*
 * Runs an interactive SSH terminal for one server, using the server and session config passed in
 * the launch Intent. On start it binds to the client service, asks the connector view model to
 * connect, and keeps the returned id in mSessionId; service events for any other id are ignored.
 * When the service reports a resume, attachSession builds a terminal emulator and starts the
 * session's message receiver. Data events go straight into the emulator, while notify, OSC and
 * host-verify events are passed to mUIHandler, which shows the handshake result, the credential
 * dialog or the fingerprint prompt. Dialog answers return through onFragmentResult, which stores
 * credentials, verifies the OSC input, or stops the session and closes the task.
 */
package com.galsario.remote;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Size;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.annotation.WorkerThread;
import androidx.appcompat.app.ActionBar;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentResultListener;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import com.galsario.braravik.task.LoggedRequestTask;
import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.SessionConfig;
import com.galsario.remote.database.BaseQuery;
import com.galsario.remote.database.Credential;
import com.galsario.remote.database.HostQuery;
import com.galsario.remote.database.MergeServer;
import com.galsario.remote.database.viewmodel.CryptoServerViewModel;
import com.galsario.remote.database.viewmodel.CryptoServerViewModelFactory;
import com.galsario.remote.database.viewmodel.ServerViewModel;
import com.galsario.remote.database.viewmodel.ServerViewModelFactory;
import com.galsario.remote.dialog.CommonDialog;
import com.galsario.remote.dialog.FailedDialog;
import com.galsario.remote.dialog.InputOscDialogFragment;
import com.galsario.remote.dialog.SessionProxyAuthDialogFragment;
import com.galsario.remote.preference.UserPrefs;
import com.galsario.remote.service.ClientService;
import com.galsario.remote.service.ClientServiceApi;
import com.galsario.remote.service.ClientServiceProxy;
import com.galsario.remote.service.EmptyClientServiceStub;
import com.galsario.remote.service.PolicyManager;
import com.galsario.remote.session.builder.ConditionalText;
import com.galsario.remote.session.builder.Session;
import com.galsario.remote.session.builder.SshSession;
import com.galsario.remote.session.builder.TerminalListener;
import com.galsario.remote.session.connector.mvvm.delegate.ConnectionDialogDelegate;
import com.galsario.remote.session.connector.mvvm.delegate.DialogDelegate;
import com.galsario.remote.session.connector.mvvm.model.ConnectResource;
import com.galsario.remote.session.connector.mvvm.model.ConnectResult;
import com.galsario.remote.session.connector.mvvm.view.ConnectorPresenter;
import com.galsario.remote.session.connector.mvvm.view.SessionConnectView;
import com.galsario.remote.session.connector.mvvm.viewmodel.ConnectorViewModel;
import com.galsario.remote.session.receiver.MessageReceiver;
import com.galsario.remote.session.ssh.SSHActivityRootView;
import com.galsario.remote.session.ssh.SshConfig;
import com.galsario.remote.session.ssh.SshControls;
import com.galsario.remote.session.ssh.SshSessionController;
import com.galsario.remote.session.ssh.SshSessionHost;
import com.galsario.remote.session.ssh.SshTerminalPages;
import com.galsario.remote.session.ssh.TerminalInputClient;
import com.galsario.remote.ssh.SshEvent;
import com.galsario.remote.ssh.SshServer;
import com.galsario.remote.utils.HostHashUtils;
import com.galsario.remote.utils.StringUtils;
import com.galsario.remote.utils.SystemInfo;
import com.galsario.remote.utils.ViewUtil;
import com.galsario.remote.utils.thread.ThreadHelper;
import com.galsario.terminal.emulator.TerminalEmulator;
import com.galsario.terminal.view.TerminalView;
import com.galsario.terminal.view.extrakeys.ExtraKeysView;

import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.ui.binding.SshActivityBinding;
import task.TaskNotifier;
import common.CommonResources;
import app.proxy.ViewModelFactory;

/**
 * Handler.Callback lets mUIHandler send its MSG_* codes to handleMessage. FragmentResultListener
 * sends the answers from the OSC dialog, the failed dialog and the connection dialogs to
 * onFragmentResult.
 */
public class SSHActivity extends BaseActivity implements ServiceMarker, Handler.Callback, SshSessionHost, FragmentResultListener {

    private static final Logger LOG = LoggerFactory.getLogger("ST-SSH");

    private SshActivityBinding mBinding;
    private Toast mToast;
    /**
     * Set to true at the very start of onCreate and cleared only at the end of onResume, so
     * isResumePending is true during the first pass through the lifecycle.
     */
    private boolean mResumePending = false;
    private ServerBean mServer;
    private SessionConfig mSessionOption;
    private ConnectorViewModel mSessionViewModel;
    private ConnectorPresenter mSessionView;
    /**
     * Becomes true only after a successful handshake notify. Until then, resize stores the
     * requested size instead of forwarding it.
     */
    private boolean mHandshakeDone = false;
    /**
     * Set by the delegate's showSessionClosed. Once it is true, startConnection returns early, so
     * a later onStart does not open a second connection.
     */
    private boolean mSessionStarted = false;
    /**
     * Starts as true and is cleared by a START or INITILIZED event. attachSession posts
     * MSG_CONNECTED only while it is still true.
     */
    private boolean mShowBanner = true;
    /* terminal */
    private ExtraKeysView mExtraKeysView;
    private SshConfig mSshSettings;
    private SshControls mKeyboardHelper;
    private SshSessionController mSshSession;
    /**
     * The emulator that attachSession creates. It is separate from getTerminalSession, which asks
     * the view for its current session.
     */
    private TerminalEmulator mTerminalSession;
    private TerminalInputClient mTerminalViewClient;
    private TerminalView mTerminalView;
    /**
     * Holds the bottom system-window inset of the content view, updated on every insets pass.
     */
    private int mBottomInset;
    /**
     * True between onStart and onStop. isVisible reports it.
     */
    private boolean mVisible;
    /**
     * The latest size requested before the session or handshake was ready. It is replayed after a
     * successful handshake, or used by showOscDialog, which then clears it.
     */
    private Size mPendingSize;
    private CryptoServerViewModel mServerViewModel;
    private ServerViewModel mServerMergeViewModel;
    /**
     * A hash of the account flag, name and key from UserPrefs. Every credential query in this
     * activity uses it as its key.
     */
    private String mSessionKey;
    /**
     * A credential built from the OSC dialog answer. It is written to the view model by replace on
     * handshake success or in showSessionClosed.
     */
    private Credential mPendingServer;
    /**
     * Stays 0 until connect returns an id. The back handler reads 0 as no session to stop.
     */
    private long mSessionId;
    /**
     * What codes for mUIHandler. handleMessage casts msg.obj to a different event type for each
     * code.
     */
    private static final int MSG_OSC_DIALOG = 10000;
    private static final int MSG_NOTIFY = 10001;
    private static final int MSG_CONNECTED = 10002;
    public static final String SESSION_QUIT_TAG = "SessionQuitTag";

    public SSHActivity() {
        super();
    }

    /**
     * Carries the server and session option through the Intent extras. Because the constructor
     * rejects a null server or option, fromBundle throws IllegalArgumentException when either
     * extra is missing. chrome is optional.
     */
    private static class SessionArgs {
        private static final String SERVER_KEY = "KEY_8";
        private static final String OPTION_KEY = "KEY_9";

        @NonNull
        public final ServerBean server;
        @NonNull
        public final SessionConfig option;

        public final SessionCredentials chrome;

        public static SessionArgs fromBundle(@NonNull Bundle bundle) throws IllegalArgumentException {
            // If SessionCredentials cannot be read, the IllegalArgumentException is swallowed and
            // chrome stays null. This is the normal case for launches without reconnect.
            SessionCredentials chrome = null;
            try {
                SessionCredentials temp = SessionCredentials.fromBundle(bundle);
                chrome = temp;
            } catch (IllegalArgumentException e) {
                // ignore
            }

            ServerBean server = (ServerBean) bundle.getSerializable(SERVER_KEY);
            SessionConfig option = (SessionConfig) bundle.getSerializable(OPTION_KEY);
            return new SessionArgs(server, option, chrome);
        }

        /**
         * chrome writes its own keys first, and it is skipped when null. Then the server and
         * option go in under the fixed keys that fromBundle reads back.
         */
        public void writeToBundle(@NonNull Bundle args) {
            if (chrome != null) {
                chrome.toBundle(args);
            }
            args.putSerializable(SERVER_KEY, this.server);
            args.putSerializable(OPTION_KEY, this.option);
        }

        private SessionArgs(ServerBean server, SessionConfig option, SessionCredentials chrome) throws IllegalArgumentException {
            this.server = server;
            this.option = option;
            this.chrome = chrome;
            // The fields are assigned before this check, but a failed check throws, so no
            // SessionArgs with a null server or option ever escapes.
            if (server == null) throw new IllegalArgumentException("ServerBean should not be empty");
            if (option == null) throw new IllegalArgumentException("SessionBuilderOption should not be empty");
        }
    }

    /**
     * Reacts to events from the connection UI. The ConnectionDialogDelegate receives a supplier of
     * this activity and the activity itself twice.
     */
    final private DialogDelegate sessionDelegate = new ConnectionDialogDelegate(() -> this, this, this) {
        @Override
        public void onSnackbarDismissed() {
            logger.trace("");
            // Dismissing the snackbar cancels the pending connection in the connector view model.
            mSessionViewModel.cancel();
        }

        @Override
        public void showSessionClosed(long sessionId) {
            logger.trace("sessionId:{}", sessionId);

            if (mPendingServer != null) {
                mServerViewModel.replace(mPendingServer);
                mPendingServer = null;
            }
            mSessionId = sessionId;
            if (mSessionViewModel.getBuilder() != null) {
                mServiceListener.doSessionStart(sessionId);
                mServiceListener.doSessionResume(sessionId);
            }
            // Set even when there is no builder, so startConnection will not connect again after
            // this point.
            mSessionStarted = true;
        }

        @Override
        public void dismissAllDialogs() {
            logger.trace("");
            // The base class dismisses its dialogs first. After that the whole activity finishes.
            super.dismissAllDialogs();
            finish();
        }
    };

    /**
     * The connection to the client service. It registers mServiceCallback when bound and
     * unregisters it on unbinding or unbound. The rest of the activity uses it to look up sessions
     * by id and to send start, resume, stop and cleanup commands.
     */
    final private ClientServiceProxy mServiceListener = new ClientServiceProxy() {
        @Override
        public void onBound(ClientServiceApi binder) {
            LOG.trace("");
            binder.registerSessionListener(mServiceCallback);
        }

        @Override
        public void onUnbound(ClientServiceApi binder) {
            LOG.trace("");
            // The binder can be null on unbound, so it is unregistered only when present.
            if (binder != null) {
                binder.unregisterSessionListener(mServiceCallback);
            }
        }

        @Override
        public void onUnbinding(ClientServiceApi binder) {
            LOG.trace("");
            if (binder != null) {
                binder.unregisterSessionListener(mServiceCallback);
            }
        }
    };

    /**
     * Only onSessionEventChanged is overridden; every other callback keeps the empty behaviour of
     * EmptyClientServiceStub.
     */
    private final ClientService.SessionEventListener mServiceCallback = new EmptyClientServiceStub() {
        @Override
        public void onSessionEventChanged(long sessionId, Session.SessionStatus sessionStatus, Session session) {
            LOG.trace("this:{},sessionId:{}, mSessionId:{}, sessionStatus:{}", SSHActivity.this.hashCode(), sessionId, mSessionId, sessionStatus);
            // A null session means the service has dropped it. The activity finishes only when the
            // dropped id is its own.
            if (session == null) {
                if (mSessionId == sessionId) {
                    LOG.warn("onSessionUpdate session had removed, sessionId:{}", sessionId);
                    SSHActivity.this.finish();
                }
                return;
            } else if (!(session instanceof TerminalListener)) {
                return;
            }
            // 检查是否为对应的Server
            if (false == mServer.getUuid().equals(session.server.getUuid())) {
                return;
            }
            // The session must match both the server uuid and the recorded id. Any other session
            // update is ignored.
            if (mSessionId != sessionId) {
                return;
            }
            mSessionId = sessionId;
            switch (sessionStatus) {
                // Once the session has started or been initialised, a later attach does not post
                // MSG_CONNECTED.
                case STATUS_SESSION_START:
                case STATUS_SESSION_INITILIZED:
                    mShowBanner = false;
                    break;
                case STATUS_SESSION_STOP:
                    // On STOP the terminal is marked as exited with status 0, and the receiver is
                    // stopped. The activity finishes here only if the "InputOscDialog" fragment
                    // exists and is visible.
                    final TerminalEmulator terminal = getTerminalSession();
                    if (terminal != null) {
                        terminal.setExitStatus(0);
                    }
                    stopReceiver((SshSession) session);
                    final Fragment fragment = (DialogFragment) getSupportFragmentManager().findFragmentByTag("InputOscDialog");
                    if (fragment != null && fragment.isVisible()) {
                        finish();
                    }
                    break;
                // A pause stops the receiver only. The terminal keeps its state so a resume can
                // attach it again.
                case STATUS_SESSION_PAUSED:
                    stopReceiver((SshSession) session);
                    break;
                case STATUS_SESSION_RESUME:
                    // the receiver the pause stopped is made again before the terminal is attached
                    session.resume();
                    attachSession((SshSession) session);
                    break;
                default:
                    break;
            }
        }
    };

    @WorkerThread
    private boolean attachSession(@Nullable SshSession sshSession) {
        LOG.trace("");
        if (sshSession == null || sshSession.sshReceiver == null) {
            return false;
        }
        mTerminalSession = sshSession.createEmulator(mSshSettings.getTerminalOptions(), mSshSession);
        mSshSession.setTerminal(mTerminalSession);
        final MessageReceiver<SshEvent> receiver = sshSession.sshReceiver;
        receiver.registerHandler(SshEvent.EventType.OSC.name(), oscReceiver);
        receiver.registerHandler(SshEvent.EventType.NOTIFY.name(), notifyReceiver);
        receiver.registerHandler(SshEvent.EventType.DATA.name(), dataReceiver);
        receiver.registerHandler(SshEvent.EventType.VERIFY.name(), verifyReceiver);
        ThreadHelper.execute(receiver);
        // Posts MSG_CONNECTED, which sets the title from the emulator and shows the terminal
        // layout. This happens only until a START or INITILIZED event clears mShowBanner.
        if (mShowBanner) {
            mUIHandler.sendEmptyMessage(MSG_CONNECTED);
        }
        return true;
    }

    @WorkerThread
    private void stopReceiver(@Nullable SshSession sshSession) {
        LOG.trace("");
        if (sshSession == null || sshSession.sshReceiver == null) {
            return;
        }
        MessageReceiver<SshEvent> receiver = sshSession.sshReceiver;
        receiver.clearHandlers();
        try {
            receiver.cancelAndWait(true);
        } catch (InterruptedException e) {
            LOG.error("SessionSshReceiverModelImpl stop exception:\n", e);
            // Restores the thread's interrupt flag after catching the InterruptedException, so
            // callers further up can still see it.
            Thread.currentThread().interrupt();
        }
    }

    private static final String ACTIVITY_RECREATED_KEY = "activity_recreated";

    @Override
    protected boolean isUpdateCheckEnabled() {
        return false;
    }

    @Override
    public void resize(int columns, int rows) {
        final TerminalListener current = currentSession();
        if (current != null && mHandshakeDone) {
            current.onResize(mSessionId, columns, rows);
        } else {
            mPendingSize = new Size(columns, rows);
        }
    }

    @Override
    public void setExtraKeysView(ExtraKeysView extraKeysView) {
        mExtraKeysView = extraKeysView;
    }

    /**
     * Messages sent with this handler are handled by this activity's handleMessage. onStop removes
     * every queued message and callback.
     */
    private final Handler mUIHandler = new Handler(this);
    private static final String TOOLBAR_INPUT_KEY = "terminal_toolbar_text_input";

    /**
     * Tells the service to stop the current session, then finishes the activity and removes its
     * task from recents.
     */
    private void stopAndFinish() {
        LOG.trace("");
        mServiceListener.doSessionStop(mSessionId);
        finishAndRemoveTask();
    }

    /**
     * Saves the toolbar text only when the field exists and is not empty. Otherwise nothing is
     * written, and setupPager later reads null.
     */
    private void saveInputText(Bundle addTo) {
        if (addTo == null) {
            return;
        }
        final EditText textField = findViewById(AppResources.Id.qc);
        final String text = textField == null ? null : textField.getText().toString();
        if (text == null || text.isEmpty()) {
            return;
        }
        addTo.putString(TOOLBAR_INPUT_KEY, text);
    }

    /**
     * setupTerminal must run before setupPager. SshControls in setupPager is built from
     * mTerminalView, mTerminalViewClient and mSshSession, which setupTerminal creates.
     */
    private void setupWindow(Bundle savedInstanceState) {
        mBinding.terminalRootView.setActivity(this);
        mBinding.terminalRootView.setOnApplyWindowInsetsListener(
                new SSHActivityRootView.RootInsetsListener());
        // Records the bottom inset and returns the insets unchanged, so other inset handling is
        // not affected.
        findViewById(android.R.id.content).setOnApplyWindowInsetsListener(
                (v, insets) -> {
                    mBottomInset = insets.getSystemWindowInsetBottom();
                    return insets;
                });
        setupTerminal();
        setupPager(savedInstanceState);

        registerForContextMenu(mTerminalView);
    }

    /**
     * Builds the keyboard helper and the extra-keys pager adapter. Toolbar text saved in the
     * instance state is passed to the adapter so it can be restored.
     */
    private void setupPager(Bundle savedInstanceState) {
        LOG.trace("");

        mKeyboardHelper = new SshControls(mTerminalView, mTerminalViewClient, mSshSession);
        final ViewPager pager = getPager();
        // This only makes the pager visible. Hiding it is left to updateExtraKeysVisibility and
        // onCreate.
        if (SshConfig.isToolbarVisible()) {
            pager.setVisibility(View.VISIBLE);
        }
        final String inputText = savedInstanceState == null
                ? null : savedInstanceState.getString(TOOLBAR_INPUT_KEY);
        final SshTerminalPages.ExtraKeysPagerAdapter
                pagerAdapter = new SshTerminalPages.ExtraKeysPagerAdapter(this, this, inputText);
        pager.setAdapter(pagerAdapter);
        pager.addOnPageChangeListener(new SshTerminalPages.FocusPageListener(this, pager));
    }

    /**
     * The controller is created first because the input client takes it. The client is set on the
     * view before both init calls run.
     */
    private void setupTerminal() {
        LOG.trace("");

        mSshSession = new SshSessionController(this);
        mTerminalViewClient = new TerminalInputClient(this, mSshSession);

        mTerminalView = mBinding.terminalView;
        mTerminalView.setTerminalViewClient(mTerminalViewClient);
        mTerminalViewClient.init();
        mSshSession.init();
    }

    /**
     * Builds the launch Intent. With reconnect enabled it adds SessionCredentials made from the
     * server uuid, key, quality and locale. It then opens a separate task through the alias
     * component, placed adjacent on Android N and later. Without reconnect it reuses a top
     * instance and sets no-user-action.
     */
    public static void start(@NonNull Context context,
               @NonNull ServerBean server,
               @NonNull SessionConfig option) {
        Intent intent = new Intent(context, SSHActivity.class);
        Bundle args = new Bundle();
        boolean enableReconnect = option.reconnectEnabled;
        SessionCredentials chrome = enableReconnect ? new SessionCredentials(
                server.getUuid(), server.getServerKey(), option.quality, option.locale) : null;
        new SessionArgs(server, option, chrome).writeToBundle(args);

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        LOG.debug("hasMultiWindow:{}", enableReconnect);
        if (enableReconnect) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                intent.addFlags(Intent.FLAG_ACTIVITY_LAUNCH_ADJACENT);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            String packageName = context.getPackageName();
            // The component is the alias named after the app's own package, not this class, so
            // each launch with reconnect enabled goes through that alias.
            intent.setComponent(new ComponentName(packageName, packageName + ".SSHActivityAlias"));
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        }
        intent.putExtras(args);

        // A failed startActivity is logged and not rethrown, so callers get no sign that it
        // failed.
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            LOG.error("start SSHActivity error:\n", e);
        }
    }

    private void setupStub() {
    }

    /**
     * SessionArgs.fromBundle throws when the server or option extra is missing. It must run before
     * setupActionBar, which reads mServer. The status observer is tied to this activity's
     * lifecycle, so connector results reach mSessionView only while the activity is active.
     */
    private void initViewModels() {
        final AccountItem accountItem = ((AppComponent) getApplication()).getSettings();
        final SessionArgs arguments = SessionArgs.fromBundle(getIntent().getExtras());
        mServer = arguments.server;
        mSessionOption = arguments.option;
        final UserPrefs userPrefs = new UserPrefs(getApplicationContext(), accountItem);
        mSessionView = new ConnectorPresenter(new SessionConnectView(sessionDelegate));
        mServerViewModel = new ViewModelProvider(this,
                new CryptoServerViewModelFactory(this))
                .get(CryptoServerViewModel.class);
        mServerMergeViewModel = new ViewModelProvider(this,
                new ServerViewModelFactory(this))
                .get(ServerViewModel.class);
        // The hash from the account flag, name and key becomes mSessionKey, which scopes the
        // credential lookups in startConnection, showOscDialog and onFragmentResult.
        mSessionKey = HostHashUtils.hashHostPort(userPrefs.isAccountFlag(), userPrefs.getAccountName(),
                userPrefs.getAccountKey());
        mSessionViewModel = new ViewModelProvider(this, new ViewModelFactory(getApplicationContext()))
                .get(ConnectorViewModel.class);
        mSessionViewModel.dispatch(((RemoteApp) getApplication()).getAppIntentHolder());
        mSessionViewModel.get().observe(this, mStatusObserver);
    }

    /**
     * Passes true as the second argument, so the server name is used as the title as it is.
     */
    private void setupActionBar() {
        setSupportActionBar(mBinding.toolbar);
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayShowTitleEnabled(true);
            updateTitle(mServer.getName(), true);
        }
    }

    private void setupMenu() {
        // Each item id maps to one action: open SSHSettingActivity, stop the session and remove
        // the task, or ask the service to clean up the session and then finish. Any other id
        // returns false so other handlers can take it.
        addMenuProvider(new MenuProvider() {
                            @Override
                            public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
                                int itemId = menuItem.getItemId();
                                if (itemId == AppResources.Id.d7) {
                                    startActivity(new Intent(SSHActivity.this, SSHSettingActivity.class));
                                    return true;
                                } else if (itemId == AppResources.Id.J6) {
                                    stopAndFinish();
                                    return true;
                                } else if (itemId == AppResources.Id.T6) {
                                    mServiceListener.doSessionCleanup(mSessionId);
                                    finish();
                                    return true;
                                } else {
                                    return false;
                                }
                            }

                            @Override
                            public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
                                menuInflater.inflate(AppResources.LayoutIds.p, menu);
                            }
                        }
        );
    }

    /**
     * With computer set, the title is used as it is. Otherwise it is shown as "server(title)", and
     * an empty server name falls back to the current session's server name. For example, server
     * "lab" and title "root@db" give "lab(root@db)". The bare title always goes to the emulator.
     */
    private void updateTitle(String title, boolean computer) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            String serverName = mServer.getName();
            if (StringUtils.isEmpty(serverName)
                    && currentSession() != null
                    && currentSession().server != null) {
                serverName = currentSession().server.getName();
            }
            String text;
            if (computer) {
                text = title;
            } else {
                text = String.format(Locale.getDefault(), "%s(%s)", serverName, title);
            }
            actionBar.setTitle(text);
        }
        if (mTerminalSession != null) {
            mTerminalSession.setTitle(title);
        }
    }


    /**
     * On success it marks the handshake done, writes any pending credential, shows the terminal
     * and replays a buffered size through resize, which now forwards it. On failure it logs the
     * code and shows the failed dialog with the notify message.
     */
    private void onHandshakeNotify(SshEvent.NotifyEvent notify) {
        if (notify.success) {
            mHandshakeDone = true;
            if (mPendingServer != null) {
                mServerViewModel.replace(mPendingServer);
            }
            mBinding.terminalLayout.setVisibility(View.VISIBLE);
            if (mPendingSize != null) {
                SSHActivity.this.resize(mPendingSize.getWidth(), mPendingSize.getHeight());
                mPendingSize = null;
            }
        } else {
            LOG.warn("SSH handshake failed, error:{}, message:{}", notify.code, notify.message);
            showFailedDialog(getString(CommonResources.CommonStrings.P), notify.message);
        }
    }

    /**
     * If a dialog with this tag already exists, only its title and message are updated. Otherwise
     * a linkified dialog that cannot be cancelled is built. executePendingTransactions makes it
     * findable by tag at once, so a quick second failure updates it instead of stacking another.
     */
    public void showFailedDialog(String title, String message) {
        LOG.trace("");
        FragmentManager manager = getSupportFragmentManager();
        final String tag = "DIALOG_FAILED_TAG";
        DialogFragment failed = (DialogFragment) manager.findFragmentByTag(tag);
        if (failed != null) {
            ((FailedDialog) failed).updateTitle(title);
            ((FailedDialog) failed).updateMessage(message);
        } else {
            FailedDialog.FailedBuilder builder = new FailedDialog.FailedBuilder();
            failed = builder.setTitle(title)
                    .setMessage(message).setLinkify(true).setCancelable(false).setTag(tag).build(FailedDialog.class);
            try {
                failed.show(manager, tag);
                manager.executePendingTransactions();
            } catch (Exception e) {
                LOG.error("showFailedDialog exception:\n", e);
            }
        }
    }

    /**
     * Shows the dialog only when no fragment with that tag exists. An exception from show is
     * logged and not thrown.
     */
    private void showFragment(DialogFragment dialog, final String tag) {
        LOG.trace("tag:{}", tag);
        FragmentManager manager = getSupportFragmentManager();
        DialogFragment progress = (DialogFragment) manager.findFragmentByTag(tag);
        if (progress != null) {
            LOG.trace("tag:{} already in stack", tag);
            return;
        }
        try {
            dialog.show(manager, tag);
        } catch (Exception e) {
            LOG.warn("Exception:\n", e);
        }
    }

    /**
     * Shows the OSC dialog only if none is present. Stored credentials for this server and session
     * key come from a live query. Any buffered size is passed through setSshPort and setSshTimeout
     * and then cleared; with nothing buffered, both get 0. The result listener is registered
     * before show, so the answer reaches onFragmentResult.
     */
    private void showOscDialog(SshEvent.OscEvent osc) {
        LOG.trace("");
        FragmentManager manager = getSupportFragmentManager();
        DialogFragment alreadyExist = (DialogFragment) manager.findFragmentByTag("InputOscDialog");
        if (alreadyExist == null) {
            // The save-credential policy decides setHideHost: when saving is not allowed, the host
            // is hidden.
            final boolean notSaveCredential = !PolicyManager.getInstance().isSaveCredential();
            int screenWidth = 0;
            int screenHeight = 0;
            if (mPendingSize != null) {
                screenWidth = mPendingSize.getWidth();
                screenHeight = mPendingSize.getHeight();
                mPendingSize = null;
            }
            final LiveData<List<Credential>> serverData =
                    mServerViewModel.getLiveRoomsByQuery(new BaseQuery(mSessionKey, mServer.getUuid()));
            DialogFragment fragment = InputOscDialogFragment.newInstance(
                    new InputOscDialogFragment.Args.Builder().setServer(mServer)
                            .setHideHost(notSaveCredential).setShowPassword(false).setMode(9).setPortType(8)
                            .setServerGroup(osc).setSshPort(screenWidth).setSshTimeout(screenHeight).build());
            manager.setFragmentResultListener("InputOscDialog", this, this);
            ((InputOscDialogFragment) fragment).setServerListData(serverData);
            try {
                fragment.show(manager, "InputOscDialog");
                manager.executePendingTransactions();
            } catch (Exception e) {
                LOG.error("showOscDialog exception:\n", e);
            }
        }
    }

    /**
     * May run on the receiver's thread, so it only forwards the event to mUIHandler to show the
     * dialog.
     */
    private final MessageReceiver.MessageHandler<SshEvent> oscReceiver = event -> {
        if (event == null) {
            return;
        }
        mUIHandler.obtainMessage(MSG_OSC_DIALOG, event).sendToTarget();
    };

    /**
     * Forwards the handshake notify to mUIHandler, where onHandshakeNotify runs.
     */
    private final MessageReceiver.MessageHandler<SshEvent> notifyReceiver = event -> {
        if (event == null) {
            return;
        }
        mUIHandler.obtainMessage(MSG_NOTIFY, event).sendToTarget();
    };

    /**
     * Unlike the other handlers, this writes into the emulator directly on the receiver's thread.
     * It copies exactly length bytes out of the buffer into a new array. With length 5, five bytes
     * are read, the buffer position moves on by 5, and those 5 bytes are appended.
     */
    private final MessageReceiver.MessageHandler<SshEvent> dataReceiver = event -> {
        if (event == null) {
            return;
        }
        SshEvent.DataEvent dataEvent = (SshEvent.DataEvent) event;
        final TerminalEmulator terminal = getTerminalSession();
        if (terminal != null) {
            byte[] bytes = new byte[dataEvent.length];
            dataEvent.buffer.get(bytes);
            terminal.appendData(bytes, 0, dataEvent.length);
        }
    };

    /**
     * Only HostVerifyEvent prompts the user. Any other event of this type is ignored. The dialog
     * is posted to the UI handler.
     */
    private final MessageReceiver.MessageHandler<SshEvent> verifyReceiver = event -> {
        if (event == null) {
            return;
        }
        if (event instanceof SshEvent.HostVerifyEvent) {
            LOG.debug("SHH new accept a new fingerprint:{}", ((SshEvent.HostVerifyEvent) event).fingerprint);
            mUIHandler.post(() -> showFingerprintDialog(((SshEvent.HostVerifyEvent) event).fingerprint));
        }
    };

    /**
     * The negative button rejects the host key and the positive button accepts it. Each button
     * looks up the current session only when it is clicked.
     */
    private void showFingerprintDialog(String fingerprint) {
        CommonDialog.Builder builder = new CommonDialog.Builder();
        builder.setTitle(this.getString(AppResources.StringIds.Tg))
                .setMessage(this.getString(AppResources.StringIds.Sg, fingerprint))
                .setNegativeButton(getString(CommonResources.CommonStrings.D1), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        currentSession().client.doVerifyHost(false);
                    }
                })
                .setPositiveButton(getString(CommonResources.CommonStrings.s8), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        currentSession().client.doVerifyHost(true);
                    }
                })
                .create().show(getSupportFragmentManager(), "confirm_dialog");
    }

    /**
     * Asks the service for the session under mSessionId on every call and casts the result. It can
     * be null before connect or after the session is removed.
     */
    private SshSession currentSession() {
        return (SshSession) mServiceListener.getSession(mSessionId);
    }

    @Nullable
    @Override
    public TerminalEmulator getTerminalSession() {
        if (mTerminalView != null) {
            return mTerminalView.getCurrentSession();
        } else {
            return null;
        }
    }

    @Override
    public boolean handleMessage(@NonNull Message msg) {
        LOG.trace("what:{}, this:{}", msg.what, this.hashCode());
        switch (msg.what) {
            case MSG_NOTIFY:
                onHandshakeNotify((SshEvent.NotifyEvent) msg.obj);
                break;
            case MSG_OSC_DIALOG:
                showOscDialog((SshEvent.OscEvent) msg.obj);
                break;
            case MSG_CONNECTED:
                updateTitle(mTerminalSession.getTitle(), false);
                mBinding.terminalLayout.setVisibility(View.VISIBLE);
                break;
        }
        return false;
    }

    @Override
    public ViewPager getPager() {
        return mBinding.terminalToolbarViewPager;
    }

    /**
     * Added in onStart and removed in onStop, so the root view hears layout passes only while it
     * is visible.
     */
    public void addLayoutListener() {
        mBinding.terminalRootView.getViewTreeObserver().addOnGlobalLayoutListener
                (mBinding.terminalRootView);
    }

    public void removeLayoutListener() {
        mBinding.terminalRootView.getViewTreeObserver().removeOnGlobalLayoutListener
                (mBinding.terminalRootView);
    }

    public boolean isSessionPage() {
        // Page 1 of the extra-keys pager is the session page and page 0 is the terminal page.
        return getPager().getCurrentItem() == 1;
    }

    @Override
    public boolean isTerminalPage() {
        return getPager().getCurrentItem() == 0;
    }

    @Override
    public View getContentView() {
        return mBinding.bottomSpaceView;
    }

    @Override
    public boolean isVisible() {
        return mVisible;
    }

    @Override
    public void updateExtraKeysVisibility() {
        ViewPager pager = getPager();
        if (pager == null) {
            return;
        }

        final boolean on = SshConfig.isToolbarVisible();
        pager.setVisibility(on ? View.VISIBLE : View.GONE);
        if (on && isSessionPage()) {
            findViewById(AppResources.Id.qc).requestFocus();
        }
    }

    @Override
    public SshControls getKeyboardHelper() {
        return mKeyboardHelper;
    }

    @Override
    public SshConfig getSshSettings() {
        return mSshSettings;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public SshSessionController getSshSession() {
        return mSshSession;
    }

    @Override
    public ExtraKeysView getExtraKeysView() {
        return mExtraKeysView;
    }

    @Override
    public TerminalView getTerminalView() {
        return mTerminalView;
    }

    /**
     * Ignores null values and passes every connector result on to the presenter, which drives the
     * connection dialogs through sessionDelegate.
     */
    private final Observer<ConnectResource<ConnectResult>> mStatusObserver = new Observer<ConnectResource<ConnectResult>>() {
        @Override
        public void onChanged(ConnectResource<ConnectResult> connectResult) {
            if (connectResult == null) {
                return;
            }
            LOG.trace("status:{}", connectResult.status);
            mSessionView.onResult(connectResult);
        }
    };

    /**
     * Runs on every onStart until showSessionClosed sets mSessionStarted. The config is copied
     * from the launch option so that updateQuic does not change mSessionOption.
     */
    public void startConnection() {
        LOG.trace("");
        if (mSessionStarted) {
            LOG.trace("Already in session, then skip to start cmpt connector again");
            return;
        }
        SessionConfig config = SessionConfig.SessionConfigBuilder
                .from(mSessionOption)
                .build();

        // A stored credential is looked up first when the username is empty or a password is
        // already set. For example, user "root" with an empty password skips the lookup and
        // connects at once.
        if (StringUtils.isEmpty(mServer.getUserName())
                || !StringUtils.isEmpty(mServer.getPassword())) {
            final String uid = mServer.getUuid();
            final LiveData<MergeServer> liveCredential = mServerMergeViewModel.getLiveByQuery(new BaseQuery(mSessionKey, uid));
            if (liveCredential != null) {
                liveCredential.observeForever(new Observer<MergeServer>() {
                    @Override
                    public void onChanged(MergeServer mergeServer) {
                        LOG.trace("mergeServer:{}", mergeServer);
                        // The observer removes itself on its first value, so connect runs exactly
                        // once for each lookup. It also runs when no stored record is found,
                        // because mergeServer is then null.
                        liveCredential.removeObserver(this);
                        final boolean save2DB = PolicyManager.getInstance().isSaveCredential();
                        if (mergeServer != null) {
                            if (save2DB) {
                                // Stored account, password and domain replace the server's values
                                // only when the save-credential policy allows it. The QUIC flag
                                // from the record is applied either way.
                                mServer.setUserName(mergeServer.getOsAcct()).setPassword(mergeServer.getOsPwd())
                                        .setDomain(mergeServer.getOsDomain());
                            }
                            Boolean enableQuic = mergeServer.getQuic();
                            config.updateQuic(enableQuic);
                        }
                        mSessionId = mSessionViewModel.connect(mServer, config);
                    }
                });
            } else {
                mSessionId = mSessionViewModel.connect(mServer, config);
            }
        } else {
            mSessionId = mSessionViewModel.connect(mServer, config);
        }
    }


    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        saveInputText(outState);
        outState.putBoolean(ACTIVITY_RECREATED_KEY, true);
    }

    /**
     * The base name is "user@name", with the host used when the name is empty. If another session
     * of this host already shows that text, the first free "(n)" suffix is added. For example, if
     * "root@db" and "root@db(1)" exist, the result is "root@db(2)".
     */
    public String uniqueServerName(@NonNull SshServer server, @NonNull ServerBean host) {
        final List<Session> exists = mServiceListener.getSession(
                host.getUuid(), "", 8);
        String serverName = server.name;
        if (StringUtils.isEmpty(serverName)) {
            serverName = server.host;
        }
        String retName = String.format(Locale.getDefault(), "%s@%s", server.user, serverName);
        if (exists == null || exists.isEmpty()) {
            return retName;
        }

        HashSet<String> shortNames = new HashSet<>(exists.size());
        for (int i = 0; i < exists.size(); i++) {
            shortNames.add(((SshSession) exists.get(i)).getTerminalText());
        }
        if (shortNames.contains(retName)) {
            // append the first free "(n)" suffix to the base name
            String candidate = retName;
            for (int i = 1; i < Integer.MAX_VALUE; i++) {
                candidate = String.format(Locale.getDefault(), "%s(%d)", retName, i);
                if (!shortNames.contains(candidate)) {
                    return candidate;
                }
            }
            return candidate;
        }
        return retName;
    }

    @Override
    public boolean isResumePending() {
        return mResumePending;
    }

    @UiThread
    public void confirmQuit(DialogInterface.OnClickListener listener) {
        LOG.trace("");
        FragmentManager manager = getSupportFragmentManager();
        DialogFragment quitDialog = (DialogFragment) manager.findFragmentByTag(SESSION_QUIT_TAG);
        if (quitDialog != null) {
            return;
        }

        CommonDialog.Builder builder = new CommonDialog.Builder();
        DialogFragment dialog = builder.setTitle(getString(CommonResources.CommonStrings.M2))
                .setMessage(getString(CommonResources.CommonStrings.K2))
                .setPositiveButton(getString(CommonResources.CommonStrings.G1), listener)
                .setNegativeButton(getString(CommonResources.CommonStrings.I), null)
                .setCancelable(false)
                .create();
        showFragment(dialog, SESSION_QUIT_TAG);
    }

    final private OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(true) {
        // With no session id yet, back cancels the pending connect and finishes. Otherwise the
        // user is asked to confirm before the session is stopped.
        @Override
        public void handleOnBackPressed() {
            if (mSessionId == 0) {
                mSessionViewModel.cancel();
                finish();
            } else {
                confirmQuit(quitListener);
            }
        }
    };

    final private DialogInterface.OnClickListener quitListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            stopAndFinish();
        }
    };

    @Override
    public void write(byte[] data, int offset, int count) {
        TerminalListener current = currentSession();
        if (current == null) {
            LOG.warn("session is null");
            return;
        }
        current.onData3(mSessionId, data, offset, count);
    }


    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The action-bar home button asks for the same confirmation as back, instead of leaving
        // straight away.
        if (item.getItemId() == android.R.id.home) {
            confirmQuit(quitListener);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        mResumePending = true;
        super.onCreate(savedInstanceState);
        if (ensureAccountContext(this)) {
            return;
        }

        if (!ViewUtil.isTablet(this)
                && getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        mBinding = SshActivityBinding.inflate(getLayoutInflater());
        setContentView(mBinding.getRoot());
        SshConfig.init(this);
        mSshSettings = new SshConfig(((RemoteApp) getApplication()).getAppPrefs().getPrefs());
        setupMenu();
        setupWindow(savedInstanceState);
        initViewModels();
        setupActionBar();
        setupStub();
        getOnBackPressedDispatcher().addCallback(this, onBackPressedCallback);

        // This flag is set only by start when reconnect is enabled. Such a task is registered with
        // the task notifier under its task id, and the extra-keys pager is hidden.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_MULTIPLE_TASK) == Intent.FLAG_ACTIVITY_MULTIPLE_TASK) {
            final TaskNotifier taskNotifier = ((RemoteApp) getApplication()).getTaskNotifier();
            taskNotifier.addTask(getTaskId(), mServer.getUuid(),
                    ConditionalText.fromServerBean(mServer).get(),
                    mSessionOption.quality, mSessionOption.locale);
            mBinding.terminalToolbarViewPager.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the entry that onCreate added for this task id, under the same multiple-task
        // flag check.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_MULTIPLE_TASK) == Intent.FLAG_ACTIVITY_MULTIPLE_TASK) {
            ((RemoteApp) getApplication()).getTaskNotifier().removeTask(getTaskId());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The builder is null when there is nothing to ping, so this is skipped in that case.
        if (mSessionViewModel.getBuilder() != null) {
            mSessionViewModel.getBuilder().sendPing();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mSshSession.onResume();
        mTerminalViewClient.onResume();
        mResumePending = false;

        if (mSessionViewModel.getBuilder() != null) {
            mSessionViewModel.getBuilder().sendDisconnect();
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        LOG.trace("");
        mServiceListener.bind(this);
        mServiceListener.doCloudStart();
        mVisible = true;
        if (mSshSession != null) {
            mSshSession.onStart();
        }
        if (mTerminalViewClient != null) {
            mTerminalViewClient.onStart();
        }
        addLayoutListener();

        startConnection();
    }

    @Override
    protected void onStop() {
        super.onStop();
        LOG.trace("");
        mVisible = false;
        mSshSession.onStop();
        mTerminalViewClient.onStop();
        removeLayoutListener();
        try {
            mServiceListener.unbind(this);
        } catch (IllegalArgumentException e) {
            LOG.warn("Exception:\n", e);
        }
        mUIHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onFragmentResult(@NonNull String requestKey, @NonNull Bundle result) {
        final String tag = requestKey;
        FailedDialog.FailedResult failed;
        switch (tag) {
            case "DIALOG_CONNECTION_PROGRESS_TAG":
            case "DIALOG_FAILED_TAG":
                LOG.trace("");
                sessionDelegate.dismissProgressDialog();
                sessionDelegate.onSnackbarDismissed();
                stopAndFinish();
                break;
            case "InputOscDialog":
                InputOscDialogFragment.ResultArgs inputResult =
                        InputOscDialogFragment.ResultArgs.fromBundle(result);
                // A missing result or server is ignored, so the OSC dialog answer takes effect
                // only when both are present.
                if (inputResult != null && inputResult.sshServer != null) {
                    if (inputResult.save) {
                        LOG.trace("server:{}", inputResult.sshServer);

                        String serverName = uniqueServerName(inputResult.sshServer, mServer);
                        updateTitle(serverName, false);
                        // Credential bookkeeping runs only when sshEnabled was set. When it is
                        // null, only the title changes and the input is verified.
                        if (inputResult.sshEnabled != null) {
                            final String uid = mServer.getUuid();
                            final String user = inputResult.sshServer.user;
                            final String pwd = inputResult.sshServer.pwd;
                            final String name = inputResult.sshServer.name;
                            final LiveData<Credential> searchUid = mServerViewModel.getLiveBySearch(new HostQuery(mSessionKey, uid, name));
                            if (searchUid != null) {
                                // This observer stays registered for the activity's lifecycle and
                                // runs again on every change. When enabled, it builds or updates
                                // mPendingServer with the entered user, password and name. When
                                // disabled, it writes an existing record back with those fields
                                // set to null.
                                searchUid.observe(this, new Observer<Credential>() {
                                    @Override
                                    public void onChanged(Credential result) {
                                        if (inputResult.sshEnabled) {
                                            if (result == null) {
                                                mPendingServer = new Credential(mSessionKey, uid)
                                                        .setOsAcct(user).setOsPwd(pwd).setOsDomain(name);
                                            } else {
                                                mPendingServer = result
                                                        .setOsAcct(user).setOsPwd(pwd).setOsDomain(name);
                                            }
                                        } else {
                                            if (result != null) {
                                                mServerViewModel.replace(result.setOsAcct(null).setOsPwd(null).setOsDomain(null));
                                            }
                                        }
                                    }
                                });
                            }
                        }
                        // With a live session, the account id, the device's unique id and the
                        // service name are sent first, and then the entered server details go for
                        // OSC verification.
                        SshSession current = currentSession();
                        if (current != null) {
                            final String tutk = ((AppComponent) getApplication()).getSettings().accountId;
                            final String udid = SystemInfo.getUniqueId(this);
                            final String serviceName = inputResult.sshServer.name;

                            current.onSessionInfo(tutk, udid, serviceName);
                            current.client.doVerifyOsc(inputResult.sshServer);
                        }
                    } else {
                        LOG.trace("");
                        sessionDelegate.dismissProgressDialog();
                        sessionDelegate.onSnackbarDismissed();
                        stopAndFinish();
                    }
                }
                break;
            case "ALL_SESSION_TAG":
                // A result that cannot be read is only logged. Otherwise a negative answer starts
                // a LoggedRequestTask for the uuid in the result's requestKey, if there is one.
                // Both answers then close the progress dialog and cancel the connector.
                failed = FailedDialog.FailedResult.fromBundle(result);
                if (failed == null) {
                    LOG.warn("onFragmentResult, ALL_SESSION_TAG with invalid result");
                } else {
                    if (!failed.positive) {
                        BraravikProvider provider = ((RemoteApp) getActivity().getApplicationContext()).getBraravikProvider();
                        String srcUuid = failed.requestKey;
                        if (!TextUtils.isEmpty(srcUuid)) {
                            new LoggedRequestTask(provider.get(), srcUuid).start();
                        } else {
                            LOG.warn("Null src uuid for disconnect the concurrent sessions");
                        }
                    }
                    sessionDelegate.dismissProgressDialog();
                    sessionDelegate.onSnackbarDismissed();
                }
                break;
            case "FailedDialogWithLogoutTag":
                ((RemoteApp) getApplicationContext()).startLoginActivity(LogoutMode.LOGOUT_AND_NO_AUTO_LOGIN);
                finish();
                return;
            case "SessionProxyAuthorizationDialogFragment":
                // An unreadable result does nothing. Allowed dispatches the app intent holder
                // again and finishes the view model; denied cancels the connection.
                SessionProxyAuthDialogFragment.AuthorizationResult authResult = SessionProxyAuthDialogFragment.AuthorizationResult.fromBundle(result);
                if (authResult == null) {
                    break;
                }
                if (authResult.allowed) {
                    mSessionViewModel.dispatch(((RemoteApp) getApplication()).getAppIntentHolder());
                    mSessionViewModel.finish();
                } else {
                    mSessionViewModel.cancel();
                }
                break;
            default:
                break;
        }
    }
}
