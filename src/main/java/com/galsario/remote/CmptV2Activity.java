/*
 * Hosts a terminal session over SSH. It binds to a client service and starts a connection through
 * a connector view model. When the service reports the session resumed, it attaches the session's
 * emulator to the terminal view and feeds incoming data events into it. Keystrokes and size
 * changes go the other way through write and resize, which look the session up in the service by
 * sessionId; a resize that arrives before any session exists is held in pendingSize and replayed
 * on attach. Lifecycle callbacks drive the flow: onCreate builds views and view models, onStart
 * binds the service and calls startConnecting, and onStop unbinds and drops queued handler
 * messages. Dialog fragments report back through onFragmentResult, which routes each request key
 * to a handler that continues, cancels or quits.
 */
package com.galsario.remote;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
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

import app.ui.binding.SshActivityBinding;
import task.TaskNotifier;
import app.proxy.ViewModelFactory;

import com.galsario.braravik.task.LoggedRequestTask;
import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.SessionConfig;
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
import com.galsario.remote.dialog.SessionProxyAuthDialogFragment;
import com.galsario.remote.preference.UserPrefs;
import com.galsario.remote.service.ClientService;
import com.galsario.remote.service.ClientServiceApi;
import com.galsario.remote.service.ClientServiceProxy;
import com.galsario.remote.service.EmptyClientServiceStub;
import com.galsario.remote.service.PolicyManager;
import com.galsario.remote.session.builder.ConditionalText;
import com.galsario.remote.session.builder.Session;
import com.galsario.remote.session.builder.SshSessionCmpt;
import com.galsario.remote.session.builder.TerminalListener;
import com.galsario.remote.session.connector.mvvm.delegate.DialogDelegate;
import com.galsario.remote.session.connector.mvvm.delegate.ProgressDialogDelegate;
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
import com.galsario.remote.utils.HostHashUtils;
import com.galsario.remote.utils.ResourceUtils;
import com.galsario.remote.utils.StringUtils;
import com.galsario.remote.utils.thread.ThreadHelper;
import com.galsario.terminal.emulator.TerminalEmulator;
import com.galsario.terminal.view.TerminalView;
import com.galsario.terminal.view.extrakeys.ExtraKeysView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CmptV2Activity extends BaseActivity implements ServiceMarker, Handler.Callback, SshSessionHost, FragmentResultListener {

    private static final Logger LOG = LoggerFactory.getLogger("ST-SSH");
    /**
     * Message code posted by sessionEventListener when the service reports a resume; handleMessage
     * answers it by calling attachSession with the session found for sessionId.
     */
    private static final int MSG_ATTACH_SESSION = 10000;
    private static final int MSG_RESERVED = 10001;
    /**
     * Message code queued by attachSession while waitingForStart is still true; handleMessage
     * answers it by making the terminal layout visible.
     */
    private static final int MSG_SHOW_TERMINAL = 10002;
    /**
     * Fragment tag of the quit confirmation; showQuitDialog and showFragmentOnce look it up so at
     * most one quit dialog is added.
     */
    public static final String SESSION_QUIT_TAG = "SessionQuitTag";
    /**
     * Key under which saveToolbarInput stores non-empty toolbar text; setupPager reads it back and
     * passes it to the extra keys pager adapter.
     */
    private static final String TOOLBAR_TEXT_INPUT_KEY = "terminal_toolbar_text_input";
    /**
     * Written as true by every onSaveInstanceState call.
     */
    private static final String ACTIVITY_RECREATED_KEY = "activity_recreated";
    private SshActivityBinding binding;

    private TerminalView terminalView;
    private ExtraKeysView extraKeysView;
    private SshControls sshControls;
    private TerminalInputClient terminalClient;
    private SshSessionController sshController;
    /**
     * Emulator built by attachSession and handed to the controller; the data listener reaches the
     * view's current session through getTerminalSession, not through this field.
     */
    private TerminalEmulator terminalSession;
    /**
     * True from the first line of onCreate until onResume; isResumePending reports it.
     */
    private boolean creating = false;
    private SshConfig sshFeatures;
    /**
     * True between onStart and onStop; isVisible reports it.
     */
    private boolean started;
    /**
     * Set once the delegate reports the session id; startConnecting checks it so a later onStart
     * does not open a second connection.
     */
    private boolean sessionStarted = false;
    /**
     * Starts true and is cleared when the service reports the session started or initialized;
     * while it is true, attachSession also queues MSG_SHOW_TERMINAL.
     */
    private boolean waitingForStart = true;
    /**
     * Built during construction with this activity as callback, so every message it carries is
     * handled in handleMessage on the thread that created the activity.
     */
    private final Handler handler = new Handler(this);
    /**
     * Latest bottom system-window inset reported to the content view's insets listener.
     */
    private int bottomInset;
    private ServerBean serverBean;
    private SessionConfig connectOption;
    /**
     * Last size asked for while findSession returned null; only the most recent request is kept,
     * and attachSession replays and clears it.
     */
    private Size pendingSize;
    private ConnectorViewModel connectorViewModel;
    private ConnectorPresenter connectorView;
    private CryptoServerViewModel credentialViewModel;
    private ServerViewModel serverViewModel;
    /**
     * Hash of the account flag, name and key; paired with a server uuid, it forms the BaseQuery
     * key for both stored credentials and stored server rows.
     */
    private String serverKey;
    /**
     * Zero until connect returns an id or the delegate reports one; the back callback treats zero
     * as no session yet, and sessionEventListener ignores events whose id differs from it.
     */
    private long sessionId;
    private Toast toast;
    /**
     * Credential prepared from the OSC dialog and held until showSessionClosed writes it, so it is
     * stored only after a session id has been reported.
     */
    private Credential pendingCredential;
    /**
     * Registered in initViewModels with the activity as lifecycle owner; each non-null connection
     * status goes to the presenter, and null values are skipped.
     */
    private final Observer<ConnectResource<ConnectResult>> statusObserver = new Observer<ConnectResource<ConnectResult>>() {
        @Override
        public void onChanged(ConnectResource<ConnectResult> resource) {
            if (resource == null) {
                return;
            }

            LOG.trace("status:{}", resource.status);
            connectorView.onResult(resource);
        }
    };

    @WorkerThread
    private boolean attachSession(@Nullable SshSessionCmpt session) {
        LOG.trace("");

        if (session != null && session.sessionSshReceiver != null) {
            terminalSession = session.createEmulator(sshFeatures.getTerminalOptions(), sshController);
            sshController.setTerminal(terminalSession);
            binding.terminalLayout.setVisibility(View.VISIBLE);

            // Read once into a local, then the field is cleared after the replay. For example, a
            // 120 by 40 request made before the session existed is sent now through resize, which
            // finds the session and calls onResize with those numbers.
            final Size pendingSize = this.pendingSize;
            if (pendingSize != null) {
                resize(pendingSize.getWidth(), pendingSize.getHeight());
                this.pendingSize = null;
            }

            final MessageReceiver<SshEvent> receiver = session.sessionSshReceiver;

            // Only DATA events are routed to receiverListener, which is why that listener can cast
            // every event to a DataEvent.
            receiver.registerHandler(SshEvent.EventType.DATA.name(), receiverListener);

            ThreadHelper.execute(receiver);

            if (waitingForStart) {
                handler.sendEmptyMessage(MSG_SHOW_TERMINAL);
            }

            return true;
        }
        return false;
    }

    /**
     * Stops the session in the service by id before finishing, and uses finishAndRemoveTask so the
     * task also leaves the recents list.
     */
    private void quitSession() {
        LOG.trace("");
        serviceCallback.doSessionStop(sessionId);
        finishAndRemoveTask();
    }


    /**
     * Returns whatever the service holds for the current sessionId, cast to SshSessionCmpt;
     * callers check the result for null before using it.
     */
    private SshSessionCmpt findSession() {
        return (SshSessionCmpt) serviceCallback.getSession(sessionId);
    }

    /**
     * Progress dialog delegate that ties connector events back to this activity; the lambda
     * supplies the activity to it on demand.
     */
    private final DialogDelegate connectorDelegate = new ProgressDialogDelegate(() -> this, this, this) {
        @Override
        public void onSnackbarDismissed() {
            logger.trace("");
            // Dismissing the snackbar cancels the running connection attempt; several dialog
            // result handlers call this method for exactly that effect.
            connectorViewModel.cancel();
        }

        @Override
        public void showSessionClosed(long sessionId) {
            logger.trace("sessionId:{}", sessionId);
            if (pendingCredential != null) {
                credentialViewModel.write(pendingCredential);
                pendingCredential = null;
            }

            CmptV2Activity.this.sessionId = sessionId;

            if (connectorViewModel.getBuilder() != null) {
                serviceCallback.doSessionStart(sessionId);
                serviceCallback.doSessionResume(sessionId);
            }
            sessionStarted = true;
        }

        @Override
        public void dismissAllDialogs() {
            logger.trace("");
            super.dismissAllDialogs();
            CmptV2Activity.this.finish();
        }
    };

    /**
     * Registers sessionEventListener when the service binds and removes it both while unbinding
     * and once unbound; the null checks cover callbacks that arrive without a service.
     */
    private final ClientServiceProxy serviceCallback = new ClientServiceProxy() {
        @Override
        public void onBound(ClientServiceApi service) {
            LOG.trace("");
            service.registerSessionListener(sessionEventListener);
        }

        @Override
        public void onUnbound(ClientServiceApi service) {
            LOG.trace("");
            if(service != null) {
                service.unregisterSessionListener(sessionEventListener);
            }
        }

        @Override
        public void onUnbinding(ClientServiceApi service) {
            LOG.trace("");
            if(service != null) {
                service.unregisterSessionListener(sessionEventListener);
            }
        }
    };

    /**
     * Copies exactly dataEvent.length bytes out of the event buffer into a new array and appends
     * them to the current emulator. For example, an event of length 5 yields a 5-byte array
     * appended from offset 0. When no emulator is attached, the event's bytes are left unread.
     */
    private final MessageReceiver.MessageHandler<SshEvent> receiverListener = event -> {
        if (event == null) return;

        final SshEvent.DataEvent dataEvent = (SshEvent.DataEvent) event;
        final TerminalEmulator session = getTerminalSession();
        if (session != null) {
            final byte[] data = new byte[dataEvent.length];
            dataEvent.buffer.get(data);
            session.appendData(data, 0, dataEvent.length);
        }
    };

    @Override
    @Nullable
    public TerminalEmulator getTerminalSession() {
        // Null before the terminal view exists or while the view holds no session.
        return terminalView != null ? terminalView.getCurrentSession() : null;
    }

    @Override
    public SshControls getKeyboardHelper() {
        return sshControls;
    }

    /**
     * Reacts only to events whose id matches this activity's sessionId. A null session for the
     * matching id means the service has dropped it, so the screen closes. Start and initialized
     * clear waitingForStart, resume queues an attach, and pause stops the data receiver.
     */
    private final ClientService.ClientEventListener sessionEventListener = new EmptyClientServiceStub() {
        @Override
        public void onSessionEventChanged(long sessionId, Session.SessionStatus sessionStatus, Session session) {
            LOG.trace("this:{},sessionId:{}, mSessionId:{}, sessionStatus:{}", CmptV2Activity.this.hashCode(), sessionId, CmptV2Activity.this.sessionId, sessionStatus);

            if (session == null) {
                if (CmptV2Activity.this.sessionId == sessionId) {
                    LOG.warn("onSessionUpdate session had removed, sessionId:{}", sessionId);
                    finish();
                }
            } else if (CmptV2Activity.this.sessionId == sessionId) {
                switch (sessionStatus) {
                    case STATUS_SESSION_START:
                    case STATUS_SESSION_INITILIZED:
                        waitingForStart = false;
                        break;
                    case STATUS_SESSION_RESUME:
                        // attach through the message queue
                        handler.obtainMessage(MSG_ATTACH_SESSION).sendToTarget();
                        break;
                    case STATUS_SESSION_PAUSED:
                        // Clearing the handlers and cancelling the receiver stops data from
                        // reaching the emulator while the session is paused; the next resume
                        // attaches a fresh emulator.
                        stopSessionReceiver((SshSessionCmpt) session);
                        break;
                    // On stop, the emulator is ended with status 0 before the receiver is stopped.
                    // The activity closes itself only when the fragment tagged InputOscDialog is
                    // found and it is visible.
                    case STATUS_SESSION_STOP: {
                        final TerminalEmulator sshSession = getTerminalSession();
                        if (sshSession != null) {
                            sshSession.setExitStatus(0);
                        }
                        stopSessionReceiver((SshSessionCmpt) session);

                        // Null when no fragment carries the tag; the cast assumes any fragment
                        // under that tag is a DialogFragment.
                        Fragment inputOscDialogFragment = (DialogFragment) getSupportFragmentManager().
                                findFragmentByTag("InputOscDialog");
                        if (inputOscDialogFragment != null && inputOscDialogFragment.isVisible()) {
                            CmptV2Activity.this.finish();
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        }
    };

    /**
     * Reads the launch arguments from the intent extras; SessionArgs.fromBundle throws
     * IllegalArgumentException when the server or option entry is missing. It then builds the
     * presenter around the delegate, gets activity-scoped view models, computes serverKey and
     * starts observing connection status. It must run before setupActionBar and before onStart,
     * both of which read serverBean and the view models.
     */
    private void initViewModels() {
        AccountItem settings = ((AppComponent) getApplication()).getSettings();
        SessionArgs arguments = SessionArgs.fromBundle(getIntent().getExtras());
        this.serverBean = arguments.serverBean;
        this.connectOption = arguments.connectOption;

        final UserPrefs userPrefs = new UserPrefs(getApplicationContext(), settings);
        this.connectorView = new ConnectorPresenter(new SessionConnectView(connectorDelegate));
        this.credentialViewModel = new ViewModelProvider(this,
                new CryptoServerViewModelFactory(this))
                .get(CryptoServerViewModel.class);
        this.serverViewModel = new ViewModelProvider(this,
                new ServerViewModelFactory(this))
                .get(ServerViewModel.class);
        // The three account values are folded into one key here, so credentials and servers stored
        // under another account are not found by later queries.
        this.serverKey = HostHashUtils.hashHostPort(userPrefs.isAccountFlag(), userPrefs.getAccountName(), userPrefs.getAccountKey());

        ViewModelProvider viewModelProvider = new ViewModelProvider(this, new ViewModelFactory(
                getApplicationContext()));
        this.connectorViewModel = viewModelProvider
                .get(ConnectorViewModel.class);
        // The application's intent holder is dispatched before the observer is attached in the
        // next line.
        this.connectorViewModel.dispatch(((RemoteApp) getApplication()).getAppIntentHolder());
        this.connectorViewModel.get().observe(this, statusObserver);
    }

    /**
     * The title is formatted from the server's display name, so serverBean must already be set by
     * initViewModels. Home-as-up is enabled and the home icon is hidden; the up press lands in
     * onOptionsItemSelected.
     */
    private void setupActionBar() {
        setSupportActionBar(binding.toolbar);
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setTitle(getString(R.string.terminal_activity_title_s, serverBean.getDisplayName()));
        }
    }

    /**
     * Adds a menu provider with three actions. Settings opens SSHSettingActivity. Quit stops the
     * session and removes the task. Terminate asks the service to clean the session up and then
     * only finishes. Any other item returns false so other handlers can take it.
     */
    private void setupMenu() {
        addMenuProvider(new MenuProvider() {
            @Override
            public void onPrepareMenu(@NonNull Menu menu) {

            }

            @Override
            public void onMenuClosed(@NonNull Menu menu) {

            }

            @Override
            public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
                int id = menuItem.getItemId();

                if (id == R.id.action_settings) {
                    CmptV2Activity.this.startActivity(new Intent(CmptV2Activity.this, SSHSettingActivity.class));
                    return true;
                } else if (id == R.id.action_quit) {
                    quitSession();
                    return true;
                } else if (id == R.id.action_terminate) {
                    serviceCallback.doSessionCleanup(sessionId);
                    CmptV2Activity.this.finish();
                    return true;
                }

                return false;
            }

            @Override
            public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
                menuInflater.inflate(R.menu.ssh_actions, menu);
            }
        });
    }

    /**
     * setupTerminal must run before setupPager, because the SshControls built there need the
     * terminal view, the input client and the controller. The context menu is registered on the
     * terminal view only after that view has been assigned.
     */
    private void setupViews(Bundle savedInstanceState) {

        binding.terminalRootView.setActivity(this);
        binding.terminalRootView.setOnApplyWindowInsetsListener(new SSHActivityRootView.RootInsetsListener());

        // Records the bottom inset and returns the insets unchanged, so other listeners still
        // receive them.
        findViewById(android.R.id.content).setOnApplyWindowInsetsListener((v, insets) -> {
            bottomInset = insets.getSystemWindowInsetBottom();

            return insets;
        });

        setupTerminal();
        setupPager(savedInstanceState);
        registerForContextMenu(terminalView);
    }

    /**
     * Stores the toolbar text only when the bundle is non-null, the input view exists and its text
     * is non-empty; in every other case nothing is written.
     */
    private void saveToolbarInput(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            EditText toolbarInput = findViewById(R.id.text_input);
            if (toolbarInput != null) {
                String toolbarInputText = toolbarInput.getText().toString();
                if (!toolbarInputText.isEmpty()) {
                    savedInstanceState.putString(TOOLBAR_TEXT_INPUT_KEY, toolbarInputText);
                }
            }
        }
    }

    /**
     * The pager is made visible here only when the toolbar setting is on; otherwise it keeps the
     * visibility it already had. The adapter receives the restored toolbar text, or null on a
     * fresh start.
     */
    private void setupPager(Bundle savedInstanceState) {
        LOG.trace("");
        sshControls = new SshControls(terminalView, terminalClient, sshController);
        ViewPager viewPager = getPager();

        if (SshConfig.isToolbarVisible()) {
            viewPager.setVisibility(View.VISIBLE);
        }

        String toolbarText = null;
        if (savedInstanceState != null) {
            toolbarText = savedInstanceState.getString(TOOLBAR_TEXT_INPUT_KEY);
        }

        SshTerminalPages.ExtraKeysPagerAdapter adapter = new SshTerminalPages.ExtraKeysPagerAdapter(this,this, toolbarText);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new SshTerminalPages.FocusPageListener(this, viewPager));
    }

    /**
     * The controller is created first because the input client is built around it; the view client
     * is set before both init calls run.
     */
    private void setupTerminal() {
        LOG.trace("");

        this.sshController = new SshSessionController(this);
        this.terminalClient = new TerminalInputClient(this, sshController);

        this.terminalView = binding.terminalView;
        terminalView.setTerminalViewClient(terminalClient);

        terminalClient.init();

        sshController.init();
    }

    private void afterSetup() {
    }

    /**
     * Does nothing when a fragment with the same tag is already in the manager, so repeated
     * requests add one dialog at most. Exceptions from show are logged instead of thrown.
     */
    private void showFragmentOnce(DialogFragment dialogFragment, final String tag) {
        LOG.trace("tag:{}", tag);
        final FragmentManager fragmentManager = this.getSupportFragmentManager();

        final DialogFragment foundFragment = (DialogFragment) fragmentManager.findFragmentByTag(tag);
        if (foundFragment != null) {
            LOG.trace("tag:{} already in stack", tag);
            return;
        }
        
        try {
            dialogFragment.show(fragmentManager, tag);
        } catch (Exception e) {
            LOG.warn("Exception:\n", e);
        }
    }

    /**
     * Packs the server and option into the intent extras through SessionArgs and picks the launch
     * mode from reconnectEnabled. When it is true, the activity opens as a separate task through
     * the alias component, adjacent to the current window on API 24 and above. When it is false, a
     * single top instance is reused. Errors from startActivity are logged, not thrown.
     */
    public static void launch(@NonNull Context context, @NonNull ServerBean serverBean, @NonNull SessionConfig option) {
        Intent intent = new Intent(context, CmptV2Activity.class);
        Bundle bundle = new Bundle();

        boolean multiWindow = option.reconnectEnabled;
        // With reconnectEnabled true, the credentials carry the uuid, name, quality and locale;
        // with false they are null and writeToBundle adds nothing for them.
        SessionCredentials chromeOptions = multiWindow ? new SessionCredentials(serverBean.getUuid(), serverBean.getName(), option.quality, option.locale) : null;
        new SessionArgs(serverBean, option, chromeOptions).writeToBundle(bundle);

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        LOG.debug("hasMultiWindow:{}", multiWindow);
        if (multiWindow) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.addFlags(Intent.FLAG_ACTIVITY_LAUNCH_ADJACENT);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            final String packageName = context.getPackageName();
            // The component is the package name followed by ".CmptV2ActivityAlias", so this launch
            // goes to that alias and not to the class named in the constructor.
            intent.setComponent(new ComponentName(packageName, packageName + ".CmptV2ActivityAlias"));
        } else  {
            // These flags are added only in the single-window branch, alongside the new task and
            // clear top flags set for both modes.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        }
        intent.putExtras(bundle);

        try {
            context.startActivity(intent);
        } catch (Exception e) {
            LOG.error("start CmptV2Activity error:\n", e);
        }
    }

    /**
     * Stop session receiver
     *
     * @param session the session contains the instance of {@link MessageReceiver}
     */
    @WorkerThread
    private void stopSessionReceiver(@Nullable SshSessionCmpt session) {
        // Handlers are cleared before the cancel, so no data event reaches the emulator while the
        // receiver winds down. cancelAndWait(true) blocks the calling thread until the receiver
        // stops.
        LOG.trace("");
        if (session != null && session.sessionSshReceiver != null) {
            final MessageReceiver<SshEvent> receiver = session.sessionSshReceiver;
            receiver.clearHandlers();
            try {
                receiver.cancelAndWait(true);
            } catch (InterruptedException e) {
                LOG.error("SessionSshReceiverModelImpl stop exception:\n", e);
                // The interrupt flag is set again so code further up the stack can still see that
                // the thread was interrupted.
                Thread.currentThread().interrupt();
            }
        }
    }

    @Override
    public void resize(int cols, int rows) {
        final TerminalListener session = findSession();
        if (session == null) {
            pendingSize = new Size(cols, rows);
        } else {
            session.onResize(sessionId, cols, rows);
        }
    }

    /**
     * An existing failed dialog is reused by updating its title and message. Otherwise a new one
     * is built that cannot be cancelled and turns links in the message into links.
     * executePendingTransactions adds it at once, so the next call finds it by tag and updates it
     * instead of adding another.
     */
    public void showFailedDialog(String title, String message) {
        LOG.trace("");
        final FragmentManager fragmentManager = getSupportFragmentManager();
        final DialogFragment foundDialogFragment = (DialogFragment) fragmentManager.findFragmentByTag("DIALOG_FAILED_TAG");
        if (foundDialogFragment != null) {
            final FailedDialog failedDialog = (FailedDialog) foundDialogFragment;
            failedDialog.updateTitle(title);
            failedDialog.updateMessage(message);
        } else {
            final DialogFragment dialogFragment = new FailedDialog.FailedBuilder()
                    .setTitle(title)
                    .setMessage(message)
                    .setLinkify(true)
                    .setCancelable(false)
                    .setTag("DIALOG_FAILED_TAG")
                    .build(FailedDialog.class);
            try {
                dialogFragment.show(fragmentManager, "DIALOG_FAILED_TAG");
                fragmentManager.executePendingTransactions();
            } catch (Exception e) {
                LOG.error("showFailedDialog exception:\n", e);
            }
        }
    }

    @UiThread
    public void showQuitDialog(final DialogInterface.OnClickListener quitClickListener) {
        LOG.trace("");
        final FragmentManager fragmentManager = getSupportFragmentManager();
        final DialogFragment foundDialogFragment = (DialogFragment) fragmentManager.findFragmentByTag(SESSION_QUIT_TAG);
        if (foundDialogFragment != null) {
            return;
        }

        final DialogFragment dialogFragment = new CommonDialog.Builder()
                .setTitle(getString(common.R.string.session_quit))
                .setMessage(getString(common.R.string.session_quit_hint))
                .setPositiveButton(getString(common.R.string.confirm), quitClickListener)
                .setNegativeButton(getString(common.R.string.cancel), null)
                .setCancelable(false)
                .create();
        showFragmentOnce(dialogFragment, SESSION_QUIT_TAG);
    }

    @Override
    protected boolean isUpdateCheckEnabled() {
        return false;
    }

    @Override
    public void setExtraKeysView(ExtraKeysView extraKeysView) {
        this.extraKeysView = extraKeysView;
    }

    @Override
    public ExtraKeysView getExtraKeysView() {
        return this.extraKeysView;
    }

    @Override
    public boolean isTerminalPage() {
        ViewPager viewPager = getPager();
        return viewPager.getCurrentItem() == 0;
    }

    @Override
    public ViewPager getPager() {
        return binding.terminalToolbarViewPager;
    }

    public boolean isSecondPage() {
        ViewPager viewPager = getPager();
        return viewPager.getCurrentItem() == 1;
    }

    @Override
    public void write(final byte[] data, int start, int end) {
        final TerminalListener session = findSession();
        if (session == null) {
            LOG.warn("session is null");
            return;
        }

        session.onData3(sessionId, data, start, end);
    }

    @Override
    public boolean handleMessage(@NonNull Message msg) {
        LOG.trace("what:{}, this:{}", msg.what, hashCode());
        switch (msg.what) {
            case MSG_ATTACH_SESSION:
                attachSession(findSession());
                break;
            case MSG_SHOW_TERMINAL:
                binding.terminalLayout.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
        return false;
    }

    public void registerLayoutListener() {
        // The root view itself is the global layout listener; onStart adds it and onStop removes
        // it, keeping the registrations paired.
        binding.terminalRootView.getViewTreeObserver().addOnGlobalLayoutListener(binding.terminalRootView);
    }

    public void unregisterLayoutListener() {
        binding.terminalRootView.getViewTreeObserver().removeOnGlobalLayoutListener(binding.terminalRootView);
    }

    @Override
    public boolean isVisible() {
        return started;
    }

    @Override
    public boolean isResumePending() {
        return creating;
    }

    /**
     * Receives results from the dialog fragments.
     */
    @Override
    public void onFragmentResult(@NonNull String requestKey, @NonNull Bundle result) {
        LOG.trace("requestKey:{}", requestKey);
        switch (requestKey) {
            case "ALL_SESSION_TAG":
                FailedDialog.FailedResult failedResult = FailedDialog.FailedResult.fromBundle(result);
                if (failedResult != null) {
                    handleSessionExceptionDialog(failedResult);
                } else {
                    LOG.warn("onFragmentResult, ALL_SESSION_TAG with invalid result");
                }
                break;
            case "SessionProxyAuthorizationDialogFragment":
                SessionProxyAuthDialogFragment.AuthorizationResult authResult = SessionProxyAuthDialogFragment.AuthorizationResult.fromBundle(result);
                if (authResult != null) {
                    handleAuthorizationDialog(authResult);
                }
                break;
            case "InputOscDialog":
                InputOscDialogFragment.ResultArgs resultArgs = InputOscDialogFragment.ResultArgs.fromBundle(result);
                if (resultArgs != null) {
                    handleInputOscDialog(resultArgs);
                }
                break;
            case "FailedDialogWithLogoutTag":
                ((RemoteApp) getApplicationContext()).startLoginActivity(LogoutMode.LOGOUT_AND_NO_AUTO_LOGIN);
                finish();
                break;
            case "DIALOG_CONNECTION_PROGRESS_TAG":
            // Results from both the progress and the failed dialogs lead to the same exit: dismiss
            // the progress dialog, cancel the connector, stop the session and remove the task.
            case "DIALOG_FAILED_TAG":
                LOG.trace("");
                connectorDelegate.dismissProgressDialog();
                connectorDelegate.onSnackbarDismissed();
                quitSession();
                break;
            default:
                break;
        }
    }

    /**
     * @param result authorization dialog result
     * @see SessionProxyAuthDialogFragment
     */
    private void handleAuthorizationDialog(@NonNull SessionProxyAuthDialogFragment.AuthorizationResult result) {
        // When access is allowed, the application's intent holder is dispatched again before the
        // connector is told to finish; when it is denied, the attempt is cancelled.
        if (result.allowed) {
            connectorViewModel.dispatch(((RemoteApp) getApplication()).getAppIntentHolder());
            connectorViewModel.finish();
        } else {
            connectorViewModel.cancel();
        }
    }

    /**
     * @param result session exception dialog result
     * @see FailedDialog
     */
    private void handleSessionExceptionDialog(@NonNull FailedDialog.FailedResult result) {
        // A negative answer starts a LoggedRequestTask with the result's request key as the source
        // uuid, and an empty key only logs a warning. Both answers then dismiss the progress
        // dialog and cancel the connector.
        if (!result.positive) {
            final BraravikProvider braravikProvider = ((RemoteApp) getActivity().getApplicationContext()).getBraravikProvider();
            final String srcUuid = result.requestKey;
            if (!TextUtils.isEmpty(srcUuid)) {
                new LoggedRequestTask(braravikProvider.get(), srcUuid).start();
            } else {
                LOG.warn("Null src uuid for disconnect the concurrent sessions");
            }
        }
        connectorDelegate.dismissProgressDialog();
        connectorDelegate.onSnackbarDismissed();
    }

    /**
     * @param resultArgs OSC dialog result
     * @see InputOscDialogFragment
     */
    private void handleInputOscDialog(@NonNull InputOscDialogFragment.ResultArgs resultArgs) {
        // On save, the dialog's user, password and key go into the server's account, password and
        // domain fields, and the auth token is cleared before the connector is told to finish. A
        // null sshEnabled skips the stored credential lookup; true prepares a credential to be
        // written later, and false clears the stored fields at once.
        if (resultArgs.save) {
            LOG.trace("");
            ServerBean serverBean = connectorViewModel.getServer();
            if (serverBean == null) {
                LOG.error("CONNECTING_EVENT_OSC_CONFIRM handleConnectingEventMessage error mServerListItem is null");
                return;
            }

            if (resultArgs.sshEnabled != null) {
                final String serverUuid = serverBean.getUuid();
                final LiveData<Credential> liveCredential =
                        credentialViewModel.getLiveByQuery(new BaseQuery(serverKey, serverUuid));
                if (liveCredential != null) {
                    // observeForever with removal on the first value reads the stored credential
                    // once and detaches; with no lifecycle owner, the callback runs even if the
                    // activity has stopped. The pending credential is written only if
                    // showSessionClosed runs after this callback.
                    liveCredential.observeForever(new Observer<Credential>() {
                        @Override
                        public void onChanged(Credential credential) {
                            liveCredential.removeObserver(this);
                            if (resultArgs.sshEnabled) {
                                if (credential == null) {
                                    pendingCredential = new Credential(serverKey, serverUuid)
                                            .setOsAcct(resultArgs.user)
                                            .setOsPwd(resultArgs.password)
                                            .setOsDomain(resultArgs.key);
                                } else {
                                    pendingCredential = credential
                                            .setOsAcct(resultArgs.user)
                                            .setOsPwd(resultArgs.password)
                                            .setOsDomain(resultArgs.key);
                                }
                            } else if (credential != null) {
                                // Turning the option off blanks the account, password and domain
                                // on the stored row and writes it right away, without waiting for
                                // a session id.
                                credentialViewModel.write(credential
                                        .setOsAcct(null)
                                        .setOsPwd(null)
                                        .setOsDomain(null));
                            }
                        }
                    });
                }
            }

            serverBean.setUserName(resultArgs.user);
            serverBean.setPassword(resultArgs.password);
            serverBean.setDomain(resultArgs.key);
            serverBean.setAuthToken(null);
            connectorViewModel.finish();
        } else {
            LOG.trace("");
            // Declining the dialog dismisses progress and cancels the connection attempt through
            // the delegate.
            connectorDelegate.dismissProgressDialog();
            connectorDelegate.onSnackbarDismissed();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before the superclass runs, so isResumePending already reports true during the rest
        // of creation.
        creating = true;
        super.onCreate(savedInstanceState);

        // When this returns true, creation stops here, leaving the binding, view models and
        // controller unset.
        if (BaseActivity.ensureAccountContext(this)) {
            return;
        }

        // Phones are held in portrait orientation; tablets keep whatever orientation was
        // requested.
        if (!ResourceUtils.isTabletDevice(this) && getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        binding = SshActivityBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // Runs before sshFeatures is built and before setupPager reads the static toolbar setting.
        SshConfig.init(this);

        this.sshFeatures = new SshConfig(((RemoteApp)getApplication()).getAppPrefs().getPrefs());

        // Order matters: views first, then view models, then the action bar, whose title needs the
        // serverBean that initViewModels reads from the intent.
        setupMenu();
        setupViews(savedInstanceState);
        initViewModels();
        setupActionBar();
        afterSetup();

        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (sessionId == 0) {
                    connectorViewModel.cancel();
                    CmptV2Activity.this.finish();
                    return; //session id not assigned yet, stop the connector directly
                }

                // Once a session id exists, back never closes the screen directly; it asks for
                // confirmation through the quit dialog.
                showQuitDialog(quitClickListener);
            }
        });

        // launched as a separate task
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_MULTIPLE_TASK) == Intent.FLAG_ACTIVITY_MULTIPLE_TASK) {
            // Registers this task id with the server's uuid, label, quality and locale, and hides
            // the toolbar pager for the separate window; onDestroy removes the same task id.
            TaskNotifier taskNotifier = ((RemoteApp)getApplication()).getTaskNotifier();
            taskNotifier.addTask(getTaskId(), serverBean.getUuid(), ConditionalText.fromServerBean(serverBean).get(), connectOption.quality, connectOption.locale);
            binding.terminalToolbarViewPager.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The same flag test as in onCreate, so a task is removed only when onCreate added one.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_MULTIPLE_TASK) == Intent.FLAG_ACTIVITY_MULTIPLE_TASK) {
            TaskNotifier taskNotifier = ((RemoteApp)getApplication()).getTaskNotifier();
            taskNotifier.removeTask(getTaskId());
        }
    }

    /**
     * Runs on every onStart and returns early once a session has been reported. The config copies
     * connectOption with size limits of 80 and 80. When the bean lacks an account or password, the
     * stored server row is read once, and its values are applied before connecting.
     */
    public void startConnecting() {
        LOG.trace("");
        if (sessionStarted) {
            LOG.trace("Already in session, then skip to start cmpt connector again");
            return;
        }

        final SessionConfig config = SessionConfig.SessionConfigBuilder.from(connectOption).setSizeLimits(80, 80).build();

        // An account with a non-empty password connects right away with the bean as given, without
        // consulting stored server data.
        if (!StringUtils.isEmpty(serverBean.getOsAcct()) && !StringUtils.isEmpty(serverBean.getOsPwd())) {
            sessionId = connectorViewModel.connect(serverBean, config);
        } else {
            final String serverUuid = serverBean.getUuid();
            final LiveData<MergeServer> liveData =
                    serverViewModel.getLiveByQuery(new BaseQuery(serverKey, serverUuid));

            // With no stored data source, the connection starts at once with the bean as launched.
            if (liveData == null) {
                sessionId = connectorViewModel.connect(serverBean, config);
            } else {
                liveData.observeForever(new Observer<MergeServer>() {
                    @Override
                    public void onChanged(MergeServer server) {
                        LOG.trace("mergeServer:{}", server);
                        liveData.removeObserver(this);
                        // Stored account, password and domain are copied into the bean only when
                        // policy allows saving credentials; the quic setting is applied whenever a
                        // stored row exists.
                        boolean saveCredential = PolicyManager.getInstance().isSaveCredential();
                        if(server != null) {
                            if(saveCredential) {
                                serverBean.setOsAcct(server.getOsAcct()).setOsPwd(server.getOsPwd()).setOsDomain(server.getOsDomain());
                            }

                            Boolean quic = server.getQuic();
                            config.updateQuic(quic);
                        }

                       // sessionId takes whatever connect returns, which also ends the back
                       // callback's zero case.
                       sessionId = connectorViewModel.connect(serverBean, config);

                    }
                });
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The builder exists only once a connection has been set up; pausing and resuming it
        // follow the activity's pause and resume.
        if (connectorViewModel.getBuilder() != null) {
            connectorViewModel.getBuilder().pause();
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        sshController.onResume();
        terminalClient.onResume();

        // Cleared here, so isResumePending stays true from the start of onCreate until the first
        // resume has run.
        creating = false;
        if (connectorViewModel.getBuilder() != null) {
            connectorViewModel.getBuilder().resume();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle savedInstanceState) {
        // Toolbar text is saved after the superclass call, and the recreated flag is set on every
        // save.
        super.onSaveInstanceState(savedInstanceState);
        saveToolbarInput(savedInstanceState);
        savedInstanceState.putBoolean(ACTIVITY_RECREATED_KEY, true);

    }

    /**
     * Shared by the back callback and the home button; confirming the quit dialog stops the
     * session and removes the task.
     */
    private final DialogInterface.OnClickListener quitClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            quitSession();
        }
    };

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The up button asks to quit rather than navigating to a parent screen.
        if (item.getItemId() == android.R.id.home) {
            showQuitDialog(quitClickListener);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();
        LOG.trace("");
        serviceCallback.bind(this);
        serviceCallback.doCloudStart();
        started = true;
        if (sshController != null) {
            sshController.onStart();
        }

        if (terminalClient != null) {
            terminalClient.onStart();
        }
        registerLayoutListener();

        startConnecting();
    }

    @Override
    protected void onStop() {
        // Mirrors onStart. An IllegalArgumentException from unbinding is logged. Removing all
        // callbacks and messages stops a queued attach or show from running after the activity has
        // stopped.
        super.onStop();
        LOG.trace("");
        started = false;
        sshController.onStop();
        terminalClient.onStop();

        unregisterLayoutListener();

        try {
            serviceCallback.unbind(this);
        } catch (IllegalArgumentException e) {
            LOG.warn("Exception:\n", e);
        }
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public SshSessionController getSshSession() {
        return sshController;
    }

    @Override
    public SshConfig getSshSettings() {
        return sshFeatures;
    }

    @Override
    public View getContentView() {
        // The bottom spacer view serves as the content view for this host.
        return binding.bottomSpaceView;
    }

    @Override
    public void updateExtraKeysVisibility() {
        View terminalToolbarViewPager = getPager();
        if (terminalToolbarViewPager == null) return;

        boolean show = SshConfig.isToolbarVisible();

        terminalToolbarViewPager.setVisibility(show ? View.VISIBLE : View.GONE);

        if (show && isSecondPage()) {
            findViewById(R.id.text_input).requestFocus();
        }
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public TerminalView getTerminalView() {
        return terminalView;
    }

    /**
     * Carries the server, the session option and optional credentials through the launch intent's
     * extras. The constructor throws IllegalArgumentException when the server or option is null,
     * so an instance that is handed back always has both.
     */
    private static class SessionArgs {
        private static final String SERVER_ARG_KEY = "KEY_8";
        private static final String OPTION_ARG_KEY = "KEY_9";
        @NonNull
        public final ServerBean serverBean;
        @NonNull
        public final com.galsario.remote.bean.SessionConfig connectOption;
        public final SessionCredentials chromeOptions;;

        /**
         * Missing or invalid credentials leave them null instead of failing, while a missing
         * server or option still makes the constructor throw.
         */
        public static SessionArgs fromBundle(@NonNull Bundle bundle) throws IllegalArgumentException {
            SessionCredentials credentials = null;
            try { credentials = SessionCredentials.fromBundle(bundle); }
            catch(IllegalArgumentException e) {}
            final ServerBean raw = (ServerBean) bundle.getSerializable(SERVER_ARG_KEY);
            final com.galsario.remote.bean.SessionConfig option = (SessionConfig) bundle.getSerializable(OPTION_ARG_KEY);
            return new SessionArgs(raw, option, credentials);
        }


        /**
         * Credentials are written only when present; the server and option are always stored as
         * serializable extras under their own keys.
         */
        public void writeToBundle(@NonNull Bundle bundle) {
            if (chromeOptions != null) {
                chromeOptions.toBundle(bundle);
            }
            bundle.putSerializable(SERVER_ARG_KEY, serverBean);
            bundle.putSerializable(OPTION_ARG_KEY, connectOption);

        }

        private SessionArgs(ServerBean serverBean, SessionConfig option, SessionCredentials chromeOptions) throws IllegalArgumentException {
            this.serverBean = serverBean;
            this.connectOption = option;
            this.chromeOptions = chromeOptions;

            if (serverBean == null) {
                throw(new IllegalArgumentException("ServerBean should not be empty"));
            }
            if (option == null) {
                throw(new IllegalArgumentException("SessionBuilderOption should not be empty"));
            }
        }
    }
}
