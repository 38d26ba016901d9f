/*
 * Runs one remote-session connection attempt and, when it succeeds, hands over to the session
 * screen of the host SessionSingleActivity. onCreate reads the launch arguments and builds the
 * account-scoped view models; onCreateView then starts the attempt once, merging locally stored
 * server data into the ServerBean and SessionConfig before ConnectorViewModel.connect. Connection
 * updates pass from resourceObserver through ConnectorPresenter and SessionConnectView to
 * connectDelegate, which shows dialogs. Their answers come back to onFragmentResult, which edits
 * the server or config and calls finish() to resume, or ends the attempt. Credentials typed into
 * those dialogs are staged in pendingCredential and written only when the delegate's
 * showSessionClosed callback runs.
 */
package com.galsario.remote.session;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentResultListener;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.galsario.braravik.task.LoggedRequestTask;
import com.galsario.remote.AccountItem;
import com.galsario.remote.AppComponent;
import com.galsario.remote.AppResources;
import com.galsario.remote.BraravikProvider;
import com.galsario.remote.LogoutMode;
import com.galsario.remote.RecentServerFragment;
import com.galsario.remote.RemoteApp;
import com.galsario.remote.bean.feature.TeamInfo;
import com.galsario.remote.feature.FeatureViewModel;
import com.galsario.remote.bean.ResolutionConfig;
import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.ServerInfoBean;
import com.galsario.remote.bean.SessionConfig;
import com.galsario.remote.database.BaseQuery;
import com.galsario.remote.database.Credential;
import com.galsario.remote.database.MergeServer;
import com.galsario.remote.database.viewmodel.CryptoServerViewModel;
import com.galsario.remote.database.viewmodel.CryptoServerViewModelFactory;
import com.galsario.remote.database.viewmodel.ServerViewModel;
import com.galsario.remote.database.viewmodel.ServerViewModelFactory;
import com.galsario.remote.dialog.AsAdminDialog;
import com.galsario.remote.dialog.FailedDialog;
import com.galsario.remote.dialog.InputADPasswordDialogFragment;
import com.galsario.remote.dialog.InputOscDialogFragment;
import com.galsario.remote.dialog.InputPasswordDialog;
import com.galsario.remote.dialog.InputPscDialog;
import com.galsario.remote.dialog.SessionNoteDialog;
import com.galsario.remote.dialog.SessionProxyAuthDialogFragment;
import com.galsario.remote.braravik.BraravikTaskListener;
import com.galsario.remote.preference.UserPrefs;
import com.galsario.remote.service.PolicyManager;
import com.galsario.remote.session.builder.Session;
import com.galsario.remote.session.builder.SessionDesktop;
import com.galsario.remote.session.builder.SessionState;
import com.galsario.remote.session.connector.mvvm.delegate.ConnectDialogDelegate;
import com.galsario.remote.session.connector.mvvm.delegate.DialogDelegate;
import com.galsario.remote.session.connector.mvvm.model.ConnectResource;
import com.galsario.remote.session.connector.mvvm.model.ConnectResult;
import com.galsario.remote.session.connector.mvvm.view.ConnectorPresenter;
import com.galsario.remote.session.connector.mvvm.view.SessionConnectView;
import com.galsario.remote.session.connector.mvvm.viewmodel.ConnectorViewModel;
import com.galsario.remote.session.note.NoteController;
import com.galsario.remote.session.note.NoteEntry;
import com.galsario.remote.utils.HostHashUtils;
import com.galsario.remote.utils.StringUtils;
import app.proxy.ViewModelFactory;
import app.ui.binding.RootBinding;

import java.io.Serializable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Also receives dialog answers as a FragmentResultListener, with each request key equal to the tag
 * of the dialog that produced it; most negative answers end the attempt through
 * connectDelegate.onSnackbarDismissed, which cancels the connection.
 */
public class SessionConnectFragment extends Fragment implements FragmentResultListener {
    private final Logger logger = LoggerFactory.getLogger("ST-Remote");
    public static final String TAG = "SessionConnectFragment";

    /**
     * Serializable launch payload stored in the fragment arguments under its own canonical class
     * name, so writeToBundle and fromBundle must use that same key.
     */
    public static class SessionConnectArgs implements Serializable {
        @NonNull
        public final ServerBean serverBean;
        @NonNull
        public final SessionConfig builderOption;
        public final long sessionId;

        /**
         * Fields are assigned before the null checks, but a null server or config still throws
         * IllegalArgumentException, so no instance built here carries a null ServerBean or
         * SessionConfig.
         */
        public SessionConnectArgs(final ServerBean serverBean, final SessionConfig builderOption,
                                  final long sessionId) {
            this.serverBean = serverBean;
            this.builderOption = builderOption;
            this.sessionId = sessionId;
            if (serverBean == null) {
                throw new IllegalArgumentException("ServerBean should not be empty");
            }
            if (builderOption == null) {
                throw new IllegalArgumentException("SessionBuilderOption should not be empty");
            }
        }

