/*
 * Runs a file-transfer screen that connects to one server, shows local and remote file lists in
 * two tabs, and tracks transfer progress in a bar and a dialog. onCreate reads the launch Intent
 * into serverBean and sessionOption and builds view models and observers. onStart binds the client
 * service and requests storage permission, and a grant starts the connection. Connector results
 * and view-model flags feed ViewStateController, which picks one ViewState that sets which
 * containers are visible. Session start and resume events reach SessionListener, which attaches
 * the session's transfer records to ProgressController's state machine, while the shared handler
 * carries time-limit tips and all posted session work until onStop clears it.
 */
package com.galsario.remote;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentResultListener;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.tabs.TabLayout;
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
import com.galsario.remote.permission.ManageMediaPermissionRequester;
import com.galsario.remote.permission.ManageStoragePermissionRequester;
import com.galsario.remote.permission.PermissionRequester;
import com.galsario.remote.permission.PermissionResource;
import com.galsario.remote.permission.PermissionViewModel;
import com.galsario.remote.permission.PermissionViewModelFactory;
import com.galsario.remote.permission.RuntimePermissionRequester;
import com.galsario.remote.player.SessionEventHandler;
import com.galsario.remote.preference.AppPreferences;
import com.galsario.remote.preference.UserPrefs;
import com.galsario.remote.service.ClientServiceApi;
import com.galsario.remote.service.ClientServiceProxy;
import com.galsario.remote.service.EmptyClientServiceStub;
import com.galsario.remote.service.PolicyManager;
import com.galsario.remote.session.BitSetHelper;
import com.galsario.remote.session.SessionBase;
import com.galsario.remote.session.builder.ConditionalText;
import com.galsario.remote.session.builder.Session;
import com.galsario.remote.session.builder.SessionTimeLimit;
import com.galsario.remote.session.connector.mvvm.delegate.DialogDelegate;
import com.galsario.remote.session.connector.mvvm.model.ConnectResource;
import com.galsario.remote.session.connector.mvvm.model.ConnectResult;
import com.galsario.remote.session.connector.mvvm.view.ConnectorPresenter;
import com.galsario.remote.session.connector.mvvm.view.SessionConnectView;
import com.galsario.remote.session.connector.mvvm.viewmodel.ConnectorViewModel;
import com.galsario.remote.session.filemanger.fileutils.FileDescriptor2;
import com.galsario.remote.session.filemanger.fileutils.FileTransferRecord;
import com.galsario.remote.session.filemanger.fileutils.TransferStats;
import com.galsario.remote.session.filemanger.mvvm.model.FileResult;
import com.galsario.remote.session.filemanger.mvvm.viewmodel.TransferTaskViewModel;
import com.galsario.remote.utils.HostHashUtils;
import com.galsario.remote.utils.ObjectsExt;
import com.galsario.remote.utils.StringUtils;
import common.CommonResources;
import session.connector.progress.ConnectionProgressDelegate;
import app.ui.binding.MainScreenBinding;
import resources.DesignResourceIds;
import app.proxy.ViewModelFactory;

