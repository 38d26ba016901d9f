/*
 * Runs a file-transfer session against one server. The intent extras supply a ServerBean and a
 * SessionConfig, onStart binds the client service and asks the connector view model to connect,
 * and the connection callback records the session id, starts the session and shows the remote-file
 * fragment. Service events for file sessions of the same server start or stop relaying that
 * session's file map into FileTransferViewModel, whose LiveData drive the tab badge, the toolbar
 * title and the pause and cancel flags. Remote files, transfer history and settings share one
 * container and are swapped by hiding and showing. Callbacks share sessionId, session and
 * inSession, and a handler schedules the time-limit tips.
 */
package com.galsario.remote;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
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

import com.google.android.material.tabs.TabLayout;
import com.galsario.file.FileHistoryFragment;
import com.galsario.file.RemoteFileFragment;
import com.galsario.file.SelectionState;
import com.galsario.file.datalist.FileTransferViewModel;
import com.galsario.braravik.task.LoggedRequestTask;
import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.SessionConfig;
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
import com.galsario.remote.preference.AppPreferences;
import com.galsario.remote.preference.UserPrefs;
import com.galsario.remote.player.SessionEventHandler;
import com.galsario.remote.service.ClientServiceApi;
import com.galsario.remote.service.ClientServiceProxy;
import com.galsario.remote.service.EmptyClientServiceStub;
import com.galsario.remote.service.PolicyManager;
import com.galsario.remote.session.BitSetHelper;
import com.galsario.remote.session.SessionBase;
import com.galsario.remote.session.SessionSingleActivity;
import com.galsario.remote.session.builder.ConditionalText;
import com.galsario.remote.session.builder.FileTransferSession;
import com.galsario.remote.session.builder.Session;
import com.galsario.remote.session.builder.SessionTimeLimit;
import com.galsario.remote.session.connector.mvvm.delegate.DialogDelegate;
import com.galsario.remote.session.connector.mvvm.model.ConnectResource;
import com.galsario.remote.session.connector.mvvm.model.ConnectResult;
import com.galsario.remote.session.connector.mvvm.view.ConnectorPresenter;
import com.galsario.remote.session.connector.mvvm.view.SessionConnectView;
import com.galsario.remote.session.connector.mvvm.viewmodel.ConnectorViewModel;
import com.galsario.remote.session.filemanger.fileutils.FileTransferRecord;
import com.galsario.remote.session.filemanger.mvvm.model.FileResult;
import com.galsario.remote.utils.HostHashUtils;
import com.galsario.remote.utils.StringUtils;
import common.CommonResources;
import resources.DesignResourceIds;
import app.ui.binding.MainBinding;
import app.session.IntegerBox;
import app.proxy.ViewModelFactory;
import session.connector.progress.ConnectionProgressDelegate;

import java.util.BitSet;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Dialog results passed to this FragmentResultListener are handled in onFragmentResult, which
 * picks the branch by request key.
 */
public class FileTransfer2Activity extends BaseActivity implements ServiceMarker, FragmentResultListener {

    private static final Logger logger = LoggerFactory.getLogger("ST-FileTransfer");

    /**
     * Fragment tag of the quit dialog; showQuitDialog looks it up so a repeated back press does
     * not stack a second copy.
     */
    public static final String SESSION_QUIT_TAG = "SessionQuitTag";
    private ServerBean serverBean;
    private SessionConfig sessionOption;
    private Session session;
    /**
     * Id of the open session. It stays 0 until showSessionClosed stores it or it is restored from
     * saved state. It filters selection events and addresses every pause, stop and cleanup request
     * sent through serviceListener.
     */
    private long sessionId;
    private TabLayout.Tab remoteTab;
    private TabLayout.Tab transferTab;
    private MainBinding binding;
    /**
     * Fragment most recently shown by switchFragment; back handling and the home button read it so
     * that a fragment with an active selection is left alone.
     */
    private Fragment currentFragment;
    private FileTransferViewModel fileListViewModel;
    private ConnectorViewModel connectorViewModel;
    private ConnectorPresenter connectorView;
    private CryptoServerViewModel credentialViewModel;
    private ServerViewModel serverViewModel;
    /**
     * Credential staged by the InputOscDialog result while SSH is enabled. showSessionClosed
     * writes it once and then clears it, so it reaches storage only when that callback runs.
     */
    private Credential pendingCredential;
    /**
     * Hash of the account flag, name and key. It is the first key of every BaseQuery, so stored
     * servers and credentials are looked up per account.
     */
    private String uuid;

    /**
     * Set true by showSessionClosed. While it holds, back and exit open the quit dialog instead of
     * cancelling, and connectSession returns without connecting.
     */
    private boolean inSession = false;