        /**
         * Returns null when the key is absent; a value of another type under the key makes the
         * cast throw ClassCastException, not the declared IllegalArgumentException.
         */
        public static SessionConnectArgs fromBundle(@NonNull Bundle bundle) throws IllegalArgumentException {
            return (SessionConnectArgs) bundle.getSerializable(SessionConnectArgs.class.getCanonicalName());
        }

        public void writeToBundle(@NonNull Bundle bundle) {
            bundle.putSerializable(SessionConnectArgs.class.getCanonicalName(), this);
        }
    }

    /**
     * Puts the arguments into a fresh Bundle so they survive fragment recreation; handleIntent
     * reads them back on every onCreate.
     */
    public static Fragment newInstance(@NonNull final SessionConnectArgs args) {
        Fragment fragment = new SessionConnectFragment();
        Bundle bundle = new Bundle();
        args.writeToBundle(bundle);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Server being connected; taken from the launch arguments and then replaced by the saved-state
     * copy when the fragment is recreated.
     */
    private ServerBean serverBean;

    /**
     * Connection options for this attempt; startConnect may rewrite its transport, profile and
     * QUIC settings from locally stored data before connecting.
     */
    private SessionConfig builderOption;

    /**
     * Obtained in onCreateView, scoped to the activity so it outlives view recreation; the
     * delegate overrides and onFragmentResult use it, so they depend on onCreateView having run.
     */
    private ConnectorViewModel connectViewModel;

    /**
     * Shows and dismisses the connection dialogs; built in the constructor, so its overrides reach
     * this fragment's fields directly.
     */
    private final DialogDelegate connectDelegate;
    /**
     * Stays null when onCreate exits early, which the null guard in resourceObserver handles.
     */
    private ConnectorPresenter connectView;

    /**
     * Activity-scoped store of saved credentials, read and written by key pairs of serverKey and a
     * per-server host value.
     */
    private CryptoServerViewModel credentialViewModel;

    private ServerViewModel serverViewModel;

    /**
     * Hash of the account flag, name and key from preferences; it is the first part of every
     * BaseQuery, so stored servers and credentials are looked up per account.
     */
    private String serverKey;

    /**
     * Credential staged by the OSC and AD password dialogs; it is written only in
     * showSessionClosed, so a failed or cancelled attempt never stores it.
     */
    private Credential pendingCredential;
    /**
     * Used to look up the session note and passed on to the session screen; not saved in instance
     * state, since handleIntent reads it again from the arguments.
     */
    private long sessionId;

    /**
     * True only until the first onCreateView; it is saved in instance state so a recreated
     * fragment does not start a second connection.
     */
    private boolean autoConnectEnabled = true;
    private UserPrefs preferences;

    public SessionConnectFragment() {
        // The delegate gets the activity as a supplier because the fragment may be detached when a
        // callback fires, so each override reads getActivity() at call time.
        connectDelegate = new ConnectDialogDelegate(this::getActivity, this, this) {
            @Override
            public void onSnackbarDismissed() {
                logger.trace("");
                super.onSnackbarDismissed();
                // Closing the snackbar also cancels the connection; onFragmentResult calls this
                // override on purpose to abandon an attempt after a dialog is declined or fails.
                connectViewModel.cancel();
            }

            @Override
            public void showSessionClosed(long sessionId) {
                logger.trace("sessionId:{}", sessionId);
                super.showSessionClosed(sessionId);

                // Nothing below runs when getActivity() returns null, including the credential
                // write, so pendingCredential then stays set.
                if (getActivity() != null) {
                    // Writing here ties credential storage to a completed connection; clearing the
                    // field stops a later success from writing the same credential again.
                    if (pendingCredential != null) {
                        credentialViewModel.write(pendingCredential);
                        pendingCredential = null;
                    }

                    // A non-null builder is treated as a SessionDesktop and shared through the
                    // activity-scoped SessionBuilderViewModel, so the session screen can pick up
                    // the live session.
                    final Session builder = connectViewModel.getBuilder();
                    final ServerBean server;
                    final ServerInfoBean serverInfo;
                    final SessionState options;
                    if (builder != null) {
                        SessionDesktop sessionDesktop = (SessionDesktop) builder;
                        new ViewModelProvider(getActivity()).get(SessionBuilderViewModel.class)
                                .setSessionBuilder(sessionDesktop);
                        server = sessionDesktop.server;
                        serverInfo = sessionDesktop.serverInfo;
                        options = sessionDesktop.sessionOptions;
                    } else {
                        // With no builder, empty server, info and default state objects are passed
                        // on, so the session screen is still created rather than receiving nulls.
                        server = new ServerBean();
                        serverInfo = new ServerInfoBean();
                        options = new SessionState.SessionStateBuilder().build();
                    }

                    // Move the old that been sharing when connection success
                    if (!StringUtils.isEmpty(server.getAdPassword())) {
                        server.setOscPassword(server.getAdPassword());
                        server.setAdPassword(null);
                    }

                    // Remember the uuid of the connected server for these connect types
                    if (serverBean.getConnectType() == 34 ||
                            serverBean.getConnectType() == 35 ||
                            serverBean.getConnectType() == 42) {
                        // The key is the session key of the launch ServerBean, while the stored
                        // value is the uuid of the server the session actually connected to.
                        SessionData.INSTANCE.putString(
                                serverBean.getSessionKey(),
                                server.getUuid()
                        );
                    }

                    try {
                        // The SessionConfig passed on is the fragment's builderOption, including
                        // any changes that startConnect or the admin dialog made to it.
                        SessionFragment.SessionFragmentConfig.SessionFragmentBuilder config = new SessionFragment.SessionFragmentConfig.SessionFragmentBuilder()
                                .setSessionId(sessionId)
                                .setServer(server)
                                .setServerInfo(serverInfo)
                                .setSessionConfig(builderOption)
                                .setSessionState(options);
                        ((SessionSingleActivity) getActivity()).showSessionFragment(config);
                    } catch (Exception e) {
                        // Any failure while building the config or switching screens, including
                        // the activity cast, ends the activity instead of leaving the connect
                        // screen in place.
                        logger.warn("SessionFragment Creator error exception\n", e);
                        Activity activity = getActivity();
                        if (activity != null) {
                            activity.finish();
                        }
                    }
                }
            }

            @Override
            public void dismissAllDialogs() {
                logger.warn("");
                super.dismissAllDialogs();
                // After every dialog is closed, the activity either shows the session note (whose
                // own dismiss listener finishes it) or finishes at once.
                if (shouldShowSessionNote()) {
                    showSessionNoteDialog();
                } else {
                    Activity activity = getActivity();
                    if (activity != null) {
                        activity.finish();
                    }
                }
            }
        };
    }

    /**
     * Forwards each connection state to the presenter; null resources are dropped, as are updates
     * that arrive when onCreate exited before creating the presenter.
     */
    private final Observer<ConnectResource<ConnectResult>> resourceObserver = new Observer<ConnectResource<ConnectResult>>() {
        @Override
        public void onChanged(ConnectResource<ConnectResult> resource) {
            if (resource == null || connectView == null) {
                return;
            }
            connectView.onResult(resource);
        }
    };


    /**
     * Looks the dialog up in the activity's fragment manager, not the child manager, so it finds
     * dialogs shown by the delegate on the activity.
     */
    private void dismissDialog(String tag) {
        logger.trace("tag:{}", tag);
        try {
            final DialogFragment fragment = (DialogFragment) getActivity().getSupportFragmentManager().findFragmentByTag(tag);
            if (fragment == null) {
                logger.trace("can't find fragment tag:{}", tag);
                return;
            }
            fragment.dismiss();
            // If dismiss() has not removed the fragment yet, it is removed explicitly;
            // commitAllowingStateLoss lets this run after state was saved, and any failure,
            // including a null activity, is only logged.
            if (fragment.isAdded()) {
                getActivity().getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
            }
        } catch (Exception e) {
            logger.error("dismissDialog exception:\n", e);
        }
    }

    /**
     * Shared final step of every startConnect branch, so the connect call and the auto-connect
     * bookkeeping stay in one place.
     */
    private interface ConnectCallback {
        void accept(ServerBean serverBean, @NonNull final SessionConfig builderOption);
    }

    /**
     * Connects at once for encrypted configs; otherwise it first reads the stored record for this
     * server once and copies saved credentials and settings into the bean and config before
     * connecting.
     */
    private void startConnect(@NonNull ServerBean serverBean, @NonNull SessionConfig builderOption) {
        logger.trace("");
        // Read before the stored-data merge so the auto-connect decision uses the value the caller
        // passed in.
        final int quality = builderOption.quality;

        ConnectCallback connect = (_serverBean, _builderOption) -> {
            connectViewModel.connect(_serverBean, _builderOption);
            // Only a quality of 0 makes this server the account's auto-connect target; other
            // values leave the stored uuid unchanged.
            if (quality == 0) {
                preferences.setAutoConnectUuid(_serverBean.getUuid());
            }
        };

        if (!builderOption.encrypted) {
            final boolean saveCredential = PolicyManager.getInstance().isSaveCredential();
            final boolean saveSecurityCode = PolicyManager.getInstance().isSaveSecurityCode();

            // Servers that use an alternate key are stored under that key instead of their uuid;
            // the same rule picks the host in every credential lookup in onFragmentResult.
            final String host = serverBean.usesAlternateKey()
                    ? serverBean.getAlternateKey()
                    : serverBean.getUuid();

            final LiveData<MergeServer> liveData =
                    serverViewModel.getLiveByQuery(new BaseQuery(serverKey, host));

            if (liveData != null) {
                // observeForever is not tied to a lifecycle, so the lookup completes and connects
                // even if the view is destroyed meanwhile.
                liveData.observeForever(new Observer<MergeServer>() {
                    @Override
                    public void onChanged(MergeServer mergeServer) {
                        logger.trace("mergeServer:{}", mergeServer);

                        // Removing the observer first makes this a one-shot read; without it,
                        // every later change to the stored record would start another connection.
                        liveData.removeObserver(this);
                        // A null record means nothing is stored for this server, and the
                        // connection goes ahead with the bean and config unchanged.
                        if (mergeServer != null) {
                            // Auto Fill-In password
                            if (saveCredential) {
                                serverBean.setOscUser(mergeServer.getOsAcct())
                                        .setOscPassword(mergeServer.getOsPwd())
                                        .setOsDomain(mergeServer.getOsDomain());
                            }

                            if (saveSecurityCode) {
                                serverBean.setSecurityCode(mergeServer.getEncryptedPwd());
                            }

                            // A stored resolution name wins; otherwise the transport comes from
                            // the server bean's native resolution flag.
                            if (mergeServer.getResolution() != null) {
                                // Override settings if there is a setting
                                builderOption.setTransportByName(mergeServer.getResolution());
                            } else {
                                builderOption.setTransport(ResolutionConfig.Resolution.fromNativeFlag(
                                        serverBean.getResolutionFlag()));
                            }

                            // With skipLocalData set, the stored legacy and QUIC preferences are
                            // ignored and the caller's values stay.
                            if (!builderOption.skipLocalData) {
                                // populate newest data from local db
                                final Boolean lowQuality = mergeServer.getPpLegacy();
                                if (lowQuality != null) {
                                    // Only a true legacy flag changes the profile, which becomes
                                    // the QUIC mode value with bit 0 cleared: a mode of 3 gives a
                                    // profile of 2, and a mode of 2 stays 2; false or null leaves
                                    // the profile untouched.
                                    int flags = builderOption.getQuicMode();
                                    if (lowQuality) {
                                        builderOption.setProfile(flags & (~1));
                                    }
                                }

                                final Boolean p2pEnabled = mergeServer.getQuic();
                                // The stored QUIC preference is passed on as read, so a null value
                                // reaches updateQuic as null.
                                builderOption.updateQuic(p2pEnabled);
                            }
                        }

                        connect.accept(serverBean, builderOption);
                    }
                });
            } else {
                // With no LiveData returned there is nothing to merge, so the connection starts
                // without a lookup.
                connect.accept(serverBean, builderOption);
            }
        } else {
            connect.accept(serverBean, builderOption);
        }
    }

    /**
     * Copies the launch arguments into the fields; a missing bundle throws
     * IllegalArgumentException, which onCreate catches to finish the activity.
     */
    private void handleIntent(Bundle args) throws IllegalArgumentException {
        if (args == null) {
            throw new IllegalArgumentException("argument bundle should not be null");
        }

        SessionConnectArgs launchArgs = SessionConnectArgs.fromBundle(args);

        serverBean = launchArgs.serverBean;
        builderOption = launchArgs.builderOption;
        sessionId = launchArgs.sessionId;

        // These checks repeat the constructor's because Java deserialization does not run that
        // constructor, so a restored object is not guaranteed to have passed them.
        if (builderOption == null) {
            logger.warn("SessionConnectFragment handleIntent missing SessionBuilderOption");
            throw new IllegalArgumentException("SessionBuilderOption should not be empty");
        }

        if (serverBean == null) {
            logger.warn("SessionConnectFragment handleIntent missing ServerBean");
            throw new IllegalArgumentException("ServerBean should not be empty");
        }
    }

    /**
     * True only when a note entry exists for this session and the business_team feature set
     * enables session notes; a missing team gives false.
     */
    private boolean shouldShowSessionNote() {
        TeamInfo team = FeatureViewModel.getInstance().getFeatureSet().getTeam("business_team");
        return SessionData.INSTANCE.getSession(sessionId) != null &&
                team != null && team.getFeatureSet().getSessionNote();
    }

    /**
     * Runs after handleIntent, so saved server and config values replace the ones read from the
     * arguments; keys match onSaveInstanceState.
     */
    private void restoreState(Bundle savedState) {
        logger.trace("");
        if (savedState == null) {
            return;
        }

        if (savedState.containsKey(ServerBean.class.getCanonicalName())) {
            serverBean = (ServerBean) savedState.getSerializable(ServerBean.class.getCanonicalName());
        }

        if (savedState.containsKey(SessionConfig.class.getCanonicalName())) {
            builderOption = (SessionConfig) savedState.getSerializable(SessionConfig.class.getCanonicalName());
        }
        // Defaults to true when the key is absent, matching the field's initial value.
        autoConnectEnabled = savedState.getBoolean("mAutoConnectModeEnable", true);
    }

    /**
     * Only acts when there is saved state, that is on recreation, handing it to the delegate's
     * clearDialogs.
     */
    private void restoreDelegateState(Bundle savedState) {
        logger.trace("");
        if (savedState == null) {
            return;
        }

        // restore dialog
        connectDelegate.clearDialogs(savedState);
    }

    /**
     * Shows the note for the current session with quit mode on; the activity finishes only when
     * the dialog reports quit through its dismiss listener.
     */
    private void showSessionNoteDialog() {
        if (getActivity() != null) {
            final FragmentManager fm = getActivity().getSupportFragmentManager();

            final NoteEntry noteEntry = SessionData.INSTANCE.getSession(sessionId);
            SessionNoteDialog sessionNoteDialog = new SessionNoteDialog.SessionNoteBuilder(noteEntry)
                    .setQuit(true).build();
            // The note controller is built from the app's Braravik provider, so the note dialog
            // talks to the same backend as the rest of the app.
            sessionNoteDialog.setSessionDelegate(new NoteController(
                    ((RemoteApp) getActivity().getApplication()).getBraravikProvider()));

            sessionNoteDialog.setDismissListener(quit -> {
                if (quit) {
                    Activity activity = getActivity();
                    if (activity != null) {
                        activity.finish();
                    }
                }
            });

            try {
                // showNow adds the dialog synchronously; if it throws, the failure is only logged
                // and the activity stays open.
                sessionNoteDialog.showNow(fm, "SessionNoteDialog");
            } catch (Exception ex) {
                logger.warn("showSessionNoteDialogThenQuit Exception:\n", ex);
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        logger.trace("");
        super.onCreate(savedInstanceState);

        AccountItem account = ((AppComponent) getActivity().getApplication()).getSettings();
        // With no signed-in account the user is sent to login with auto-login, and the fragment
        // returns before any field is set.
        if (account == null) {
            ((RemoteApp) getActivity().getApplicationContext()).startLoginActivity(LogoutMode.LOGOUT_AND_AUTO_LOGIN);
            getActivity().finish();
            return;
        }
        // The presenter wraps a view that reports back through connectDelegate, so connection
        // results end up in the delegate's dialog callbacks.
        connectView = new ConnectorPresenter(new SessionConnectView(connectDelegate));
        preferences = new UserPrefs(getActivity().getApplicationContext(), account);

        credentialViewModel = new ViewModelProvider(getActivity(), new CryptoServerViewModelFactory(getActivity()))
                .get(CryptoServerViewModel.class);

        serverViewModel = new ViewModelProvider(getActivity(), new ServerViewModelFactory(getActivity()))
                .get(ServerViewModel.class);

        // Must be computed before startConnect and the dialog handlers run, since every
        // stored-data query is keyed by it.
        serverKey = HostHashUtils.hashHostPort(
                preferences.isAccountFlag(),
                preferences.getAccountName(),
                preferences.getAccountKey()
        );

        try {
            // Invalid arguments end the activity instead of showing a connect screen with nothing
            // to connect.
            handleIntent(getArguments());
        } catch (IllegalArgumentException e) {
            logger.warn("SessionConnectFragment onCreate exception:\n", e);
            getActivity().finish();
            return;
        }

        // Saved state is applied only on recreation, after the arguments, so it overrides them.
        if (savedInstanceState != null) {
            restoreState(savedInstanceState);
            restoreDelegateState(savedInstanceState);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final RootBinding binding = RootBinding.inflateWithParent(inflater, container, false);

        // Activity scope keeps one connection view model across fragment and view recreation, so a
        // recreated view observes the attempt already in progress.
        connectViewModel = new ViewModelProvider(getActivity(), new ViewModelFactory(getContext()))
                .get(ConnectorViewModel.class);
        // Observing with the view lifecycle stops updates when the view is destroyed and
        // re-attaches on the next onCreateView.
        connectViewModel.get().observe(getViewLifecycleOwner(), resourceObserver);

        // Connects only on the first view creation and only when arguments were read; the app
        // intent holder is dispatched to the view model before the connection starts.
        if (autoConnectEnabled && serverBean != null && builderOption != null) {
            connectViewModel.dispatch(((RemoteApp) getActivity().getApplication()).getAppIntentHolder());
            startConnect(serverBean, builderOption);
        }

        // Cleared whether or not a connection started, so later view recreations only re-observe
        // the existing attempt.
        autoConnectEnabled = false;
        return binding.getRoot();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        logger.trace("");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            outState.putSerializable(ServerBean.class.getCanonicalName(), serverBean);
            outState.putSerializable(SessionConfig.class.getCanonicalName(), builderOption);
            outState.putBoolean("mAutoConnectModeEnable", autoConnectEnabled);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        logger.trace("");

        // The callback follows the view lifecycle, so it is removed with the view and added again
        // on recreation.
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                logger.trace("");
                dismissDialog("DIALOG_CONNECTION_PROGRESS_TAG");
                // Disabling the callback before re-dispatching passes the back press on to the
                // next handler or the default behaviour instead of back to this callback.
                setEnabled(false);
                requireActivity().getOnBackPressedDispatcher().onBackPressed();
            }
        });
    }

    @Override
    public void onFragmentResult(@NonNull String requestKey, @NonNull Bundle bundle) {
        logger.trace("requestKey:{}", requestKey);
        switch (requestKey) {
            // Terminal or informational dialogs: any answer closes progress and cancels the
            // attempt.
            case "DIALOG_CONNECTION_PROGRESS_TAG":
            case "DIALOG_FAILED_TAG":
            case "AAPDialog":
            case "INVALID_SESSION_CODE_DIALOG_TAG":
            case "NO_SS_PERMISSION_HINT_DIALOG_TAG":
                logger.trace("");
                connectDelegate.dismissProgressDialog();
                connectDelegate.onSnackbarDismissed();

                // An invalid session code also triggers a broadcast carrying the server of the
                // current attempt.
                if ("INVALID_SESSION_CODE_DIALOG_TAG".equals(requestKey)) {
                    RecentServerFragment.sendInvalidSosBroadcast(getContext(), connectViewModel.getServer());
                }
                break;

            // The password answer is used for this attempt at once, while the stored credential is
            // updated asynchronously after the lookup completes.
            case "InputPasswordDialog": {
                final InputPasswordDialog.PasswordResult result = InputPasswordDialog.PasswordResult.fromBundle(bundle);
                if (result != null) {
                    if (result.confirmed) {
                        logger.trace("");
                        ServerBean serverBean = connectViewModel.getServer();
                        if (serverBean == null) {
                            logger.error("CONNECTING_EVENT_PASSWORD_CONFIRM error ServerBean is null");
                            return;
                        }
                        // rememberPassword is three-state: null leaves stored data alone, true
                        // stores the password and false clears it.
                        if (result.rememberPassword != null) {
                            final String host;
                            if (serverBean.usesAlternateKey()) {
                                host = serverBean.getAlternateKey();
                            } else {
                                host = serverBean.getUuid();
                            }
                            final LiveData<Credential> liveData =
                                    credentialViewModel.getLiveByQuery(new BaseQuery(serverKey, host));

                            if (liveData != null) {
                                liveData.observeForever(new Observer<Credential>() {
                                    @Override
                                    public void onChanged(Credential credential) {
                                        liveData.removeObserver(this);
                                        // For an existing record the password is replaced, or set
                                        // to null when remembering is off; the one-shot observer
                                        // removes itself first, like the server lookup.
                                        if (credential != null) {
                                            credentialViewModel.write(
                                                    credential.setEncryptedPwd(result.rememberPassword
                                                            ? result.password : null));
                                        } else {
                                            // With no stored record, a new one is created only
                                            // when the user asked to remember the password.
                                            if (result.rememberPassword) {
                                                credentialViewModel.write(
                                                        new Credential(serverKey, host)
                                                                .setEncryptedPwd(result.password));
                                            }
                                        }
                                    }
                                });
                            }
                        }

                        // The typed password becomes the security code for this attempt before
                        // finish() resumes it.
                        serverBean.setSecurityCode(result.password);
                        connectViewModel.finish();
                    } else {
                        logger.trace("");
                        connectDelegate.dismissProgressDialog();
                        connectDelegate.onSnackbarDismissed();
                    }
                }
            }
            break;

            // The PSC dialog returns a password hash, which is set on the server before resuming;
            // declining cancels the attempt.
            case "InputPscDialog": {
                final InputPscDialog.InputPscResult result = InputPscDialog.InputPscResult.fromBundle(bundle);
                if (result != null) {
                    if (result.confirmed) {
                        logger.trace("");
                        ServerBean serverBean = connectViewModel.getServer();
                        if (serverBean == null) {
                            logger.error("CONNECTING_EVENT_PSC_CONFIRM handleConnectingEventMessage error ServerBean is null");
                            return;
                        }
                        serverBean.setPscPassword(result.passwordHash);
                        connectViewModel.finish();
                    } else {
                        logger.trace("");
                        connectDelegate.dismissProgressDialog();
                        connectDelegate.onSnackbarDismissed();
                    }
                }
            }
            break;

            // Answer to the dialog about sessions already running elsewhere; the attempt is closed
            // in either case.
            case "ALL_SESSION_TAG": {
                final FailedDialog.FailedResult failedResult = FailedDialog.FailedResult.fromBundle(bundle);
                if (failedResult != null) {

                    // A negative answer sends a LoggedRequestTask for the uuid carried in the
                    // result's requestKey; an empty uuid is only logged.
                    if (!failedResult.positive) {
                        BraravikProvider braravikProvider = ((RemoteApp) getActivity().getApplicationContext()).getBraravikProvider();
                        String srcPcUuid = failedResult.requestKey;
                        if (!TextUtils.isEmpty(srcPcUuid)) {
                            new LoggedRequestTask(braravikProvider.get(), srcPcUuid).startWithListener(new BraravikTaskListener());
                        } else {
                            logger.warn("Null src uuid for disconnect the concurrent sessions");
                        }
                    }

                    connectDelegate.dismissProgressDialog();
                    connectDelegate.onSnackbarDismissed();
                } else {
                    logger.warn("onFragmentResult, ALL_SESSION_TAG with invalid result");
                }
            }
            break;

            // Logs the user out without auto-login and ends the activity.
            case "FailedDialogWithLogoutTag": {
                ((RemoteApp) getActivity().getApplicationContext()).startLoginActivity(LogoutMode.LOGOUT_AND_NO_AUTO_LOGIN);
                getActivity().finish();
            }
            break;

            // The AD password applies to this attempt at once; after a successful connect
            // showSessionClosed moves it into the OSC password field.
            case "InputADPasswordDialog": {
                final InputADPasswordDialogFragment.Result result = InputADPasswordDialogFragment.Result.fromBundle(bundle);
                if (result != null) {
                    if (result.confirmed) {
                        ServerBean serverBean = connectViewModel.getServer();
                        if (serverBean == null) {
                            logger.error("CONNECTING_EVENT_PSC_CONFIRM handleConnectingEventMessage error ServerBean is null");
                            return;
                        }
                        final String host = serverBean.usesAlternateKey()
                                ? serverBean.getAlternateKey()
                                : serverBean.getUuid();
                        final LiveData<Credential> liveData =
                                credentialViewModel.getLiveByQuery(new BaseQuery(serverKey, host));

                        if (liveData != null) {
                            liveData.observeForever(new Observer<Credential>() {
                                @Override
                                public void onChanged(Credential credential) {
                                    liveData.removeObserver(this);
                                    // If the OSC dialog already staged a credential in this
                                    // attempt, only its OS password is updated.
                                    if (pendingCredential != null) {
                                        pendingCredential.setOsPwd(result.password);
                                    } else {
                                        // Otherwise a credential is staged only when a stored
                                        // record with a non-empty OS account exists, taking the
                                        // typed user and password and keeping the stored domain.
                                        if (credential != null && !StringUtils.isEmpty(credential.getOsAcct())) {
                                            pendingCredential = credential
                                                    .setOsAcct(result.userName)
                                                    .setOsPwd(result.password)
                                                    .setOsDomain(credential.getOsDomain());
                                        }
                                    }
                                }
                            });
                        }

                        serverBean.setAdPassword(result.password);
                        connectViewModel.finish();
                    } else {
                        logger.trace("");
                        connectDelegate.dismissProgressDialog();
                        connectDelegate.onSnackbarDismissed();
                    }
                }
            }
            break;

            // Allowing proxy authorization dispatches the app intent holder again before resuming;
            // denial closes progress and cancels directly instead of going through
            // onSnackbarDismissed.
            case "SessionProxyAuthorizationDialogFragment": {
                final SessionProxyAuthDialogFragment.AuthorizationResult result = SessionProxyAuthDialogFragment.AuthorizationResult.fromBundle(bundle);
                if (result != null) {
                    if (result.allowed) {

                        connectViewModel.dispatch(((RemoteApp) getActivity().getApplication()).getAppIntentHolder());
                        connectViewModel.finish();
                    } else {
                        connectDelegate.dismissProgressDialog();
                        connectViewModel.cancel();
                    }
                }
            }
            break;

            // Only a saved answer resumes; otherwise the attempt is abandoned like other declined
            // dialogs.
            case "InputOscDialog": {
                final InputOscDialogFragment.ResultArgs result = InputOscDialogFragment.ResultArgs.fromBundle(bundle);
                if (result != null) {
                    if (result.save) {
                        logger.trace("");
                        ServerBean serverBean = connectViewModel.getServer();
                        if (serverBean == null) {
                            logger.error("CONNECTING_EVENT_OSC_CONFIRM handleConnectingEventMessage error mServerListItem is null");
                            return;
                        }

                        // Drops any credential staged earlier in this attempt, so only this
                        // dialog's answer, or the AD dialog's change to it, can be written on
                        // success.
                        pendingCredential = null;
                        // sshEnabled works like rememberPassword: null leaves stored data alone,
                        // true stages a credential for writing on success and false clears the
                        // stored OS fields right away.
                        if (result.sshEnabled != null) {
                            final String host = serverBean.usesAlternateKey()
                                    ? serverBean.getAlternateKey()
                                    : serverBean.getUuid();

                            final LiveData<Credential> liveData =
                                    credentialViewModel.getLiveByQuery(new BaseQuery(serverKey, host));
                            if (liveData != null) {
                                liveData.observeForever(new Observer<Credential>() {
                                    @Override
                                    public void onChanged(Credential credential) {
                                        liveData.removeObserver(this);
                                        // With saving on, the typed user, password and key are
                                        // staged on a new record or on the stored one; they reach
                                        // storage only through showSessionClosed.
                                        if (result.sshEnabled) {
                                            if (credential == null) {
                                                pendingCredential =
                                                        new Credential(serverKey, host)
                                                                .setOsAcct(result.user)
                                                                .setOsPwd(result.password)
                                                                .setOsDomain(result.key);
                                            } else {
                                                pendingCredential = credential
                                                        .setOsAcct(result.user)
                                                        .setOsPwd(result.password)
                                                        .setOsDomain(result.key);
                                            }
                                        } else {
                                            // With saving off, the stored OS account, password and
                                            // domain are cleared immediately, without waiting for
                                            // the connection to succeed.
                                            if (credential != null) {
                                                credentialViewModel.write(credential
                                                        .setOsAcct(null).setOsPwd(null).setOsDomain(null));
                                            }
                                        }
                                    }
                                });
                            }
                        }

                        serverBean.setOscUser(result.user);
                        serverBean.setOscPassword(result.password);
                        serverBean.setOsDomain(result.key);

                        // New OSC details replace earlier secrets: the PSC and AD passwords are
                        // cleared so the resumed attempt uses only what was typed here.
                        serverBean.setPscPassword(null);

                        serverBean.setOscHost(result.host);
                        serverBean.setAdPassword(null);
                        connectViewModel.finish();
                    } else {
                        logger.trace("");
                        connectDelegate.dismissProgressDialog();
                        connectDelegate.onSnackbarDismissed();
                    }
                }
            }
            break;

            // Confirming edits the current options of the view model before resuming; declining
            // cancels.
            case "AS_ADMIN_DIALOG_TAG": {
                final AsAdminDialog.AsAdminResult result = AsAdminDialog.AsAdminResult.fromBundle(bundle);
                if (result != null) {
                    if (result.positive) {
                        logger.trace("");
                        SessionConfig sessionConfig = connectViewModel.getOptions();
                        if (sessionConfig != null) {
                            // Type 1 enables both input and printing, type 2 enables input only,
                            // and other values leave both flags unchanged.
                            if (result.type == 1) {
                                sessionConfig.setInputEnabled(true);
                                sessionConfig.setPrintEnabled(true);
                            } else if (result.type == 2) {
                                sessionConfig.setInputEnabled(true);
                                sessionConfig.setPrintEnabled(false);
                            }
                            // The chosen type is stored as the bitrate in every case, including
                            // types other than 1 and 2.
                            sessionConfig.setBitrate(result.type);
                        }
                        connectViewModel.finish();
                    } else {
                        logger.trace("");
                        connectDelegate.dismissProgressDialog();
                        connectDelegate.onSnackbarDismissed();
                    }
                }
            }
            break;

            // The attempt is closed before the result is checked, so even a malformed result ends
            // it.
            case "NO_AR_PERMISSION_HINT_DIALOG_TAG": {
                final FailedDialog.FailedResult result = FailedDialog.FailedResult.fromBundle(bundle);
                logger.trace("");
                connectDelegate.dismissProgressDialog();
                connectDelegate.onSnackbarDismissed();

                if (result != null) {
                    if (result.positive) {
                        final Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse(getActivity().getString(AppResources.StringIds.no_ar_permission_url)));
                        // NO_HISTORY keeps the opened page out of the back stack once the user
                        // leaves it.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        try {
                            getActivity().startActivity(intent);
                        } catch (final ActivityNotFoundException e) {
                            logger.error("Make sure there is at least one Browser app which handles the intent you are calling:\n", e);
                        } catch (final Exception e) {
                            logger.error("Make sure there is at least one Browser app which handles the intent you are calling:\n", e);
                        }
                    }
                } else {
                    logger.warn("onFragmentResult, NoARPermissionHintDialogTag with invalid result");
                }
            }
            break;
        }
    }
}