import java.lang.reflect.InvocationTargetException;
import java.util.BitSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Deprecated
public class FileTransferActivity extends BaseActivity
        implements RemoteEventListener, FileTransferProgressDialog.DismissListener,
        ServiceMarker, FragmentResultListener {
    private static final Logger LOG = LoggerFactory.getLogger("ST-FileTransfer");

    /**
     * Fragment tag of the quit-confirmation dialog; showSessionQuitDialog looks it up so only one
     * copy is shown at a time.
     */
    public static final String SESSION_QUIT_TAG = "SessionQuitTag";

    /**
     * Target server, set from the launch Intent by parseIntent and replaced from saved state in
     * onRestoreInstanceState; fragments, titles and the progress dialog all read it.
     */
    private ServerBean serverBean;
    private SessionConfig sessionOption;
    /**
     * Id of the active session, 0 until showSessionClosed stores one. It is saved as "mSessionId"
     * and passed to every pause, stop and cleanup request sent to the service.
     */
    private long sessionId;

    // view
    private MainScreenBinding binding;
    /**
     * Fragment last shown by switchFragment; back presses, toolbar actions and activity results
     * 201 to 204 are routed to it.
     */
    private Fragment currentFragment;

    /**
     * True only while the latest connector result is SUCCESS; it stops a second startConnection
     * and makes back and home ask before quitting.
     */
    private boolean inSession = false;

    // data model
    private UserPrefs preference = null;

    /**
     * Account key from HostHashUtils.hashHostPort, paired with a server uuid in every BaseQuery
     * for stored server records and credentials.
     */
    private String sourceKey;
    /**
     * Credential staged by the InputOscDialog result; showSessionClosed writes it once and then
     * clears it, so nothing is stored unless a session id arrives.
     */
    private Credential pendingCredential;

    // Delegated
    private ConnectorPresenter sessionView;
    private ConnectorViewModel connectorViewModel;
    private CryptoServerViewModel credentialViewModel;
    private ServerViewModel serverViewModel;
    private FileTransferViewModel fileViewModel;
    private PermissionViewModel permissionViewModel;

    /**
     * Created at the end of setupViews; record, dismiss and session-end callbacks all go through
     * it.
     */
    private ProgressController progressController;

    /**
     * Settings from the application; a null value in onCreate sends the user to login and closes
     * this screen.
     */
    private AccountItem appComponent;
    /**
     * Set by attachSession on start or resume events and read by progress, edit and time-limit
     * code; it stays null until the first such event.
     */
    private Session session;

    /**
     * Client service callbacks, registered on bind and removed on unbind; events are narrowed to
     * file-transfer sessions for this screen's server before they touch any state.
     */
    private class SessionListener extends EmptyClientServiceStub {
        @Override
        public void onSessionEventChanged(final long sessionId, final Session.SessionStatus sessionStatus, final Session _session) {
            LOG.trace("sessionId:{}, sessionStatus:{}", sessionId, sessionStatus);
            if (_session == null) {
                // only finish the activity if the removed session is the one in use
                if (FileTransferActivity.this.sessionId == sessionId)
                    exitActivity();
                LOG.warn("onSessionUpdate session had removed, sessionId:{}", sessionId);
                return;
            }

            // A session with a task counts as file transfer; the condition below reduces to
            // skipping any session that is not file transfer or whose server uuid differs from
            // serverBean's.
            final boolean isFileTransfer = (_session.getTask() != null);
            final boolean isSameUuid = serverBean.getUuid().equals(_session.server.getUuid());

            if (!isFileTransfer || (isFileTransfer && !isSameUuid)) {
                LOG.warn("onSessionUpdate isFileTransfer:{}, isSameUuid:{} SKIP unsupport different session or different session type:{}",
                        isFileTransfer, isSameUuid, _session.sessionType);
                return;
            }

            // Start and resume attach the record observer; pause and stop detach it, and only stop
            // also finishes the activity. Any other status is ignored.
            switch (sessionStatus) {
                case STATUS_SESSION_START:
                case STATUS_SESSION_RESUME:
                    attachSession(_session);
                    break;
                case STATUS_SESSION_PAUSED:
                case STATUS_SESSION_STOP:
                    detachSession(_session);
                    if (Session.SessionStatus.STATUS_SESSION_STOP == sessionStatus) {
                        exitActivity();
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onSelectionChanged(long sessionId, final int[] keys, final boolean[] values) {
            LOG.trace("ASP changed, sessionId:{} ,type:{} -> {}", sessionId, keys, values);
            // Selection changes for other session ids are dropped before anything is posted.
            if (sessionId != FileTransferActivity.this.sessionId) return;

            // keys and values are parallel arrays read on the handler; a change to either
            // capability key refreshes the current view state so EditViewState re-reads the
            // session's selection bits.
            handler.post(() -> {
                for (int i = 0; i < keys.length; i++) {
                    final int key = keys[i];
                    final boolean value = values[i];

                    // 16: receive capability, 17: send capability
                    if (key == 16
                            || key == 17) {
                        getActivity().viewState.refresh();
                    }
                }
            });
        }

        private FileTransferActivity getActivity() {
            return FileTransferActivity.this;
        }
    }

    /**
     * Stores the session at once, then on the handler starts observing the task's record map with
     * observeForever, so ProgressController sees every change whatever the lifecycle state.
     * Observation is skipped when the task has no file view model.
     */
    private void attachSession(@Nullable Session session) {
        LOG.trace("");
        this.session = session;
        handler.post(() -> {
            if (session != null) {
                final TransferTaskViewModel taskVM = session.getTask().getFileViewModel();
                if (taskVM != null) {
                    LiveData<Map<String, FileResult<FileTransferRecord>>> records = taskVM.get();
                    records.observeForever(fileRecordsObserver);
                }
            }
        });
    }

    /**
     * Removes fileRecordsObserver from the task's record LiveData on the handler; the session
     * field keeps its value.
     */
    private void detachSession(@Nullable Session session) {
        LOG.trace("");
        handler.post(() -> {
            if (session != null) {
                LiveData<Map<String, FileResult<FileTransferRecord>>> records = session.getTask().getFileViewModel().get();
                records.removeObserver(fileRecordsObserver);
            }
        });
    }

    /**
     * One listener instance, so the object registered in onBound is the same one removed in
     * onUnbound and onUnbinding.
     */
    private final SessionListener sessionListener = new SessionListener();
    /**
     * Bound in onStart and unbound in onStop; it also sends session start, resume, pause, stop and
     * cleanup requests by id.
     */
    private final ServiceConnectionCallback serviceCallback = new ServiceConnectionCallback();

    private class ServiceConnectionCallback extends ClientServiceProxy {

        @Override
        public void onBound(ClientServiceApi service) {
            LOG.trace("");
            service.registerSessionListener(sessionListener);
        }

        @Override
        public void onUnbound(ClientServiceApi service) {
            LOG.trace("");
            // Unbind callbacks may arrive with no service, in which case there is nothing to
            // unregister.
            if (service != null) {
                service.unregisterSessionListener(sessionListener);
            }
        }

        @Override
        public void onUnbinding(ClientServiceApi service) {
            LOG.trace("");
            if (service != null) {
                service.unregisterSessionListener(sessionListener);
            }
        }
    }

    /**
     * Picks storage permission requesters once, from the SDK level. Android 13 and up asks for the
     * three media read permissions, 11 and 12 ask for external read, and older levels ask for read
     * and write. All-files access exists only from 11 and media management only from 12; below
     * those levels the matching getters return null.
     */
    private static final class PermissionSets implements PermissionRequester.RequesterProvider {
        private final PermissionRequester storagePermission;
        private final PermissionRequester manageStoragePermission;
        private final PermissionRequester mediaPermission;

        public PermissionSets() {
            final int sdkInt = Build.VERSION.SDK_INT;

            if (sdkInt >= Build.VERSION_CODES.TIRAMISU) {
                storagePermission = new RuntimePermissionRequester(new String[]{
                        Manifest.permission.READ_MEDIA_IMAGES,
                        Manifest.permission.READ_MEDIA_AUDIO,
                        Manifest.permission.READ_MEDIA_VIDEO,
                },
                        REQUEST_PERMISSION);
                manageStoragePermission = new ManageStoragePermissionRequester(new String[]{Manifest.permission.MANAGE_EXTERNAL_STORAGE}, REQUEST_MANAGE_STORAGE);

            } else if (sdkInt >= Build.VERSION_CODES.R) {
                storagePermission = new RuntimePermissionRequester(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_PERMISSION);
                manageStoragePermission = new ManageStoragePermissionRequester(new String[]{Manifest.permission.MANAGE_EXTERNAL_STORAGE}, REQUEST_MANAGE_STORAGE);
            } else {
                storagePermission = new RuntimePermissionRequester(new String[]{
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                },
                        REQUEST_PERMISSION);
                manageStoragePermission = null;
            }

            if (sdkInt >= Build.VERSION_CODES.S) {
                mediaPermission = new ManageMediaPermissionRequester(new String[]{Manifest.permission.MANAGE_MEDIA}, REQUEST_MANAGE_MEDIA);
            } else {
                mediaPermission = null;
            }
        }

        /**
         * Null below Android 12; requestExtraPermission then makes no request.
         */
        public PermissionRequester getMediaPermission() {
            return mediaPermission;
        }

        /**
         * Null below Android 11.
         */
        public PermissionRequester getManagePermission() {
            return manageStoragePermission;
        }

        /**
         * Main storage requester, used by requestPermission and by the settings fallback in
         * permissionObserver.
         */
        @Override
        public PermissionRequester get() {
            return storagePermission;
        }
    }

    private final PermissionSets permissionSets = new PermissionSets();

    /**
     * Request codes handed to the requesters and matched again in onActivityResult and
     * onRequestPermissionsResult; permissionObserver acts only on REQUEST_PERMISSION.
     */
    public static final int REQUEST_PERMISSION = 1;
    public static final int REQUEST_MANAGE_STORAGE = 2;
    public static final int REQUEST_MANAGE_MEDIA = 3;

    /**
     * Launch arguments carried in Intent extras: the server and config are required, the reconnect
     * credentials are optional.
     */
    private static class SessionArgs {
        private static final String KEY_SERVER_BEAN = "KEY_8";
        private static final String KEY_SESSION_OPTION = "KEY_9";

        @NonNull
        public final ServerBean serverBean;
        @NonNull
        public final SessionConfig sessionOption;
        public final SessionCredentials chromeOption;

        /**
         * Credentials that fail to parse are left null; a missing server or config makes the
         * constructor throw IllegalArgumentException, which parseIntent lets reach onCreate.
         */
        public static SessionArgs fromBundle(@NonNull Bundle bundle) throws IllegalArgumentException {
            SessionCredentials chromeOption = null;

            try {
                chromeOption = SessionCredentials.fromBundle(bundle);
            } catch (IllegalArgumentException e) {
                // credentials are optional
            }

            final ServerBean serverBean = (ServerBean) bundle.getSerializable(KEY_SERVER_BEAN);
            final SessionConfig option = (SessionConfig) bundle.getSerializable(KEY_SESSION_OPTION);

            return new SessionArgs(serverBean, option, chromeOption);
        }

        /**
         * Credentials go first when present, then both beans under the fixed keys that fromBundle
         * reads back.
         */
        public void saveToBundle(@NonNull Bundle bundle) {
            if (null != chromeOption) chromeOption.toBundle(bundle);
            bundle.putSerializable(KEY_SERVER_BEAN, serverBean);
            bundle.putSerializable(KEY_SESSION_OPTION, sessionOption);
        }

        /**
         * A failed null check throws from the constructor, so no instance with a null server or
         * config is ever returned.
         */
        private SessionArgs(ServerBean serverBean, SessionConfig option, SessionCredentials chromeOption)
                throws IllegalArgumentException {
            this.serverBean = serverBean;
            this.sessionOption = option;
            this.chromeOption = chromeOption;

            if (null == serverBean) throw new IllegalArgumentException("ServerBean should not be empty");
            if (null == option) throw new IllegalArgumentException("SessionBuilderOption should not be empty");
        }
    }

    /**
     * Contract for the two file-list fragments; the activity calls it from the toolbar buttons and
     * from onBackPressed.
     */
    public interface FileTransferFragment {
        /**
         * @return true if the 'back press' event had been handled
         */
        boolean handleBackPress();
        /**
         * Called by the start button before the flags switch to transfer mode.
         */
        void clearSelection();
        /**
         * Called by the transfer-to button before the opposite list is shown.
         */
        void onSelectTarget();
        /**
         * Called by the cancel button before the source list is shown again.
         */
        void onCancelTarget();
    }

    /**
     * Handles the session time-limit messages. 700 is sent from showSessionClosed; 701 is sent
     * from scheduleTipMessage with the expiry text as msg.obj.
     */
    private final Handler.Callback messageCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // schedule the session time tip
                case 700:
                    scheduleTipMessage();
                    return true;
                // session time expired
                case 701: {
                    // Marking the limit expired keeps a later 700 from queueing another 701, then
                    // the expiry text is shown.
                    final Session session = getSession();
                    if (session != null && session.getStreamInfo() != null) {
                        session.getStreamInfo().expired = true;
                    }
                    showControlTip((String) msg.obj);
                }
                return true;
                // Unknown codes are still reported as handled.
                default:
                    return true;
            }
        }
    };

    /**
     * Runs messageCallback and every runnable posted by attachSession, detachSession and
     * onSelectionChanged; onStop clears all of it together.
     */
    private final Handler handler = new SessionEventHandler(messageCallback);

    /**
     * Forwards each connector result to the presenter, then sets inSession true on SUCCESS and
     * false on any other status, copying it into viewState. It is registered in onResume and
     * removed in onPause; LiveData hands the latest result again when it is registered.
     */
    private final Observer<ConnectResource<ConnectResult>> sessionStateObserver = new Observer<ConnectResource<ConnectResult>>() {
        @Override
        public void onChanged(ConnectResource<ConnectResult> connectResource) {
            if (connectResource == null || sessionView == null) return;
            sessionView.onResult(connectResource);
            switch (connectResource.status) {
                case SUCCESS:
                    inSession = true;
                    viewState.setInSession(true);
                    break;
                default:
                    inSession = false;
                    viewState.setInSession(false);
                    break;
            }
        }
    };

    /**
     * Connection progress delegate bound to this activity; its overrides add cancellation on
     * snackbar dismissal and the session start steps.
     */
    private final DialogDelegate connectorCallback = new ConnectionProgressDelegate(
            () -> this, this, this) {

        @Override
        public void onSnackbarDismissed() {
            logger.trace("");
            super.onSnackbarDismissed();
            // Dismissing the snackbar also cancels the connection attempt, which the fragment
            // results reuse to abort.
            connectorViewModel.cancel();
        }

        @Override
        public void dismissProgressDialog() {
            super.dismissProgressDialog();
        }

        // Receives the new session id. It writes any staged credential, records the id and, when
        // the connector holds a session, asks the service to start and resume it, points an open
        // progress dialog at it and posts 700 after 50 ms for the time-limit tip.
        @Override
        public void showSessionClosed(long sessionId) {
            logger.trace("sessionId:{}", sessionId);
            if (pendingCredential != null) {
                credentialViewModel.write(pendingCredential);
                pendingCredential = null;
            }

            FileTransferActivity.this.sessionId = sessionId;
            final Session session = connectorViewModel.getBuilder();
            if (session != null) {
                serviceCallback.doSessionStart(sessionId);
                serviceCallback.doSessionResume(sessionId);
                final Fragment _fragment = getSupportFragmentManager().findFragmentByTag("FileTransferProgressDialog");
                if (_fragment != null) {
                    final FileTransferProgressDialog dialog = (FileTransferProgressDialog) _fragment;
                    dialog.setSessionId(FileTransferActivity.this.sessionId);
                    dialog.setSession(session);
                }

                handler.sendEmptyMessageDelayed(700, 50);
            }
        }

        @Override
        public void dismissAllDialogs() {
            logger.trace("");
            super.dismissAllDialogs();
        }

        @Override
        public void showProgressDialog(String _title, String _message, String _negativeButtonText, ServerBean serverBean) {
            super.showProgressDialog(_title, _message, _negativeButtonText, serverBean);
        }
    };

    @Deprecated
    public Session getSession() {
        return session;
    }

    /**
     * Shows the first tip once, then queues 701 for the warn point. startTime is compared with
     * SystemClock.uptimeMillis, so it must come from the same clock.
     */
    private void scheduleTipMessage() {
        final Session session = getSession();
        if (session != null && session.getStreamInfo() != null) {
            final SessionTimeLimit timeLimit = session.getStreamInfo();
            // warned limits the tip to one showing per SessionTimeLimit, even if 700 is handled
            // again.
            if (!timeLimit.warned) {
                timeLimit.warned = true;
                showControlTip(timeLimit.initMsg);
            }
            if (!timeLimit.expired) {
                // remaining time until the session limit is reached
                final long delay = TimeUnit.SECONDS.toMillis((long) timeLimit.maxDuration - timeLimit.warnTime)
                        - (SystemClock.uptimeMillis() - timeLimit.startTime);
                // Example: maxDuration 600, warnTime 60 and 500000 ms since startTime give 540000
                // - 500000 = 40000 ms before 701 fires. Once that point has passed the delay is
                // negative and no 701 is queued.
                if (delay >= 0L) {
                    final Message msg = handler.obtainMessage(701, timeLimit.warnMsg);
                    handler.sendMessageDelayed(msg, delay);
                }
            }
        }
    }

    /**
     * Turns the record map's values into an array for ProgressController; a null map is ignored.
     * It runs through observeForever from attachSession until detachSession removes it.
     */
    private final Observer<Map<String, FileResult<FileTransferRecord>>> fileRecordsObserver = map -> {
        if (null == map) return;

        LOG.trace("map' size:{}, {}", map.size(), map);
        progressController.updateRecords(map.values().toArray(new FileResult[0]));
    };

    /**
     * Handles storage permission results. requestExtraPermission feeds its results here as well,
     * but the request check below drops every code except REQUEST_PERMISSION.
     */
    private final Observer<PermissionResource<Integer>> permissionObserver = new Observer<PermissionResource<Integer>>() {
        @Override
        public void onChanged(PermissionResource<Integer> resource) {

            if (resource == null) return;
            LOG.trace("resource:{}", resource);
            final int request = resource.data;
            final PermissionResource.PermissionStatus permissionStatus = resource.status;

            if (request != REQUEST_PERMISSION) return;

            switch (permissionStatus) {
                // A grant leaves the permission screen, starts connecting and then asks for media
                // management where the platform has it.
                case GRANT:
                    viewState.setPermissionGranted(true);
                    startConnection();

                    requestExtraPermission();

                    break;
                case DENY_NEVER_ASK:
                case DENY:
                    // Open settings if permission 'never ask again' is checked
                    binding.permissionGrantButton.setOnClickListener(v -> {
                        final PermissionRequester currentRequster = permissionSets.get();
                        // Settings open only for never-ask on a runtime requester; any other
                        // denial asks again with ignore false.
                        if ((PermissionResource.PermissionStatus.DENY_NEVER_ASK == permissionStatus) &&
                                (currentRequster instanceof RuntimePermissionRequester)) {
                            PermissionViewModel.openAppSettings(FileTransferActivity.this,
                                    Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        } else {
                            requestPermission(false);
                        }
                    });
                    viewState.setPermissionGranted(false);
                    break;
                // While a request is pending the permission screen stays in place.
                case REQUEST:
                    viewState.setPermissionGranted(false);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Cancels any connection attempt; nothing happens before onCreate has built the view model.
     */
    public void disconnect() {
        LOG.trace("");
        if (connectorViewModel != null) {
            connectorViewModel.cancel();
        }
    }

    /**
     * Builds a copy of sessionOption forced to quality 3 and secure mode. If the bean lacks an
     * account or password, it reads the stored server record once; when policy allows saving
     * credentials it copies account, password and domain from it, and the record's QUIC flag
     * applies either way. A connection is made even when no record or LiveData is found.
     */
    public void startConnection() {
        LOG.trace("");
        if (inSession) {
            LOG.warn("Already in session, then skip to start file connector again");
            return;
        }

        final SessionConfig option = SessionConfig.SessionConfigBuilder.from(sessionOption)
                .setQuality(3)
                .setSecure(true)
                .build();

        final ConnectAction connect = (server, sessionConfig) -> {
            connectorViewModel.connect(server, sessionConfig);
        };

        if (StringUtils.isEmpty(serverBean.getOsAcct())
                || StringUtils.isEmpty(serverBean.getOsPwd())) {
            final boolean saveCredential = PolicyManager.getInstance().isSaveCredential();
            final String serverUuid = serverBean.getUuid();
            final String accountUUID = sourceKey;
            final BaseQuery query = new BaseQuery(accountUUID, serverUuid);

            final LiveData<MergeServer> liveServer = serverViewModel.getLiveByQuery(query);
            if (liveServer != null) {
                // The observer removes itself on its first value, so a later database change
                // cannot start a second connect.
                liveServer.observeForever(new Observer<MergeServer>() {
                    @Override
                    public void onChanged(MergeServer mergeServer) {
                        LOG.trace("mergeServer:{}", mergeServer);
                        //removeObserver first before try to connect
                        liveServer.removeObserver(this);

                        if (mergeServer != null) {
                            if (saveCredential) {
                                serverBean.setOsAcct(mergeServer.getOsAcct())
                                        .setOsPwd(mergeServer.getOsPwd())
                                        .setOsDomain(mergeServer.getOsDomain());
                            }

                            final Boolean quic = mergeServer.getQuic();
                            option.updateQuic(quic);
                        }

                        connect.connect(serverBean, option);
                    }
                });
            } else {
                connect.connect(serverBean, option);
            }
        } else {
            connect.connect(serverBean, option);
        }
    }

    /**
     * Selected-item count from a fragment; EditViewState uses it to show or hide the transfer
     * button.
     */
    @Override
    public void onStateChanged(int selectedItemsCount) {
        viewState.updateCount(selectedItemsCount);
    }

    /**
     * When the progress dialog closes, the bar returns if any record is still in error or started;
     * otherwise hideProgress ends the transfer cycle and clears the finished tasks.
     */
    @Override
    public void onDismissed() {
        LOG.trace("");

        if (session != null) {
            FileResult[] arrayResult = session.getTask().getFileViewModel().get().getValue().values()
                    .toArray(new FileResult[0]);
            if (TransferStats.countErrorOrStarted(arrayResult) > 0) {
                progressController.showProgress();
            } else {
                progressController.hideProgress();
            }
        }
    }

    /**
     * The network flag is fed into edit mode, which changes the view state only when it differs.
     */
    @Override
    public void onNetworkChanged(boolean enable) {
        LOG.trace("enable:{}", enable);
        viewState.setEditMode(enable);
    }

    /**
     * The end of a session brings the progress bar back through the controller's current state.
     */
    @Override
    public void onSessionEnded() {
        progressController.showProgress();
    }

    /**
     * The second argument becomes the readonly flag; SelectTargetViewState disables the start
     * button while it is true.
     */
    @Override
    public void onAuthResult(String targetPath, boolean root) {
        viewState.updatePath(targetPath, root);
    }

    /**
     * Returns to the source list by the same steps as the cancel button.
     */
    @Override
    public void onRetry() {
        LOG.trace("");
        dismissTargetPathFragment();
    }

    @Override
    protected boolean isUpdateCheckEnabled() {
        return false;
    }

    /**
     * Whatever the current fragment type, transferEnabled is cleared in the shared view model, and
     * its observer in onCreate then turns edit mode off.
     */
    void resetFragmentMode() {
        LOG.trace("");
        if (currentFragment instanceof FileManagerFragment2) {
            FileManagerFragment2 fragment = (FileManagerFragment2) currentFragment;
            fileViewModel.setTransferEnabled(false);
        } else {
            FileManagerFragment fragment = (FileManagerFragment) currentFragment;
            fileViewModel.setTransferEnabled(false);
        }
    }

    /**
     * Does nothing when the dialog is already shown. The dialog cannot be cancelled; confirm stops
     * the session through the service, and cancel only closes it.
     */
    public void showSessionQuitDialog() {
        LOG.trace("");
        final Fragment _fragment = getSupportFragmentManager().findFragmentByTag(SESSION_QUIT_TAG);
        if (_fragment != null) return;

        showDialog(new CommonDialog.Builder()
                .setTitle(getString(CommonResources.CommonStrings.session_quit_title))
                .setMessage(getString(CommonResources.CommonStrings.session_quit_message))
                .setPositiveButton(getString(CommonResources.CommonStrings.session_quit_confirm), quitClickListener)
                .setNegativeButton(getString(CommonResources.CommonStrings.session_quit_cancel), null)
                .setCancelable(false)
                .create(), SESSION_QUIT_TAG);
    }

    private final DialogInterface.OnClickListener quitClickListener =
            (dialog, which) -> serviceCallback.doSessionStop(sessionId);

    /**
     * Skips when a fragment with the tag exists; exceptions from show, such as the
     * IllegalStateException thrown after state is saved, are logged instead of thrown.
     */
    private void showDialog(DialogFragment dialog, final String tag) {
        LOG.trace("tag:{}", tag);
        final FragmentManager fm = getSupportFragmentManager();
        final DialogFragment _fragment = (DialogFragment) fm.findFragmentByTag(tag);
        if (_fragment != null) {
            LOG.trace("tag:{} already in stack", tag);
            return;
        }

        try {
            dialog.show(fm, tag);
        } catch (Exception e) {
            LOG.warn("Exception:\n", e);
        }
    }

    /**
     * Replaces any visible tip: the old dialog is removed and its transaction run before a new one
     * with the given text is shown under the same tag.
     */
    public void showControlTip(String msg) {
        LOG.trace("");
        final FragmentManager fm = getSupportFragmentManager();
        final DialogFragment _fragment = (DialogFragment) fm.findFragmentByTag("SessionControlTipDialog");
        if (_fragment != null) {
            removeFragment("SessionControlTipDialog");
        }

        final SessionControlTipDialog.SessionControlTipArgs args
                = new SessionControlTipDialog.SessionControlTipArgs(msg);

        try {
            SessionControlTipDialog.newInstance(args).show(fm, "SessionControlTipDialog");
        } catch (Exception e) {
            LOG.warn("Exception:\n", e);
        }
    }

    /**
     * executePendingTransactions finishes the removal at once, so a caller can add a fragment with
     * the same tag straight after.
     */
    private void removeFragment(String tag) {
        LOG.trace("tag:{}", tag);
        try {
            final FragmentManager fm = getSupportFragmentManager();
            final Fragment _fragment = fm.findFragmentByTag(tag);
            final FragmentTransaction ft = fm.beginTransaction();
            if (null != _fragment) {
                LOG.trace("remove");
                ft.remove(_fragment).commit();
                fm.executePendingTransactions();
            }
        } catch (Exception e) {
            LOG.warn("Exception:\n", e);
        }
    }

    /**
     * A missing Intent or extras, or a missing server or config, throws IllegalArgumentException
     * and onCreate closes the screen.
     */
    private void parseIntent(Intent intent) throws IllegalArgumentException {
        LOG.trace("intent:{}", intent);
        if (intent == null || intent.getExtras() == null) {
            throw new IllegalArgumentException("argument intent or bundle should not be null");
        }
        final SessionArgs args = SessionArgs.fromBundle(intent.getExtras());
        serverBean = args.serverBean;
        sessionOption = args.sessionOption;
    }

    /**
     * Builds a config from app prefs, per-account user prefs, the feature set and the policy,
     * taking the display name and frame rate from the given config; offline and SOS are set false
     * here.
     */
    SessionConfig buildSessionOption(int sessionType, SessionConfig optionBuilder) {
        final RemoteApp remoteApp = (RemoteApp) getApplicationContext();
        final AppPreferences preferences = remoteApp.getAppPrefs();
        AccountItem aCompn = remoteApp.getSettings();
        final UserPrefs userPrefs = new UserPrefs(getApplicationContext(), aCompn);

        FeatureManager fSet = FeatureViewModel.getInstance().getFeatureSet();

        return new SessionBase.Builder(sessionType)
                .setFeature(fSet)
                .setPrefs(preferences)
                .setUserPrefs(userPrefs)
                .setPolicy(PolicyManager.getInstance().getPolicy() != null ? PolicyManager.getInstance().getPolicy().policy : null)
                .setDisplayName(optionBuilder.sessionName)
                .setOffline(false)
                .setSos(false)
                .setStrategy(optionBuilder.frameRate)
                .build()
                .provideInfo(getApplicationContext());
    }

    private void setupViews() {
        setSupportActionBar(binding.toolbar);
        final ActionBar actionBar = getSupportActionBar();

        if (null != actionBar) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(false);
        }

        // Tapping the bar opens the full progress dialog.
        binding.outsideProgressBar.setOnClickListener(v -> progressController.showProgressDialog());

        // Transfer-to tells the fragment, then shows the opposite list so a destination can be
        // picked.
        binding.transferToButton.setOnClickListener(v -> {
            if (currentFragment instanceof FileTransferFragment) {
                ((FileTransferFragment) currentFragment).onSelectTarget();
            }
            showTargetPath();
        });

        // Start clears the fragment's selection and moves the flags from select-target to
        // transfer: transfer and edit off, select-all on, which the observers turn into
        // TransferViewState.
        binding.transferStartButton.setOnClickListener(v -> {
            if (currentFragment instanceof FileTransferFragment) {
                ((FileTransferFragment) currentFragment).clearSelection();
            }
            fileViewModel.setTransferEnabled(false);
            fileViewModel.setEditEnabled(false);
            fileViewModel.setSelectAllEnabled(true);
        });

        // Cancel tells the fragment and returns to the source list.
        binding.transferCancelButton.setOnClickListener(v -> {
            if (currentFragment instanceof FileTransferFragment) {
                ((FileTransferFragment) currentFragment).onCancelTarget();
            }
            dismissTargetPathFragment();
        });

        // Tab 0 maps to view type 1 and tab 1 to type 2; the switch is skipped when the view model
        // already holds that type, so the tab SessionViewState selects after switchFragment does
        // not build the fragment twice.
        binding.tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                final Integer viewType = fileViewModel.getViewType().getValue();

                switch (tab.getPosition()) {
                    case 0:
                        if (!ObjectsExt.nullSafeEquals(viewType, 1)) {
                            switchFragment(1);
                        }
                        break;
                    case 1:
                        if (!ObjectsExt.nullSafeEquals(viewType, 2)) {
                            switchFragment(2);
                        }
                        break;
                }
            }
        });

        // Starts in InitialProgressState, which hides the bar.
        progressController = new ProgressController(binding.outsideProgressBar);
    }

    private void exitActivity() {
        LOG.trace("");
        finish();
    }

    /**
     * Launch helper. With reconnect enabled it packs credentials and opens the activity through
     * the alias component as a separate, adjacent task where supported; otherwise it reuses a top
     * instance. NEW_TASK lets a non-activity context start it.
     */
    public static void start(@NonNull Context context, @NonNull ServerBean serverBean,
                             @NonNull SessionConfig option) {

        final RemoteApp remoteApp = (RemoteApp) context.getApplicationContext();
        remoteApp.getAppPrefs();

        final Intent intent = new Intent(context, com.galsario.remote.FileTransferActivity.class);
        final Bundle bundle = new Bundle();

        final SessionCredentials chromeOption = option.reconnectEnabled ?
                new SessionCredentials(serverBean.getUuid(), serverBean.getCredentialKey(), option.quality) : null;

        final SessionArgs args = new SessionArgs(serverBean, option, chromeOption);
        args.saveToBundle(bundle);

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        if (option.reconnectEnabled) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.addFlags(Intent.FLAG_ACTIVITY_LAUNCH_ADJACENT);
            }
            // onCreate and onDestroy test this flag to add and remove the task in the task
            // notifier.
            intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            final String packageName = context.getPackageName();
            intent.setComponent(new ComponentName(packageName, packageName + ".FileTransferActivityAlias"));
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                    .addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        }
        intent.putExtras(bundle);
        try {
            context.startActivity(intent);
        } catch (NullPointerException e) {
            LOG.error("start FileTransferActivity error:\n", e);
        } catch (Exception e) {
            LOG.error("start FileTransferActivity error:\n", e);
        }
    }

    private interface ConnectAction {
        void connect(@NonNull ServerBean server, @NonNull SessionConfig sessionConfig);
    }

    /**
     * Holds five flags and derives one ViewState from them; each setter recomputes only when its
     * flag changes, and entering a state sets the layout's visibility.
     */
    private class ViewStateController {
        private ViewState viewState;
        private boolean permissionGranted;
        private boolean inSession;
        private boolean editMode;
        private boolean selectTargetMode;
        private boolean transferMode;

        /**
         * Constructs the state reflectively through the constructor that takes the outer activity,
         * as inner classes are built. If the current state already has that class nothing changes
         * and null is returned; a failed construction sets a null state, so refresh and count
         * updates are ignored until the next change.
         */
        private <T extends ViewState> T createViewState(@NonNull Class<T> vsClass) {
            T newVs = null;
            if (!vsClass.isInstance(viewState)) {
                try {
                    newVs = vsClass.getDeclaredConstructor(FileTransferActivity.class).newInstance(FileTransferActivity.this);

                } catch (IllegalAccessException e) {
                    LOG.warn("newInstance exception:\n", e);
                } catch (InstantiationException e) {
                    LOG.warn("newInstance exception:\n", e);
                } catch (NoSuchMethodException e) {
                    LOG.warn("newInstance exception:\n", e);
                } catch (InvocationTargetException e) {
                    LOG.warn("newInstance exception:\n", e);
                }
                setViewState(newVs);
            } else {
                LOG.warn("Skip to renew same instanceof {}", vsClass);
            }

            return newVs;
        }

        /**
         * Shows the permission screen directly; permissionGranted starts false, so the flags
         * already agree with it.
         */
        private void initViewState() {
            LOG.debug("");
            if (!(viewState instanceof PermissionViewState)) {
                setViewState(new PermissionViewState());
            }
        }

        private void updateViewState() {
            LOG.trace("");

            // Precedence: no permission wins, then not in session; within a session transfer beats
            // select-target, which beats edit, and the plain session view comes last. Example:
            // granted, in session, edit and select-target both true gives SelectTargetViewState.
            if (!permissionGranted) {
                createViewState(PermissionViewState.class);
            } else if (!inSession) {
                createViewState(SessionViewState.class);
            } else {
                if (transferMode) {
                    createViewState(TransferViewState.class);
                } else if (selectTargetMode) {
                    createViewState(SelectTargetViewState.class);
                } else if (editMode) {
                    createViewState(EditViewState.class);
                } else {
                    createViewState(SessionViewState.class);
                }
            }
        }

        private void refresh() {
            LOG.trace("");
            if (null != viewState) viewState.onRefresh();
        }

        private void updateCount(int cnt) {
            if (null != viewState) viewState.onCountChanged(cnt);
        }

        private void updatePath(String path, boolean readonly) {
            LOG.trace("");
            if (null != viewState) viewState.onPathChanged(path, readonly);
        }

        private void setInSession(boolean requested) {
            if (inSession != requested) {
                inSession = requested;
                updateViewState();
            }
        }

        /**
         * onEnter runs on every set, which applies that state's visibility to the layout.
         */
        private void setViewState(ViewState vs) {
            this.viewState = vs;
            if (null != vs) vs.onEnter();
        }

        public void setPermissionGranted(boolean granted) {
            if (permissionGranted != granted) {
                permissionGranted = granted;
                updateViewState();
            }
        }

        public void setEditMode(boolean editMode) {
            if (this.editMode != editMode) {
                this.editMode = editMode;
                updateViewState();
            }
        }

        public void setSelectTargetMode(boolean targetMode) {
            if (this.selectTargetMode != targetMode) {
                this.selectTargetMode = targetMode;
                updateViewState();
            }
        }

        public void setTransferMode(boolean selectAllMode) {
            if (this.transferMode != selectAllMode) {
                this.transferMode = selectAllMode;
                updateViewState();
            }
        }
    }

    /**
     * Drives the bottom bar through three states. Initial goes Active on the first records if any
     * is errored or started, otherwise Hidden; Hidden only leaves on show; Active redraws on each
     * record change and goes Hidden on hide. A show while Active and records while Hidden are
     * ignored.
     */
    private class ProgressController {
        private final ProgressBar progressBar;
        private ProgressState state;
        /**
         * Succeeded count at the last update; a change triggers resetFragmentMode, and
         * hideProgress sets it back to 0.
         */
        private int lastCount = 0;

        private abstract class ProgressState {
            public void onEnter(ProgressController ctx) {
            }

            public void onRecordsChanged(ProgressController ctx,
                                         FileResult<FileTransferRecord>[] records) {
            }

            public void onHide(ProgressController ctx) {
            }

            public void onShow(ProgressController ctx) {
            }
        }

        private class InitialProgressState extends ProgressState {
            @Override
            public void onEnter(ProgressController ctx) {
                ctx.setVisibility(View.GONE);
            }

            @Override
            public void onRecordsChanged(ProgressController ctx,
                                         FileResult<FileTransferRecord>[] records) {
                final ProgressState newState;
                if (TransferStats.countErrorOrStarted(records) > 0) {
                    newState = new ActiveProgressState();
                } else {
                    newState = new HiddenProgressState();
                }

                ctx.setState(newState);
            }

            @Override
            public void onHide(ProgressController ctx) {
                ctx.setState(new HiddenProgressState());
            }

            @Override
            public void onShow(ProgressController ctx) {
                ctx.setState(new ActiveProgressState());
            }
        }

        private class HiddenProgressState extends ProgressState {
            @Override
            public void onEnter(ProgressController ctx) {
                ctx.setVisibility(View.GONE);
            }

            @Override
            public void onShow(ProgressController ctx) {
                ctx.setState(new ActiveProgressState());
            }
        }

        private class ActiveProgressState extends ProgressState {
            @Override
            public void onEnter(ProgressController ctx) {
                ctx.setVisibility(View.VISIBLE);

                // Reads the current records so the bar is correct as soon as it appears.
                if (session != null) {
                    FileResult[] fileResults = session.getTask().getFileViewModel().get().getValue().values().toArray(new FileResult[0]);
                    ctx.updateProgress(fileResults);
                }
            }

            @Override
            public void onRecordsChanged(ProgressController ctx,
                                         FileResult<FileTransferRecord>[] records) {
                LOG.trace("");
                ctx.updateProgress(records);
            }

            @Override
            public void onHide(ProgressController ctx) {
                LOG.trace("");
                ctx.setState(new HiddenProgressState());
            }
        }

        ProgressController(ProgressBar progressBar) {
            this.progressBar = progressBar;
            setState(new InitialProgressState());
        }

        private void updateRecords(FileResult<FileTransferRecord>[] records) {
            state.onRecordsChanged(this, records);
        }

        /**
         * Besides hiding, it leaves transfer mode, resets fragment mode and calls clearTasks on
         * the session's file view model; lastCount restarts at 0.
         */
        private void hideProgress() {
            LOG.trace("");
            state.onHide(this);
            fileViewModel.setSelectAllEnabled(false);
            resetFragmentMode();
            if (session != null) {
                session.getTask().getFileViewModel().clearTasks();
            }
            lastCount = 0;
        }

        /**
         * Select-all on puts the view state into transfer mode alongside the visible bar.
         */
        private void showProgress() {
            LOG.trace("");
            state.onShow(this);
            fileViewModel.setSelectAllEnabled(true);
        }

        private void setVisibility(int visibility) {
            progressBar.setVisibility(visibility);
        }

        /**
         * onEnter runs after the field is set, so a state may switch again from inside it.
         */
        private void setState(ProgressState newState) {
            state = newState;
            state.onEnter(this);
        }

        /**
         * The bar is hidden first, even when a dialog is already open. The dialog gets the session
         * id and the server bean under the ServerBean simple name.
         */
        private void showProgressDialog() {
            LOG.trace("");
            // dismiss outside progress
            state.onHide(this);
            final FragmentManager fm = getSupportFragmentManager();
            if (fm.findFragmentByTag("FileTransferProgressDialog") != null) return;

            final FileTransferProgressDialog dialog = new FileTransferProgressDialog();
            dialog.setSessionId(sessionId);
            final Bundle args = new Bundle();
            args.putSerializable(ServerBean.class.getSimpleName(), serverBean);
            dialog.setArguments(args);
            dialog.show(fm, "FileTransferProgressDialog");
        }

        /**
         * Colors layer 1 of the bar's LayerDrawable with progress_error when any record failed,
         * otherwise progress_normal, and sets the percent of non-cancelled records, or 0 when none
         * are selected. With no record errored or started, hideProgress ends the cycle. Example: 2
         * succeeded, 3 started and lastCount 1 reset fragment mode and set lastCount to 2; another
         * update with 2 succeeded changes nothing.
         */
        private void updateProgress(FileResult<FileTransferRecord>[] records) {
            LOG.trace("");
            final boolean errorExists = TransferStats.hasError(records);
            final List<FileTransferRecord> targets =
                    TransferStats.selectNotCancelled(records);
            final float percent;
            if (targets != null) {
                percent = TransferStats.percentComplete(targets.toArray(new FileTransferRecord[0]));
            } else {
                percent = 0.0f;
            }
            final int countUnresolved = TransferStats.countErrorOrStarted(records);
            final LayerDrawable layerDrawable = (LayerDrawable) progressBar.getProgressDrawable();
            final Drawable progressDrawable = layerDrawable.getDrawable(1);
            progressDrawable.setColorFilter(getResources().getColor(errorExists ? CommonResources.CommonColors.progress_error : CommonResources.CommonColors.progress_normal), PorterDuff.Mode.SRC_IN);
            // The cast truncates, so 99.7 percent shows as 99.
            progressBar.setProgress((int) percent);
            final int currentCount = TransferStats.countSucceeded(records);
            if (countUnresolved == 0) {
                hideProgress();
            } else {
                if (lastCount != currentCount) {
                    lastCount = currentCount;
                    resetFragmentMode();
                }
            }
        }
    }

    /**
     * Base state with no-op hooks; subclasses change layout visibility in onEnter and react to
     * refresh, count or path changes.
     */
    public class ViewState {
        protected void onEnter() {
        }

        public void onRefresh() {
        }

        public void onCountChanged(int cnt) {
        }

        public void onPathChanged(String path, boolean readonly) {
        }
    }

    private final ViewStateController viewState = new ViewStateController();

    /**
     * Only the no-permission container is visible.
     */
    public class PermissionViewState extends ViewState {
        @Override
        protected void onEnter() {
            super.onEnter();
            LOG.trace("");
            binding.tabLayout.setVisibility(View.GONE);
            binding.outsideProgressBar.setVisibility(View.GONE);
            binding.transferToButtonContainer.setVisibility(View.GONE);
            binding.transferActionContainer.setVisibility(View.GONE);
            binding.noPermissionViewContainer.setVisibility(View.VISIBLE);
            binding.fragmentContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Restores the last tab: the stored type is shown, and type 2 selects tab 1 while any other
     * value selects tab 0.
     */
    public class SessionViewState extends ViewState {
        @Override
        protected void onEnter() {
            super.onEnter();
            LOG.trace("");
            binding.tabLayout.setVisibility(View.VISIBLE);

            int savedIndex = getSavedTabType();
            LOG.debug("auto select the previous selected tab:{}", savedIndex);
            switchFragment(savedIndex);
            binding.tabLayout.getTabAt(savedIndex == 2 ? 1 : 0).select();
            binding.outsideProgressBar.setVisibility(View.GONE);
            binding.transferToButtonContainer.setVisibility(View.GONE);
            binding.transferActionContainer.setVisibility(View.GONE);
            binding.noPermissionViewContainer.setVisibility(View.GONE);
            binding.fragmentContainer.setVisibility(View.VISIBLE);
        }
    }

    public class EditViewState extends ViewState {

        /**
         * The three fields cache the last rendered count state, sort type and selection bits, so
         * updateActions returns early when none has changed.
         */
        private boolean hasChecked;
        private Integer checkedType;
        private BitSet lastFlags;

        private FileTransferActivity getActivity() {
            return FileTransferActivity.this;
        }

        /**
         * The count comes from the argument, or when null from the size of the view model's file
         * list. Sort type 1 uses the remote label and bit 16, any other type the local label and
         * bit 17; a missing bit counts as allowed. A denied transfer shows the disabled icon, and
         * tapping the container shows a toast.
         */
        private void updateActions(Integer checkedCnt) {

            final int checkedSize;

            if (checkedCnt != null) {
                checkedSize = checkedCnt;
            } else {
                final List<FileDescriptor2> files = fileViewModel.getFileList().getValue();
                checkedSize = files != null ? files.size() : 0;
            }
            final boolean hasChecked = checkedSize > 0;
            final Integer sortType = fileViewModel.getSortType().getValue();

            final BitSet flags;
            if (session != null) {
                flags = session.sessionOptions.selection;
            } else {
                flags = null;
            }

            if (ObjectsExt.nullSafeEquals(checkedType, sortType)
                    && this.hasChecked == hasChecked
                    && ObjectsExt.nullSafeEquals(lastFlags, flags)) return;

            this.hasChecked = hasChecked;
            this.checkedType = sortType;
            this.lastFlags = flags;

            if ((sortType != null) && (checkedSize > 0)) {
                binding.transferToButtonContainer.setVisibility(View.VISIBLE);
                binding.transferToButton.setText(sortType == 1 ? DesignResourceIds.StringRes.transfer_to_remote : AppResources.StringIds.transfer_to_local);

                if (checkedSize > 0) {
                    // 16: receive capability, 17: send capability
                    final int commandBit = sortType == 1 ?
                            16 : 17;

                    final boolean transferEnabled =
                            BitSetHelper.getOrDefault(flags, commandBit, true);

                    binding.transferToButton.setEnabled(transferEnabled);
                    binding.transferToButton.setClickable(transferEnabled);
                    binding.transferToButton.setFocusable(transferEnabled);

                    if (!transferEnabled) {
                        binding.transferToButton.setIconResource(AppResources.DrawableIds.ic_transfer_disabled);
                        binding.transferToButtonContainer.setOnClickListener(v -> {
                            String msg = getActivity().getString(DesignResourceIds.StringRes.transfer_not_allowed);
                            Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
                        });
                    } else {
                        binding.transferToButtonContainer.setOnClickListener(null);
                        binding.transferToButton.setIcon(null);
                    }
                } else {
                    binding.transferToButton.setEnabled(false);
                    binding.transferToButton.setIcon(null);
                    binding.transferToButtonContainer.setOnClickListener(null);
                }
            } else {
                binding.transferToButtonContainer.setVisibility(View.GONE);
            }
        }

        @Override
        protected void onEnter() {
            super.onEnter();
            LOG.trace("");
            binding.tabLayout.setVisibility(View.GONE);
            binding.outsideProgressBar.setVisibility(View.GONE);
            binding.transferActionContainer.setVisibility(View.GONE);
            binding.transferToButtonContainer.setVisibility(View.GONE);
            binding.noPermissionViewContainer.setVisibility(View.GONE);
            binding.fragmentContainer.setVisibility(View.VISIBLE);

            updateActions(null);
        }

        @Override
        public void onRefresh() {
            super.onRefresh();
            LOG.trace("");
            updateActions(null);
        }

        @Override
        public void onCountChanged(int cnt) {
            super.onCountChanged(cnt);
            updateActions(cnt);
        }
    }

    /**
     * Start stays disabled until a path that is not read-only arrives through onPathChanged.
     */
    public class SelectTargetViewState extends ViewState {

        @Override
        protected void onEnter() {
            super.onEnter();
            LOG.trace("");
            FileTransferActivity.this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            binding.tabLayout.setVisibility(View.GONE);
            binding.outsideProgressBar.setVisibility(View.GONE);
            binding.transferToButtonContainer.setVisibility(View.GONE);
            binding.transferActionContainer.setVisibility(View.VISIBLE);
            binding.noPermissionViewContainer.setVisibility(View.GONE);
            binding.fragmentContainer.setVisibility(View.VISIBLE);
            binding.transferStartButton.setEnabled(false);
        }

        @Override
        public void onPathChanged(String path, boolean readonly) {
            super.onPathChanged(path, readonly);
            if (readonly) {
                binding.transferStartButton.setEnabled(false);
            } else {
                binding.transferStartButton.setEnabled(true);
            }
        }

    }

    /**
     * Only the progress bar and file list are visible while a transfer runs.
     */
    public class TransferViewState extends ViewState {
        @Override
        protected void onEnter() {
            super.onEnter();
            LOG.trace("");
            binding.tabLayout.setVisibility(View.GONE);
            binding.outsideProgressBar.setVisibility(View.VISIBLE);
            binding.transferToButtonContainer.setVisibility(View.GONE);
            binding.transferActionContainer.setVisibility(View.GONE);
            binding.noPermissionViewContainer.setVisibility(View.GONE);
            binding.fragmentContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Falls back to type 1 when no tab type is stored.
     */
    private int getSavedTabType() {
        return preference.getLastStayFileTabType(1);
    }

    /**
     * Hides both tagged fragments, then shows the one for the type or creates and adds it. The
     * type is stored as the last tab, the commit runs at once so the fragment is attached when
     * returned, and the view model and title follow. Unknown types return null and change nothing.
     */
    @UiThread
    private Fragment switchFragment(int type) {

        LOG.trace("+, type:{}", type);
        final String tag;

        switch (type) {
            case 1:
                tag = "MAIN_FRAGMENT_LOCAL_FILE";
                break;
            case 2:
                tag = "MAIN_FRAGMENT_REMOTE_FILE";
                break;
            default:
                tag = null;
        }

        if (tag == null) {
            LOG.warn("-, Unknown frag type:{}", type);
            return null;
        }

        final FragmentManager fm = getSupportFragmentManager();
        final FragmentTransaction ft = fm.beginTransaction();

        final String[] _fragments = new String[]{
                "MAIN_FRAGMENT_LOCAL_FILE",
                "MAIN_FRAGMENT_REMOTE_FILE"
        };

        for (String _f : _fragments) {
            final Fragment _fragment = fm.findFragmentByTag(_f);
            if (null != _fragment) {
                ft.hide(_fragment);
            }
        }
        Fragment fragment = fm.findFragmentByTag(tag);
        if (fragment == null) {
            switch (type) {
                case 1:
                    fragment = FileManagerFragment.newInstance(new FileManagerFragment.FragmentArguments.Builder()
                            .setServerBean(serverBean)
                            .setSessionOption(sessionOption)
                            .build());
                    break;
                case 2:
                    fragment = FileManagerFragment2.newInstance(new FileManagerFragment2.FileManagerArgs.FileManagerArgsBuilder()
                            .setServer(serverBean)
                            .setSessionOption(sessionOption)
                            .build());
                    break;
            }
            ft.add(AppResources.Id.fragment_container, fragment, tag);
        } else {
            LOG.warn("fragment:{} already in stack", tag);
            ft.show(fragment);
        }

        preference.setLastStayFileTabType(type);

        // Allowing state loss keeps a switch after onSaveInstanceState from throwing, at the cost
        // of that change not being saved.
        ft.commitAllowingStateLoss();
        fm.executePendingTransactions();
        updateTitle(type);
        fileViewModel.setViewType(type);
        currentFragment = fragment;
        LOG.trace("-");
        return currentFragment;
    }

    /**
     * While editing is enabled, type 1 shows the local files title and type 2 the server name;
     * otherwise the server name is always shown.
     */
    private void updateTitle(int viewType) {
        final ActionBar actionBar = getSupportActionBar();
        if (null != actionBar) {
            final Boolean enable = fileViewModel.getEditEnabled().getValue();
            if (Boolean.TRUE == enable) {
                if (viewType == 1) {
                    actionBar.setTitle(AppResources.StringIds.local_files);
                } else if (viewType == 2) {
                    actionBar.setTitle(serverBean.getName());
                }
            } else {
                actionBar.setTitle(serverBean.getName());
            }
        }
    }

    /**
     * Sort type 1 shows view type 2 and sort type 2 shows type 1; any other value does nothing.
     * Enabling edit afterwards enters SelectTargetViewState through its observer.
     */
    @UiThread
    private void showTargetPath() {
        LOG.trace("");
        final Integer actionType = fileViewModel.getSortType().getValue();
        if (null == actionType) {
            LOG.warn("null actionType, no need to show targetPath fragment");
            return;
        }
        final int targetViewType;
        switch (actionType) {
            case 1:
                targetViewType = 2;
                break;
            case 2:
                targetViewType = 1;
                break;
            default:
                targetViewType = 0;
                break;
        }
        if (targetViewType == 0) {
            LOG.warn("no need to show targetPath fragment for {}", targetViewType);
            return;
        }
        switchFragment(targetViewType);
        fileViewModel.setEditEnabled(true);
    }

    /**
     * Goes back to the list whose type equals the sort type, after turning edit and select-all
     * off.
     */
    private void dismissTargetPathFragment() {
        LOG.trace("");
        final Integer actionType = fileViewModel.getSortType().getValue();
        if (null == actionType) {
            LOG.warn("null actionType, no need to dismiss targetPath fragment");
            return;
        }
        final int targetViewType;
        switch (actionType) {
            case 1:
                targetViewType = 1;
                break;
            case 2:
                targetViewType = 2;
                break;
            default:
                targetViewType = 0;
                break;
        }
        if (targetViewType == 0) {
            LOG.warn("no need to dismiss targetPath fragment for {}", targetViewType);
            return;
        }
        fileViewModel.setEditEnabled(false);
        fileViewModel.setSelectAllEnabled(false);
        switchFragment(targetViewType);
    }

    /**
     * ignore is passed through to the view model: onStart passes true and the retry button false.
     * Each call adds an observation tied to this activity's lifecycle.
     */
    private void requestPermission(boolean ignore) {
        LOG.trace("");

        permissionViewModel.requestPermission(this, REQUEST_PERMISSION, permissionSets.get(), ignore)
                .observe(this, permissionObserver);
    }

    /**
     * Uses the same observer, which ignores this request code.
     */
    private void requestExtraPermission() {
        LOG.trace("");

        PermissionRequester mediaPermission = permissionSets.getMediaPermission();
        if (mediaPermission != null) {
            permissionViewModel.requestPermission(this,
                            REQUEST_MANAGE_MEDIA,
                            mediaPermission,
                            true)
                    .observe(this, permissionObserver);
        }
    }

    /**
     * In a session the quit dialog asks first; otherwise the connection is cancelled and the
     * screen closes.
     */
    public void exitOrQuit() {
        LOG.trace("");
        if (inSession) {
            showSessionQuitDialog();
        } else {
            if (connectorViewModel != null) {
                connectorViewModel.cancel();
            }
            exitActivity();
        }
    }

    /**
     * Dispatches dialog results by request key; several keys end with dismissing the progress and
     * cancelling the connection.
     */
    @Override
    public void onFragmentResult(@NonNull String requestKey, @NonNull Bundle result) {
        switch (requestKey) {
            case "InputOscDialog": {
                final InputOscDialogFragment.ResultArgs args = InputOscDialogFragment.ResultArgs.fromBundle(result);
                if (args != null) {
                    if (args.save) {
                        LOG.trace("");
                        final ServerBean server = connectorViewModel.getServer();
                        if (server == null) {
                            LOG.error("CONNECTING_EVENT_OSC_CONFIRM handleConnectingEventMessage error mServerListItem is null");
                            return;
                        }

                        // A null sshEnabled skips any credential change. true stages
                        // pendingCredential for showSessionClosed; false clears the stored
                        // account, password and domain right away.
                        if (args.sshEnabled != null) {
                            final String accountUuid = sourceKey;
                            final String serverUuid = server.getUuid();
                            final BaseQuery query = new BaseQuery(accountUuid, serverUuid);

                            final LiveData<Credential> liveCredential = credentialViewModel.getLiveByQuery(query);
                            if (liveCredential != null) {
                                liveCredential.observeForever(new Observer<Credential>() {
                                    @Override
                                    public void onChanged(Credential credential) {
                                        liveCredential.removeObserver(this);
                                        if (args.sshEnabled) {
                                            if (credential == null) {
                                                pendingCredential = new Credential(sourceKey, serverUuid)
                                                        .setOsAcct(args.user)
                                                        .setOsPwd(args.password)
                                                        .setOsDomain(args.key);
                                            } else {
                                                pendingCredential = credential.setOsAcct(args.user)
                                                        .setOsPwd(args.password)
                                                        .setOsDomain(args.key);
                                            }
                                        } else {
                                            if (credential != null) {
                                                credentialViewModel.write(credential.setOsAcct(null)
                                                        .setOsPwd(null)
                                                        .setOsDomain(null));
                                            }
                                        }
                                    }
                                });
                            }
                        }

                        // The connector's server gets the entered credentials and a cleared token
                        // whatever sshEnabled holds, then finish is called on the connector.
                        server.setOsAcct(args.user);
                        server.setOsPwd(args.password);
                        server.setOsDomain(args.key);
                        server.setOsToken(null);
                        connectorViewModel.finish();
                    } else {
                        LOG.trace("");
                        connectorCallback.dismissProgressDialog();
                        connectorCallback.onSnackbarDismissed();
                    }
                }
            }
            break;
            case "SessionProxyAuthorizationDialogFragment": {
                final SessionProxyAuthDialogFragment.AuthorizationResult authorizationResult = SessionProxyAuthDialogFragment.AuthorizationResult.fromBundle(result);
                if (authorizationResult != null) {
                    // Allowed dispatches the app intent holder again; refused cancels the
                    // connection.
                    if (authorizationResult.allowed) {
                        connectorViewModel.dispatch(((RemoteApp) getApplication()).getAppIntentHolder());
                    } else {
                        connectorViewModel.cancel();
                    }
                }
            }
            break;
            case "DIALOG_FAILED_TAG":
            case "DIALOG_CONNECTION_PROGRESS_TAG": {
                LOG.trace("");
                connectorCallback.dismissProgressDialog();
                connectorCallback.onSnackbarDismissed();
            }
            break;
            case "ALL_SESSION_TAG": {
                final FailedDialog.FailedResult failedResult = FailedDialog.FailedResult.fromBundle(result);
                if (failedResult != null) {
                    // A positive answer with a non-empty uuid starts a LoggedRequestTask for it;
                    // either answer then closes the progress and cancels.
                    if (failedResult.positive) {
                        final RemoteApp app = (RemoteApp) getApplicationContext();
                        final BraravikProvider braravikProvider = app.getBraravikProvider();
                        final String srcUuid = failedResult.requestKey;
                        if (!TextUtils.isEmpty(srcUuid)) {
                            new LoggedRequestTask(braravikProvider.get(), srcUuid).start();
                        } else {
                            LOG.warn("Null src uuid for disconnect the concurrent sessions");
                        }
                    }
                    LOG.trace("");
                    connectorCallback.dismissProgressDialog();
                    connectorCallback.onSnackbarDismissed();
                }
            }
            break;
            // Sends the user to login without auto-login and closes this screen.
            case "FailedDialogWithLogoutTag": {
                ((RemoteApp) getApplicationContext()).startLoginActivity(LogoutMode.LOGOUT_AND_NO_AUTO_LOGIN);
                exitActivity();
            }
            break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        LOG.trace("requestCode:{}, resultCode:{}, data:{}", requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
        // Permission codes go to the permission view model; file codes reach only a
        // FileManagerFragment, not FileManagerFragment2.
        switch (requestCode) {
            case REQUEST_PERMISSION:
            case REQUEST_MANAGE_STORAGE:
            case REQUEST_MANAGE_MEDIA: {
                permissionViewModel.dispatchActivityResult(this, requestCode);
            }
            break;
            // file manager browse and location requests
            case 201:
            case 202:
            case 203:
            case 204:
                if (currentFragment instanceof FileManagerFragment) {
                    ((FileManagerFragment) currentFragment).onActivityResult(requestCode, resultCode, data);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {

        LOG.trace("");

        // A fragment that handles back consumes it; otherwise a session asks before quitting, and
        // without one the attempt is cancelled and normal back runs.
        if (currentFragment != null) {
            if ((currentFragment instanceof FileTransferFragment)
                    && ((FileTransferFragment) currentFragment).handleBackPress()) {
                LOG.warn("ActivityBack press action handled by fragment");
                return;
            }
        }

        if (inSession) {
            showSessionQuitDialog();
        } else {
            if (connectorViewModel != null) {
                connectorViewModel.cancel();
            }

            super.onBackPressed();
        }
    }

    /**
     * Order matters: binding and prefs first because sourceKey and setupViews need them,
     * parseIntent before setupViews, the connector view model before the saved-id check, and the
     * permission and file view models before initViewState and the observers.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        LOG.trace("this:{}", this);
        super.onCreate(savedInstanceState);

        binding = MainScreenBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        appComponent = ((AppComponent) getApplication()).getSettings();
        if (null == appComponent) {
            ((RemoteApp) getApplicationContext()).startLoginActivity(LogoutMode.LOGOUT_AND_AUTO_LOGIN);
            exitActivity();
            return;
        }

        preference = new UserPrefs(getApplicationContext(), appComponent);
        sessionView = new ConnectorPresenter(new SessionConnectView(connectorCallback));

        credentialViewModel = new ViewModelProvider(this,
                new CryptoServerViewModelFactory(this)).get(CryptoServerViewModel.class);

        serverViewModel = new ViewModelProvider(this,
                new ServerViewModelFactory(this)).get(ServerViewModel.class);

        sourceKey = HostHashUtils.hashHostPort(preference.isAccountFlag(),
                preference.getAccountName(),
                preference.getAccountKey());

        final Intent intent = getIntent();
        try {
            parseIntent(intent);
        } catch (IllegalArgumentException ex) {
            LOG.warn("FileTransferActivity onCreate exception:\n", ex);
            exitActivity();
            return;
        }

        setupViews();

        // Tasks opened by the reconnect launch are registered with the task notifier under their
        // task id.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_MULTIPLE_TASK) == Intent.FLAG_ACTIVITY_MULTIPLE_TASK) {
            final RemoteApp app = ((RemoteApp) getApplication());
            app.getTaskNotifier().addTask(getTaskId(), serverBean.getUuid(),
                    ConditionalText.fromServerBean(serverBean).get(),
                    sessionOption.quality, sessionOption.locale);
        }

        connectorViewModel = new ViewModelProvider(this,
                new ViewModelFactory(getApplicationContext())).get(ConnectorViewModel.class);

        if (savedInstanceState != null) {
            sessionId = savedInstanceState.getLong("mSessionId");
        }
        // A nonzero saved session id with no session in the connector view model closes the screen
        // with a toast.
        if (connectorViewModel.getBuilder() == null && sessionId != 0L) {
            Toast.makeText(FileTransferActivity.this,
                    getString(AppResources.StringIds.session_unavailable),
                    Toast.LENGTH_LONG).show();
            exitActivity();
            return;
        }

        connectorViewModel.dispatch(((RemoteApp) getApplication()).getAppIntentHolder());

        permissionViewModel = new ViewModelProvider(this,
                new PermissionViewModelFactory()).get(PermissionViewModel.class);
        fileViewModel = new ViewModelProvider(this,
                new AppViewModelFactory()).get(FileTransferViewModel.class);

        viewState.initViewState();

        // The flags map crosswise: transferEnabled drives edit mode, editEnabled drives
        // select-target mode, and selectAllEnabled drives transfer mode.
        fileViewModel.getTransferEnabled().observe(this, enabled -> {
            if (enabled == null) return;
            viewState.setEditMode(enabled);
        });

        fileViewModel.getEditEnabled().observe(this, enabled -> {
            if (enabled == null) return;
            viewState.setSelectTargetMode(enabled);
        });

        fileViewModel.getSelectAllEnabled().observe(this, enabled -> {
            if (enabled == null) return;
            viewState.setTransferMode(enabled);
        });
    }

    /**
     * Binding registers the session listener; the permission request with ignore true leads to
     * startConnection once granted.
     */
    @Override
    protected void onStart() {
        LOG.trace("");
        super.onStart();
        serviceCallback.bind(this);
        serviceCallback.doCloudStart();

        requestPermission(true);
    }

    @Override
    protected void onResume() {
        LOG.trace("");
        // The observer is added before super.onResume and removed in onPause.
        connectorViewModel.get().observeForever(sessionStateObserver);

        super.onResume();
    }

    @Override
    protected void onPause() {
        LOG.trace("");
        // The pause request is sent even while sessionId is still 0.
        serviceCallback.doSessionPause(sessionId);
        connectorViewModel.get().removeObserver(sessionStateObserver);
        super.onPause();
    }

    @Override
    protected void onStop() {
        LOG.trace("");
        super.onStop();

        // Unbinding when not bound throws IllegalArgumentException, which is logged.
        if (permissionViewModel != null) permissionViewModel.reset();

        try {
            serviceCallback.unbind(this);
        } catch (IllegalArgumentException e) {
            LOG.warn("Exception:\n", e);
        }
        // Drops every pending message and posted runnable, including a scheduled 701 expiry and
        // queued attach or detach work. Message 700 is posted again only from
        // showSessionClosed.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onDestroy() {
        LOG.trace("this:{}", this);
        super.onDestroy();

        // Removes the task that onCreate registered for reconnect launches.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_MULTIPLE_TASK) == Intent.FLAG_ACTIVITY_MULTIPLE_TASK) {
            final RemoteApp app = ((RemoteApp) getApplication());
            final int taskId = getTaskId();
            app.getTaskNotifier().removeTask(taskId);
        }
    }

    /**
     * Beans are saved under their canonical class names; onCreate reads only "mSessionId", and the
     * beans come back in onRestoreInstanceState, which runs after onStart.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        LOG.trace("");
        if (outState != null) {
            outState.putSerializable(ServerBean.class.getCanonicalName(), serverBean);
            outState.putLong("mSessionId", sessionId);
            outState.putSerializable(SessionConfig.class.getCanonicalName(), sessionOption);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        LOG.trace("");
        if (savedInstanceState == null) return;

        // The session id is restored only when the server bean was saved with it.
        if (savedInstanceState.containsKey(ServerBean.class.getCanonicalName())) {
            serverBean = (ServerBean) savedInstanceState.getSerializable(ServerBean.class.getCanonicalName());
            sessionId = savedInstanceState.getLong("mSessionId");
        }
        if (savedInstanceState.containsKey(SessionConfig.class.getCanonicalName())) {
            sessionOption =
                    (SessionConfig) savedInstanceState.getSerializable(SessionConfig.class.getCanonicalName());
        }
        // Saved dialog state is handed to the delegate before the progress dialog lookup.
        connectorCallback.clearDialogs(savedInstanceState);

        restoreProgressDialog(savedInstanceState);
    }

    private void restoreProgressDialog(Bundle savedInstanceState) {
        LOG.trace("");
        if (savedInstanceState == null) return;

        final FileTransferProgressDialog dialog = (FileTransferProgressDialog) getSupportFragmentManager().findFragmentByTag("FileTransferProgressDialog");
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        final int id = item.getItemId();

        // Home behaves like back without fragment handling; exit cleans up the session and closes;
        // close and end clean up the session and fall through to the default handling.
        if (id == android.R.id.home) {
            exitOrQuit();
            return true;
        } else if (id == AppResources.Id.menu_exit) {
            serviceCallback.doSessionCleanup(sessionId);
            exitActivity();
            return true;
        } else if (id == AppResources.Id.menu_close_session
                || id == AppResources.Id.menu_end_session) {
            serviceCallback.doSessionCleanup(sessionId);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the main storage request is forwarded; other codes are left to the base class.
        switch (requestCode) {
            case REQUEST_PERMISSION: {
                permissionViewModel.dispatchRequestPermissionsResult(this, requestCode,
                        permissions, grantResults);
            }
            break;
            default:
                break;
        }
    }
}