    /**
     * Registered enabled in onCreate, so it takes every back press in place of the default finish.
     */
    private final OnBackPressedCallback backCallback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            logger.trace("");
            // The current fragment gets the first chance to consume back, for example to leave
            // selection mode or go up a folder. Otherwise an active session asks for confirmation,
            // and a pending connection is cancelled.
            if (currentFragment instanceof SelectionState && ((SelectionState) currentFragment).isSelected()) {
                logger.warn("ActivityBack press action handled by fragment");
            } else {
                if (inSession) {
                    showQuitDialog();
                } else if (connectorViewModel != null) {
                    // Unlike handleExit, this only cancels the pending connection and does not
                    // call finish itself.
                    connectorViewModel.cancel();
                }
            }
        }
    };

    /**
     * Bound in onStart and unbound in onStop. Besides the binding hooks, it carries the doSession
     * requests to the service.
     */
    private final ServiceStateListener serviceListener = new ServiceStateListener();
    private final SessionEventListener sessionListener = new SessionEventListener();
    /**
     * Registers sessionListener when the service is bound and removes it on both unbinding and
     * unbound. Each removal is null-guarded, so events stop once the activity is stopped.
     */
    private class ServiceStateListener extends ClientServiceProxy {
        @Override
        public void onBound(ClientServiceApi service) {
            logger.trace("");
            service.registerSessionListener(sessionListener);
        }

        @Override
        public void onUnbinding(ClientServiceApi service) {
            logger.trace("");
            if (null != service) service.unregisterSessionListener(sessionListener);
        }

        @Override
        public void onUnbound(ClientServiceApi service) {
            logger.trace("");
            if (null != service) service.unregisterSessionListener(sessionListener);
        }
    }

    /**
     * Receives status and selection events for sessions reported by the service. Each handler
     * first drops events that do not belong to this activity.
     */
    private class SessionEventListener extends EmptyClientServiceStub {

        @Override
        public void onSessionEventChanged(
                final long sessionId,
                final Session.SessionStatus sessionStatus,
                final Session session) {

            logger.trace("sessionId:{}, sessionStatus:{}", sessionId, sessionStatus);
            // A null session means it has been removed. The activity finishes only if the id is
            // its own, and the event is dropped either way.
            if (session == null) {
                if (FileTransfer2Activity.this.sessionId == sessionId) {
                    FileTransfer2Activity.this.finish();
                }
                logger.warn("onSessionUpdate session had removed, sessionId:{}", sessionId);
                return;
            }
            // Status events are matched by session type and server uuid, not by sessionId, so a
            // file session for the same server is taken up even before sessionId is set. Any
            // non-file session for the same server is skipped.
            boolean isFileTransfer = session instanceof FileTransferSession;
            boolean isSameUuid = serverBean.getUuid().equals(session.server.getUuid());
            if (!isFileTransfer || (isFileTransfer && isSameUuid == false)) {
                logger.warn("onSessionUpdate isFileTransfer:{}, isSameUuid:{} SKIP unsupport different session or different session type:{}", isFileTransfer, isSameUuid, session.sessionType);
                return;
            }

            switch (sessionStatus) {
                case STATUS_SESSION_START:
                case STATUS_SESSION_RESUME: {
                    // observeSession stores the session in the field first, so the options read on
                    // the next line come from this event's session.
                    FileTransfer2Activity.this.observeSession(session);
                    BitSet bitSet = FileTransfer2Activity.this.session.sessionOptions.selection;
                    // Flag 16 drives canPause (uploads) and flag 17 canCancel (downloads). A flag
                    // missing from the BitSet counts as enabled.
                    fileListViewModel.canPause.postValue(BitSetHelper.getOrDefault(bitSet, 16, true));
                    fileListViewModel.canCancel.postValue(BitSetHelper.getOrDefault(bitSet, 17, true));
                    break;
                }
                case STATUS_SESSION_PAUSED:
                case STATUS_SESSION_STOP:
                    // Both paused and stopped detach the file observer, but only a stop closes the
                    // activity. A disconnect reason of 6 also shows the stopped toast before
                    // finishing.
                    FileTransfer2Activity.this.unobserveSession(session);
                    if (Session.SessionStatus.STATUS_SESSION_STOP == sessionStatus) {
                        if (session.getDisconnectReason().reason == 6) {
                            String text = getString(AppResources.StringIds.msg_session_stopped);
                            showToast(text);
                        }
                        FileTransfer2Activity.this.finish();
                    }
                    break;
            }
        }

        /**
         * Unlike status events, selection events must carry this activity's sessionId. key and
         * value are parallel arrays, and only keys 16 and 17 are applied. For example, key {16, 3}
         * with value {false, true} sets canPause to false and ignores 3. postValue hands each
         * value to the main thread whichever thread calls this.
         */
        @Override
        public void onSelectionChanged(long sessionId, int[] key, boolean[] value) {
            logger.trace("ASP changed, sessionId:{} ,type:{} -> {}", sessionId, key, value);
            if (sessionId != FileTransfer2Activity.this.sessionId) {
                logger.trace("mSessionId:{} ", FileTransfer2Activity.this.sessionId);
                return;
            }
            for (int i = 0; i < key.length; i++) {
                switch (key[i]) {
                    case 16:
                        fileListViewModel.canPause.postValue(value[i]);
                        break;
                    case 17:
                        fileListViewModel.canCancel.postValue(value[i]);
                        break;
                }
            }
        }
    }

    /**
     * Positive button of the quit dialog. It only asks the service to stop the session; finishing
     * is left to the STOP status handled in SessionEventListener.
     */
    private final DialogInterface.OnClickListener quitClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            serviceListener.doSessionStop(sessionId);
        }
    };

    /**
     * There are three paths. With no signed-in account the user is sent to login and the activity
     * finishes. Missing extras also finish it. Otherwise view models, tabs and observers are set
     * up. The first two paths rely on the else chain, not on a return, to skip setup.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        logger.trace("");
        super.onCreate(savedInstanceState);
        binding = MainBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        AccountItem accountItem = ((AppComponent) getApplication()).getSettings();
        if (accountItem == null) {
            ((RemoteApp) getApplicationContext()).startLoginActivity(LogoutMode.LOGOUT_AND_AUTO_LOGIN);
            finish();
        } else if (getIntent() == null || getIntent().getExtras() == null) {
            logger.warn("start FileTransfer2Activity with empty argument");
            finish();
        } else {
            ActivityArgs args = ActivityArgs.fromBundle(getIntent().getExtras());
            this.serverBean = args.serverBean;
            this.sessionOption = args.sessionOption;
            UserPrefs mUserPreferences = new UserPrefs(getApplicationContext(), accountItem);
            // connectorView passes connector results to sessionCallback through
            // SessionConnectView, so it must exist before connector results are observed below.
            connectorView = new ConnectorPresenter(new SessionConnectView(sessionCallback));

            credentialViewModel = new ViewModelProvider(this, new CryptoServerViewModelFactory(this))
                    .get(CryptoServerViewModel.class);
            serverViewModel = new ViewModelProvider(this, new ServerViewModelFactory(this))
                    .get(ServerViewModel.class);
            uuid = HostHashUtils.hashHostPort(mUserPreferences.isAccountFlag(), mUserPreferences.getAccountName(),
                    mUserPreferences.getAccountKey());
            connectorViewModel = new ViewModelProvider(this, new ViewModelFactory(getApplicationContext()))
                    .get(ConnectorViewModel.class);
            connectorViewModel.dispatch(((RemoteApp) getApplication()).getAppIntentHolder());
            fileListViewModel = new ViewModelProvider(this)
                    .get(FileTransferViewModel.class);
            // setValue makes the server available at once to any later observer of currentServer.
            fileListViewModel.currentServer.setValue(serverBean);
            // readArguments parses the extras again and throws IllegalArgumentException when they
            // are unusable. The activity then finishes before menus, back handling or tabs are
            // installed.
            try {
                readArguments(getIntent());
            } catch (IllegalArgumentException e) {
                logger.warn("FileTransfer2Activity onCreate exception:\n", e);
                finish();
                return;
            }

            addMenuProvider(menuProvider);
            getOnBackPressedDispatcher().addCallback(this, backCallback);
            setupTabs();

            // launch sets the multiple-task flag when reconnect credentials exist. Only those
            // instances register their task with the notifier, and onDestroy removes it under the
            // same test.
            if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_MULTIPLE_TASK) == Intent.FLAG_ACTIVITY_MULTIPLE_TASK) {
                ((RemoteApp) getApplication()).getTaskNotifier().addTask(getTaskId(), serverBean.getUuid(), ConditionalText.fromServerBean(serverBean)
                        .get(), sessionOption.quality, sessionOption.locale);
            }

            if (connectorViewModel.getBuilder() == null && sessionId != 0L) {
                Toast.makeText(this, getString(AppResources.StringIds.msg_session_ended), Toast.LENGTH_LONG).show();
                finish();
            } else {
                // The observer is bound to this lifecycle, so connector results reach
                // connectorView only while the activity is at least started.
                connectorViewModel.get().observe(
                        this,
                        connectorStateObserver);
                // refreshing true hides the tabs for the settings page. false restores them and
                // re-shows the fragment of the selected tab: position 0 gives 2 (REMOTE_FILE) and
                // any other position gives 3 (FILE_HISTORY). A null value is ignored.
                fileListViewModel.refreshing.observe(
                        this,
                        (Boolean shouldShowFullScreen) -> {
                            if (shouldShowFullScreen == null) {
                                return;
                            }
                            if (shouldShowFullScreen) {
                                binding.tabLayout.setVisibility(View.GONE);
                                setToolbarTitle(getString(CommonResources.CommonStrings.settings));
                            } else {
                                binding.tabLayout.setVisibility(View.VISIBLE);
                                setToolbarTitle("");
                                if (binding.tabLayout.getSelectedTabPosition() == 0) {
                                    switchFragment(2);
                                } else {
                                    switchFragment(3);
                                }
                            }
                        }
                );
                // Boolean.TRUE.equals treats null as not paused. While paused, the tabs are
                // hidden, the navigation icon becomes close and the title shows the task count.
                fileListViewModel.paused.observe(
                        this,
                        (Boolean paused) -> {
                            if (Boolean.TRUE.equals(paused)) {
                                binding.tabLayout.setVisibility(View.GONE);
                                binding.toolbar.setNavigationIcon(DesignResourceIds.DrawableRes.ic_close);
                                setToolbarTitle(getString(DesignResourceIds.StringRes.title_selected, fileListViewModel.getTaskCount()));
                            } else {
                                binding.tabLayout.setVisibility(View.VISIBLE);
                                binding.toolbar.setNavigationIcon(DesignResourceIds.DrawableRes.ic_back);
                                setToolbarTitle("");
                            }
                        }
                );
                // The emitted value is not used. While paused, the title is rebuilt from
                // getTaskCount, so it follows count changes.
                fileListViewModel.taskCount.observe(
                        this,
                        (@Nullable Integer errorStringId) -> {
                            if (Boolean.TRUE.equals(fileListViewModel.paused.getValue())) {
                                setToolbarTitle(getString(DesignResourceIds.StringRes.title_selected, fileListViewModel.getTaskCount()));
                            }
                        }
                );
                // Each new task map recounts unfinished transfers for the badge on the transfers
                // tab.
                fileListViewModel.tasks.observe(
                    this,
                    (Map<String, FileResult<FileTransferRecord>> fileList) -> {
                        updateTransferCount(fileList);
                    }
                );
            }
        }
    }

    @Override
    protected boolean isUpdateCheckEnabled() {
        return false;
    }

    /**
     * fileStatusObserver was added with observeForever, which is not tied to this lifecycle, so it
     * is removed here directly. Otherwise the session's LiveData would keep the destroyed activity
     * reachable.
     */
    @Override
    protected void onDestroy() {
        logger.trace("");
        super.onDestroy();
        if (session instanceof FileTransferSession) {
            ((FileTransferSession) session).getFileViewModel().get().removeObserver(fileStatusObserver);
        }
        // Mirrors the task registration in onCreate, using the same flag test.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_MULTIPLE_TASK) == Intent.FLAG_ACTIVITY_MULTIPLE_TASK) {
            ((RemoteApp) getApplication()).getTaskNotifier().removeTask(getTaskId());
        }
    }

    /**
     * Every onPause asks the service to pause the session, and this happens before the base class
     * runs.
     */
    @Override
    protected void onPause() {
        logger.trace("");
        serviceListener.doSessionPause(sessionId);
        super.onPause();
    }

    /**
     * This runs after onStart, so connectSession has already used the serverBean from the extras.
     * sessionId is read only when the ServerBean key is present, matching the keys written by
     * onSaveInstanceState.
     */
    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        logger.trace("");
        if (savedInstanceState.containsKey(ServerBean.class.getCanonicalName())) {
            serverBean = (ServerBean) savedInstanceState.getSerializable(ServerBean.class.getCanonicalName());
            sessionId = savedInstanceState.getLong("mSessionId");
        }
        if (savedInstanceState.containsKey(SessionConfig.class.getCanonicalName())) {
            sessionOption = (SessionConfig) savedInstanceState.getSerializable(SessionConfig.class.getCanonicalName());
        }
        sessionCallback.clearDialogs(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (connectorViewModel.getBuilder() != null) {
            connectorViewModel.getBuilder().resume();
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        logger.trace("");
        // These keys must match onRestoreInstanceState, including the literal mSessionId.
        outState.putSerializable(ServerBean.class.getCanonicalName(), serverBean);
        outState.putLong("mSessionId", sessionId);
        outState.putSerializable(SessionConfig.class.getCanonicalName(), sessionOption);
    }

    /**
     * Binding is requested and the cloud start sent before connectSession runs. EventBus
     * registration here pairs with the unregister in onStop, because EventBus refuses a second
     * registration of the same subscriber.
     */
    @Override
    protected void onStart() {
        logger.trace("");
        super.onStart();
        serviceListener.bind(this);
        serviceListener.doCloudStart();
        connectSession();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        logger.trace("");
        super.onStop();
        // unbind failures are caught so that the handler cleanup and the EventBus unregister below
        // still run.
        try {
            serviceListener.unbind(this);
        } catch (IllegalArgumentException e) {
            logger.warn("Exception:\n", e);
        }
        // Drops every pending message and runnable, including a queued 701 tip and any queued
        // observeSession or unobserveSession posts.
        handler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
    }

    /**
     * Any IntegerBox event selects the transfers tab, whatever its value. onTabSelected then shows
     * FILE_HISTORY; if that tab is already selected, the event reaches the empty onTabReselected
     * instead.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTransferFileEvent(IntegerBox evt) {
       binding.tabLayout.selectTab(transferTab);
    }


    /**
     * Hides every fragment in the tag list, then shows the requested one, or adds a new one on
     * first use, so each fragment keeps its state between switches. commitAllowingStateLoss lets
     * observers call this after state is saved, and executePendingTransactions applies the change
     * at once. Example: the first switch to FILE_HISTORY hides MAIN_FRAGMENT_REMOTE_FILE, adds a
     * FileHistoryFragment tagged MainFragmentFileHistory and sets progress to 3.
     */
    @UiThread
    private Fragment switchFragment(int fragmentType) {
        logger.trace("+, type:{}", fragmentType);
        String tag = null;
        switch (fragmentType) {
            case FragmentType.SETTING:
                tag = "SETTING";
                // Showing settings sets refreshing, whose observer hides the tab bar and sets
                // the settings title.
                fileListViewModel.refreshing.postValue(true);
                break;
            case FragmentType.FILE_HISTORY:
                tag = "MainFragmentFileHistory";
                break;
            case FragmentType.REMOTE_FILE:
                tag = "MAIN_FRAGMENT_REMOTE_FILE";
                break;
        }
        // Unknown types return null before any transaction begins, leaving the visible fragment
        // and currentFragment unchanged.
        if (tag == null) {
            logger.warn("-, Unknown frag type:{}", fragmentType);
            return null;
        }
        final FragmentManager fm = getSupportFragmentManager();
        final FragmentTransaction ft = fm.beginTransaction();
        // This list must hold every tag from the switch above; a tag left out would stay visible
        // under the next fragment.
        String[] list = new String[]{"MAIN_FRAGMENT_REMOTE_FILE", "MainFragmentFileHistory", "SETTING"};
        for (String s : list) {
            Fragment f = fm.findFragmentByTag(s);
            if (f != null) {
                ft.hide(f);
            }
        }
        Fragment fragment = fm.findFragmentByTag(tag);
        if (fragment == null) {
            switch (fragmentType) {
                case FragmentType.FILE_HISTORY:
                    fragment = new FileHistoryFragment();
                    break;
                case FragmentType.REMOTE_FILE:
                    fragment = new RemoteFileFragment();
                    break;
                case FragmentType.SETTING:
                    fragment = new com.galsario.file.preference.FileSettingsFragment();
                    break;
            }
            ft.add(AppResources.Id.fragment_container, fragment, tag);
        } else {
            logger.trace("fragment:{} already in stack", tag);
            ft.show(fragment);
        }
        ft.commitAllowingStateLoss();
        fm.executePendingTransactions();
        // progress carries the type of the fragment now shown to observers of the view model.
        fileListViewModel.progress.setValue(Integer.valueOf(fragmentType));
        currentFragment = fragment;
        logger.trace("-");
        return fragment;
    }

    /**
     * TabLayout selects the first tab when it is added, and the listener is attached only
     * afterwards, so no fragment is shown here. The first fragment appears from showSessionClosed
     * or from the refreshing observer.
     */
    private void setupTabs() {
        setSupportActionBar(binding.toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(false);
        }
        remoteTab = binding.tabLayout.newTab();
        remoteTab.setText(DesignResourceIds.StringRes.tab_remote_files);
        binding.tabLayout.addTab(remoteTab);

        transferTab = binding.tabLayout.newTab();
        transferTab.setText(DesignResourceIds.StringRes.tab_transfers);
        binding.tabLayout.addTab(transferTab);

        // tab selection handling
        binding.tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Any tab other than remoteTab shows the transfer history.
                if (tab == remoteTab)
                    switchFragment(FragmentType.REMOTE_FILE);
                else
                    switchFragment(FragmentType.FILE_HISTORY);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    /**
     * onCreateMenu adds no items, so the callbacks below only adjust items that are already in the
     * menu.
     */
    private final MenuProvider menuProvider = new MenuProvider() {
        @Override
        public void onMenuClosed(@NonNull Menu menu) {

        }

        @Override
        public void onPrepareMenu(@NonNull Menu menu) {
            // The remote item is shown only when the server supports remote sessions; the chat and
            // session items are always hidden.
            MenuItem oscItem = menu.findItem(DesignResourceIds.IdRes.menu_remote);
            if (oscItem != null) {
                oscItem.setVisible(serverBean.isRemoteSessionSupported());
            }
            MenuItem mouseItem = menu.findItem(DesignResourceIds.IdRes.menu_chat);
            if (mouseItem != null) {
                mouseItem.setVisible(false);
            }
            MenuItem monitorItem = menu.findItem(DesignResourceIds.IdRes.menu_session);
            if (monitorItem != null) {
                monitorItem.setVisible(false);
            }
        }

        @Override
        public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
            int id = menuItem.getItemId();
            // Home does nothing while the current fragment holds a selection, but it still reports
            // the event as consumed. Otherwise it goes through handleExit like the exit item.
            if (id == android.R.id.home) {
                if (currentFragment != null) {
                    if (currentFragment instanceof SelectionState && ((SelectionState) currentFragment).isSelected()) {
                        return true;
                    }
                }
                handleExit();
                return true;
            } else if (id == DesignResourceIds.IdRes.menu_leave) {
                // Leaving ends the session at the computer and drops it, with no quit dialog.
                serviceListener.doSessionCleanup(sessionId);
                finish();
                return true;
            } else if (id == DesignResourceIds.IdRes.menu_remote) {
                // Switching to another kind of session cleans up this one, builds a new config of
                // type 0, 2 or 4 from the current preferences, launches the matching screen and
                // finishes this activity.
                serviceListener.doSessionCleanup(sessionId);
                SessionConfig opt = buildSessionOption(0, sessionOption);
                SessionSingleActivity.launchSession(FileTransfer2Activity.this, serverBean, opt);
                finish();
                return true;
            } else if (id == DesignResourceIds.IdRes.menu_chat) {
                serviceListener.doSessionCleanup(sessionId);
                SessionConfig opt = buildSessionOption(2, sessionOption);
                ChatActivity.start(FileTransfer2Activity.this, serverBean, opt);
                finish();
                return true;
            } else if (id == DesignResourceIds.IdRes.menu_session) {
                serviceListener.doSessionCleanup(sessionId);
                SessionConfig opt = buildSessionOption(4, sessionOption);
                SessionActivity.startSession(FileTransfer2Activity.this, serverBean, opt);
                finish();
                return true;
            } else if (id == DesignResourceIds.IdRes.menu_exit) {
                handleExit();
                return true;
            } else if (id == DesignResourceIds.IdRes.menu_settings) {
                switchFragment(FragmentType.SETTING);
                return true;
            }
            return false;
        }

        @Override
        public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
        }
    };

    /**
     * Counts entries whose status is neither CANCEL nor SUCCESS, so every other status counts.
     * Example: one SUCCESS, one CANCEL and one entry with any other status give 1 and a visible
     * badge reading 1. A count of 0 hides the badge.
     */
    private void updateTransferCount(Map<String, FileResult<FileTransferRecord>> fileList) {
        int count = 0;
        for (FileResult<FileTransferRecord> resource : fileList.values()) {
            if (resource.status != FileResult.ResourceStatus.CANCEL
                    && resource.status != FileResult.ResourceStatus.SUCCESS)
                count++;
        }
        boolean visible = count > 0;
        transferTab.getOrCreateBadge().setNumber(count);
        transferTab.getOrCreateBadge().setVisible(visible);
    }

    private void setToolbarTitle(@NonNull String title) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }

    /**
     * Passed into SessionConnectView in onCreate, so connector results arrive here. Each override
     * below adds activity behaviour to the progress delegate.
     */
    private final DialogDelegate sessionCallback = new ConnectionProgressDelegate(() -> this, this, this) {
        // Order matters here. The staged credential is saved first. Then sessionId is stored, so
        // the start and resume calls, and any later pause or stop, target this session. Message
        // 700, sent after 50 ms, runs scheduleSessionTimeout for the time-limit tips. Finally,
        // inSession turns back and exit into the quit dialog, and the remote file list is shown.
        @Override
        public void showSessionClosed(long sessionId) {
            logger.trace("sessionId:{}", sessionId);
            if (null != pendingCredential) {
                credentialViewModel.write(pendingCredential);
                pendingCredential = null;
            }

            FileTransfer2Activity.this.sessionId = sessionId;

            if (connectorViewModel.getBuilder() != null) {
                serviceListener.doSessionStart(sessionId);
                serviceListener.doSessionResume(sessionId);
                handler.sendEmptyMessageDelayed(700, 50);
            }
            inSession = true;
            binding.rlContent.setVisibility(View.VISIBLE);
            switchFragment(FragmentType.REMOTE_FILE);
        }

        // Dismissing the snackbar cancels the connection. onFragmentResult also calls this
        // directly to cancel after a dialog closes.
        @Override
        public void onSnackbarDismissed() {
            logger.trace("");
            connectorViewModel.cancel();
        }

        // Every full dialog dismissal also closes the activity, after the base class has cleared
        // the dialogs.
        @Override
        public void dismissAllDialogs() {
            logger.trace("");
            super.dismissAllDialogs();
            finish();
        }
    };

    /**
     * Each request key matches a dialog tag. Most branches end by dismissing progress and
     * cancelling through onSnackbarDismissed. The proxy and credential dialogs can instead
     * continue the connection with connectorViewModel.finish. A null parsed result is ignored.
     */
    @Override
    public void onFragmentResult(@NonNull String requestKey, @NonNull Bundle result) {
        logger.trace("requestKey:{}", requestKey);
        switch (requestKey) {
            case "DIALOG_CONNECTION_PROGRESS_TAG":
            case "DIALOG_FAILED_TAG": {
                logger.trace("");
                sessionCallback.dismissProgressDialog();
                sessionCallback.onSnackbarDismissed();
                break;
            }
            case "FailedDialogWithLogoutTag": {
                ((RemoteApp) getApplicationContext()).startLoginActivity(LogoutMode.LOGOUT_AND_NO_AUTO_LOGIN);
                finish();
                break;
            }
            case "SessionProxyAuthorizationDialogFragment": {
                // Allowed re-dispatches the app intent holder before finishing the connection;
                // refused cancels it.
                SessionProxyAuthDialogFragment.AuthorizationResult opts = SessionProxyAuthDialogFragment.AuthorizationResult.fromBundle(result);
                if (opts != null) {
                    if (opts.allowed) {
                        connectorViewModel.dispatch(((RemoteApp) getApplication()).getAppIntentHolder());
                        connectorViewModel.finish();
                    } else {
                        connectorViewModel.cancel();
                    }
                }
                break;
            }
            case "InputOscDialog": {
                // Saving applies the typed user, password and key to the connector's server,
                // clears its hash and finishes the connection. Not saving behaves like a cancel.
                InputOscDialogFragment.ResultArgs opts = InputOscDialogFragment.ResultArgs.fromBundle(result);
                if (opts != null) {
                    if (opts.save) {
                        logger.trace("");
                        ServerBean mServerListItem = connectorViewModel.getServer();
                        if (mServerListItem == null) {
                            logger.error("CONNECTING_EVENT_OSC_CONFIRM handleConnectingEventMessage error mServerListItem is null");
                        } else {
                            if (opts.sshEnabled != null) {
                                final String accountId = mServerListItem.getUuid();
                                // One-shot read: the observer removes itself on its first value.
                                // With SSH disabled, an existing credential has its OS account,
                                // password and domain cleared and is written at once.
                                LiveData<Credential> idLD = credentialViewModel.getLiveByQuery(new BaseQuery(uuid, accountId));
                                if (idLD != null) {
                                    idLD.observeForever(new Observer<Credential>() {
                                        @Override
                                        public void onChanged(@Nullable Credential server) {
                                            idLD.removeObserver(this);
                                            // With SSH enabled, the credential is staged in
                                            // pendingCredential rather than written now. It is
                                            // reused if one already exists and is written in
                                            // showSessionClosed.
                                            if (opts.sshEnabled) {
                                                if (null == server) {
                                                    pendingCredential = new Credential(uuid, accountId)
                                                            .setOsAcct(opts.user)
                                                            .setOsPwd(opts.password)
                                                            .setOsDomain(opts.key);
                                                } else {
                                                    pendingCredential = server
                                                            .setOsAcct(opts.user)
                                                            .setOsPwd(opts.password)
                                                            .setOsDomain(opts.key);
                                                }
                                            } else {
                                                if (server != null) {
                                                    credentialViewModel.write(
                                                            server.setOsAcct(null)
                                                                    .setOsPwd(null)
                                                                    .setOsDomain(null)
                                                    );
                                                }
                                            }
                                        }
                                    });
                                }
                            }
                            // These fields are set on the connector's server whatever sshEnabled
                            // is, before finish continues the connection.
                            mServerListItem.setUserName(opts.user);
                            mServerListItem.setPassword(opts.password);
                            mServerListItem.setDomain(opts.key);
                            mServerListItem.setHash(null);
                            connectorViewModel.finish();
                        }
                    } else {
                        logger.trace("");
                        sessionCallback.dismissProgressDialog();
                        sessionCallback.onSnackbarDismissed();
                    }
                }
                break;
            }
            case "ALL_SESSION_TAG": {
                FailedDialog.FailedResult opts = FailedDialog.FailedResult.fromBundle(result);
                if (opts != null) {
                    if (!opts.positive) {
                        // A negative answer starts a LoggedRequestTask for the uuid carried as
                        // requestKey; this local uuid shadows the account hash field. An empty
                        // value is only logged. Either answer then dismisses progress and cancels.
                        BraravikProvider fp = ((RemoteApp) getApplicationContext()).getBraravikProvider();
                        final String uuid = opts.requestKey;

                        if (!TextUtils.isEmpty(uuid)) {
                            new LoggedRequestTask(fp.get(), uuid).startWithListener(new BraravikTaskListener());
                        } else {
                            logger.warn("Null src uuid for disconnect the concurrent sessions");
                        }
                    }
                    sessionCallback.dismissProgressDialog();
                    sessionCallback.onSnackbarDismissed();
                } else {
                    logger.warn("onFragmentResult, ALL_SESSION_TAG with invalid result");
                }
                break;
            }
        }
    }

    /**
     * Stores the session at once but defers the observer registration through handler, and a
     * pending post is lost if onStop clears the handler first. The cast holds because callers pass
     * only sessions that passed the FileTransferSession check. LiveData ignores a repeat
     * observeForever of the same observer, so START followed by RESUME adds it only once.
     */
    private void observeSession(@Nullable Session session) {
        logger.trace("");
        this.session = session;
        final FileTransfer2Activity activityRef = FileTransfer2Activity.this;
        handler.post(() -> {
            if (session != null) ((FileTransferSession) session).getFileViewModel()
                    .get()
                    .observeForever(activityRef.fileStatusObserver);
        });
    }

    /**
     * Uses the same deferred pattern as observeSession, but leaves the session field unchanged.
     */
    private void unobserveSession(@Nullable Session session) {
        logger.trace("");
        final FileTransfer2Activity activityRef = FileTransfer2Activity.this;
        handler.post(() -> {
            if (session != null) ((FileTransferSession) session).getFileViewModel()
                    .get()
                    .removeObserver(activityRef.fileStatusObserver);
        });
    }

    /**
     * Throws when the intent or its extras are missing, and ActivityArgs throws too when either
     * value is absent. It overwrites the serverBean and sessionOption already set earlier in
     * onCreate.
     */
    private void readArguments(Intent intent) throws IllegalArgumentException {
        logger.trace("intent:{}", intent);
        if (intent == null || intent.getExtras() == null) {
            throw new IllegalArgumentException("argument intent or bundle should not be null");
        }
        ActivityArgs args = ActivityArgs.fromBundle(intent.getExtras());
        serverBean = args.serverBean;
        sessionOption = args.sessionOption;
    }

    /**
     * Returns true for every message, so the handler's own handleMessage never runs after this
     * callback.
     */
    private final Handler.Callback messageCallback = (@NonNull Message msg) -> {
        switch (msg.what) {
            // posted once the session has started
            case 700: {
                scheduleSessionTimeout();
                break;
            }
            // posted when the session time limit runs out
            case 701: {
                // Marking the limit expired stops scheduleSessionTimeout from queueing another
                // warning. obj carries the warning text that was set when 701 was queued.
                if (null != session && null != session.getStreamInfo()) {
                    session.getStreamInfo().expired = true;
                }
                showControlTip((String) msg.obj);
                break;
            }
            default:
                break;
        }
        return true;
    };
    /**
     * Declared after messageCallback, so that field is already set when this initializer runs;
     * field initializers run in textual order.
     */
    private final Handler handler = new SessionEventHandler(messageCallback);

    /**
     * Shows initMsg once, guarded by warned, then queues 701 with warnMsg at the warn point:
     * maxDuration minus warnTime seconds after startTime, on the uptime clock. Example: 600 and 60
     * give 540000 ms; with 60000 ms already elapsed, delta is 480000. A negative delta means the
     * warn point has passed, and nothing is queued.
     */
    private void scheduleSessionTimeout() {
        if (null != session && null != session.getStreamInfo()) {
            SessionTimeLimit limit = session.getStreamInfo();

            if (!limit.warned) {
                limit.warned = true;
                showControlTip(limit.initMsg);
            }
            if (!limit.expired) {
                final long delta = TimeUnit.SECONDS.toMillis((long) limit.maxDuration - limit.warnTime) - (SystemClock.uptimeMillis() - limit.startTime);
                if (delta >= 0) {
                    Message msg = handler.obtainMessage(701, limit.warnMsg);
                    handler.sendMessageDelayed(msg, delta);
                }
            }
        }
    }

    /**
     * In a session this only opens the quit dialog. Otherwise it cancels any pending connection
     * and finishes at once.
     */
    public void handleExit() {
        if (inSession) {
            showQuitDialog();
        } else {
            if (connectorViewModel != null) {
                connectorViewModel.cancel();
            }
            finish();
        }
    }

    private void showToast(final String description) {
        Toast.makeText(this, description, Toast.LENGTH_LONG).show();
    }

    /**
     * Any open tip is removed first, so the new message replaces it under the same tag. show can
     * throw once state is saved; that is logged and the tip is dropped.
     */
    public void showControlTip(String msg) {
        logger.trace("");
        final FragmentManager fm = getSupportFragmentManager();
        if (null != fm.findFragmentByTag("SessionControlTipDialog")) {
            removeFragment("SessionControlTipDialog");
        }

        try {
            SessionControlTipDialog.newInstance(new SessionControlTipDialog.SessionControlTipArgs(msg))
                    .show(fm, "SessionControlTipDialog");
        } catch (Exception e) {
            logger.warn("Exception:\n", e);
        }
    }

    /**
     * Null resources are skipped. Every other update goes to connectorView, which drives
     * sessionCallback.
     */
    private final Observer<ConnectResource<ConnectResult>> connectorStateObserver = new Observer<ConnectResource<ConnectResult>>() {

        @Override
        public void onChanged(@Nullable ConnectResource<ConnectResult> resourceConnectResultResource) {
            if (resourceConnectResultResource == null) {
                return;
            }

            logger.trace("status:{}", resourceConnectResultResource.status);
            connectorView.onResult(resourceConnectResultResource);
        }
    };

    /**
     * executePendingTransactions makes the removal take effect before the caller shows a fragment
     * with the same tag. Errors from commit are caught and logged.
     */
    private void removeFragment(String tag) {
        logger.trace("tag:{}", tag);
        try {
            FragmentManager fm = getSupportFragmentManager();
            Fragment f = fm.findFragmentByTag(tag);
            FragmentTransaction ft = fm.beginTransaction();
            if (null != f) {
                logger.trace("remove");
                ft.remove(f).commit();
                fm.executePendingTransactions();
            }
        } catch (Exception e) {
            logger.warn("Exception:\n", e);
        }
    }

    /**
     * Shows the dialog unless a fragment with the same tag is already added.
     *
     * @param dialog the DialogFragment
     * @param tag    the tag of dialog
     */
    private void showDialog(final DialogFragment dialog, final String tag) {
        logger.trace("tag:{}", tag);
        FragmentManager fm = getSupportFragmentManager();
        if (null != fm.findFragmentByTag(tag)) {
            logger.trace("tag:{} already in stack", tag);
            return;
        }
        // show errors are logged, and the dialog is then not shown.
        try {
            dialog.show(fm, tag);
        } catch (Exception e) {
            logger.warn("Exception:\n", e);
        }
    }

    /**
     * The dialog is not cancelable, so the user must choose. The positive button stops the session
     * through quitClickListener; the negative button has no listener.
     */
    public void showQuitDialog() {
        logger.trace("");
        final FragmentManager fm = getSupportFragmentManager();
        if (fm.findFragmentByTag(SESSION_QUIT_TAG) != null) {
            return;
        }
        CommonDialog dialog = new CommonDialog.Builder()
                .setTitle(getString(CommonResources.CommonStrings.quit_title))
                .setMessage(getString(CommonResources.CommonStrings.quit_message))
                .setPositiveButton(getString(CommonResources.CommonStrings.quit_confirm), quitClickListener)
                .setNegativeButton(getString(CommonResources.CommonStrings.cancel), null)
                .setCancelable(false)
                .create();
        showDialog(dialog, SESSION_QUIT_TAG);
    }

    /**
     * Cancels a pending connection without finishing; a null view model is skipped.
     */
    public void cancelConnection() {
        logger.trace("");
        if (connectorViewModel != null) {
            connectorViewModel.cancel();
        }
    }

    /**
     * Returns early once in a session, since onStart calls this on every start. The incoming
     * option is copied, so sessionOption itself keeps its own quality and secure values.
     */
    public void connectSession() {
        logger.trace("");
        if (inSession) {
            logger.trace("Already in session, then skip to start file connector again");
            return;
        }
        // File sessions always connect with quality 3 and secure set, whatever the incoming
        // option says.
        final SessionConfig dstSession = SessionConfig.SessionConfigBuilder.from(sessionOption)
                .setQuality(3)
                .setSecure(true)
                .build();
        // When the user name is empty or a hash is present, a stored MergeServer for this account
        // and server is read once. Its OS account, password and domain fill serverBean only if the
        // policy allows saving credentials, while its QUIC setting applies either way. Each path
        // calls connect exactly once.
        if (StringUtils.isEmpty(serverBean.getUserName()) || !StringUtils.isEmpty(serverBean.getHash())) {
            String accountId = serverBean.getUuid();
            LiveData<MergeServer> idLD = serverViewModel.getLiveByQuery(new BaseQuery(uuid, accountId));

            if (idLD != null) {
                idLD.observeForever(new Observer<MergeServer>() {
                    @Override
                    public void onChanged(@Nullable MergeServer server) {
                        logger.trace("mergeServer:{}", server);
                        idLD.removeObserver(this);

                        boolean enabledCred = PolicyManager.getInstance().isSaveCredential();
                        if (null != server) {
                            if (enabledCred) {
                                serverBean.setUserName(server.getOsAcct())
                                        .setPassword(server.getOsPwd())
                                        .setDomain(server.getOsDomain());
                            }
                            Boolean runtime = server.getQuic();
                            dstSession.updateQuic(runtime);
                        }
                        connectorViewModel.connect(serverBean, dstSession);
                    }
                });
            } else {
                connectorViewModel.connect(serverBean, dstSession);
            }
        } else {
            connectorViewModel.connect(serverBean, dstSession);
        }
    }

    /**
     * Builds a fresh config of the given session type from app prefs, user prefs and the feature
     * set. Only sessionName and frameRate are taken from customOpt, and offline and sos are forced
     * off.
     */
    public SessionConfig buildSessionOption(int sessiontype, SessionConfig customOpt) {
        final RemoteApp app = (RemoteApp) getApplicationContext();
        AppPreferences appPrefs = app.getAppPrefs();
        AccountItem accountItem = app.getSettings();

        final UserPrefs mUserPrefs = new UserPrefs(getApplicationContext(), accountItem);
        FeatureManager mFeature = FeatureViewModel.getInstance().getFeatureSet();
        SessionBase.Builder builder = new SessionBase.Builder(sessiontype);
        return builder.setFeature(mFeature)
                .setPrefs(appPrefs)
                .setUserPrefs(mUserPrefs)
                .setDisplayName(customOpt.sessionName)
                .setOffline(false)
                .setSos(false)
                .setStrategy(customOpt.frameRate)
                .build()
                .provideInfo(getApplicationContext());
    }

    /**
     * Typed view of the launch extras. Construction throws IllegalArgumentException when the
     * server or the option is null, so every built instance has both; credentials are optional.
     */
    private static class ActivityArgs {
        private static final String SERVER_KEY = "KEY_8";
        private static final String OPTION_KEY = "KEY_9";
        @NonNull
        public final ServerBean serverBean;
        @NonNull
        public final SessionConfig sessionOption;
        public final SessionCredentials chromeOption;

        public static ActivityArgs fromBundle(@NonNull Bundle bundle) throws IllegalArgumentException {
            SessionCredentials cred = null;
            try {
                cred = SessionCredentials.fromBundle(bundle);
            } catch (IllegalArgumentException e) {
                // credentials are optional
            }
            // A missing key yields null here, which the constructor then rejects.
            ServerBean server = (ServerBean) bundle.getSerializable(SERVER_KEY);
            SessionConfig opt = (SessionConfig) bundle.getSerializable(OPTION_KEY);
            return new ActivityArgs(server, opt, cred);
        }

        /**
         * Credentials are written only when present, and fromBundle tolerates their absence.
         */
        public void saveToBundle(@NonNull Bundle out) {
            if (chromeOption != null) {
                chromeOption.toBundle(out);
            }
            out.putSerializable(SERVER_KEY, serverBean);
            out.putSerializable(OPTION_KEY, sessionOption);
        }

        private ActivityArgs(ServerBean serverBean, SessionConfig option, SessionCredentials chromeOption) throws IllegalArgumentException {
            this.serverBean = serverBean;
            sessionOption = option;
            this.chromeOption = chromeOption;

            if (null == serverBean) {
                throw new IllegalArgumentException("ServerBean should not be empty");
            }
            if (null == option) {
                throw new IllegalArgumentException("SessionBuilderOption should not be empty");
            }
        }
    }

    /**
     * Credentials exist only when reconnectEnabled is set. In that case the intent targets the
     * FileTransfer2ActivityAlias component with the multiple-task flag, plus launch-adjacent on
     * Android N and later, and onCreate checks that flag to register the task. Otherwise it uses
     * single-top and no-user-action. NEW_TASK is needed because context need not be an activity.
     * Start failures are logged, not thrown.
     */
    static public void launch(@NonNull Context context, @NonNull final ServerBean serverBean, @NonNull SessionConfig option) {
        Intent intent = new Intent(context, FileTransfer2Activity.class);

        Bundle bundle = new Bundle();
        SessionCredentials cred = option.reconnectEnabled ? new SessionCredentials(serverBean.getUuid(), serverBean.getName(), option.quality) : null;
        ActivityArgs args = new ActivityArgs(serverBean, option, cred);

        args.saveToBundle(bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (cred != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.addFlags(Intent.FLAG_ACTIVITY_LAUNCH_ADJACENT);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

            String packageName = context.getPackageName();
            ComponentName resetName = new ComponentName(packageName, packageName + ".FileTransfer2ActivityAlias");
            intent.setComponent(resetName);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        }
        intent.putExtras(bundle);

        try {
            context.startActivity(intent);
        } catch (Exception e) {
            logger.error("start FileTransfer2Activity error:\n", e);
        }
    }

    /**
     * Values 2 and 3 also appear as literals in the refreshing observer, and each value is written
     * to progress, so changing one means updating those too.
     */
    private static class FragmentType {
        static final int REMOTE_FILE = 2;
        static final int FILE_HISTORY = 3;
        static final int SETTING = 4;
    }

    /**
     * Relays each non-null file map from the session into tasks; postValue lets this run on any
     * thread. It is added with observeForever, so it is removed in unobserveSession and in
     * onDestroy.
     */
    private final Observer<Map<String, FileResult<FileTransferRecord>>> fileStatusObserver = cmdData -> {
        if (cmdData == null) {
            return;
        }
        fileListViewModel.tasks.postValue(cmdData);
    };

}
