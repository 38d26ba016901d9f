/*
 * Shows and edits one remote computer's detail page, driven by the ServerItem2 passed under the
 * "ServerListItem" extra or restored from saved state. A presenter fills the views, and three
 * spinners read and write the server's connection options (resolution, legacy mode, QUIC) as a
 * ConnectOptionRecord through RoomViewModel, with resolutionRecord shared by every spinner
 * listener. Each action first opens a dialog whose tag is also its request key.
 * dialogResultListener turns a confirmed result into a DetailViewModel or WakeupViewModel call,
 * and a matching observer drives the progress dialog, error hints and the auth-failure logout.
 * finish hands back whether the caller should refresh.
 */
package com.galsario.remote;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.core.content.ContextCompat;
import androidx.core.view.WindowCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentResultListener;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.appbar.AppBarLayout;
import com.galsario.braravik.BitFlags;
import com.galsario.braravik.json.BraravikServerDetailJson;
import com.galsario.braravik.json.BraravikServiceTokenJson;
import com.galsario.remote.bean.ResolutionConfig.Resolution;
import com.galsario.remote.bean.ServerInfo;
import com.galsario.remote.bean.feature.FeatureManager;
import com.galsario.remote.database.BaseQuery;
import com.galsario.remote.database.ConnectOptionRecord;
import com.galsario.remote.database.Credential;
import com.galsario.remote.database.viewmodel.CryptoServerViewModel;
import com.galsario.remote.database.viewmodel.CryptoServerViewModelFactory;
import com.galsario.remote.database.viewmodel.RoomViewModel;
import com.galsario.remote.database.viewmodel.RoomViewModelFactory;
import com.galsario.remote.detail.DetailViewModel;
import com.galsario.remote.detail.DetailVisibility;
import com.galsario.remote.detail.ServerDetailPresenter;
import com.galsario.remote.detail.ShortcutHelper;
import com.galsario.remote.detail.UpgradeController;
import com.galsario.remote.dialog.CommonDialog;
import com.galsario.remote.dialog.NoteDialogFragment;
import com.galsario.remote.dialog.ProgressDialogFragment;
import com.galsario.remote.dialog.RenameDialogFragment;
import com.galsario.remote.feature.FeatureViewModel;
import com.galsario.remote.login.LoginView;
import com.galsario.remote.preference.UserPrefs;
import com.galsario.remote.serverlist.ServerItem2;
import com.galsario.remote.service.ClientServiceApi;
import com.galsario.remote.service.ClientServiceProxy;
import com.galsario.remote.service.PolicyManager;
import com.galsario.remote.session.SessionInfoBuilder;
import com.galsario.remote.utils.HostHashUtils;
import com.galsario.remote.utils.NetworkUtils;
import com.galsario.remote.utils.SessionRegistry;
import com.galsario.remote.utils.ViewUtil;
import com.galsario.remote.vault.VaultUtils;
import com.galsario.remote.wol.WakeOnLanHelperJni;
import com.galsario.remote.wol.WakeupViewModel;
import com.galsario.remote.wol.WakeupViewModelFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import common.CommonResources;
import app.ui.binding.ComputerDetailBinding;

/**
 * Holds serverItem as the one source for the server's uuid, session key and flags; onCreate sets
 * it before bindListeners and initialize run, and both read it directly.
 */
public class SRSDetailActivity extends BaseActivity implements ServiceMarker {
    static final Logger LOG15 = LoggerFactory.getLogger("ST-Detail");

    /**
     * Set to false in initialize; while true, loadServerDetail returns without fetching, as it
     * also does for servers that have a session key.
     */
    private boolean offlineMode;

    /**
     * Taken from the intent, or from the saved state after recreation, and saved again in
     * onSaveInstanceState; a successful rename updates its name and a detail fetch stores the
     * detail on it.
     */
    ServerItem2 serverItem;

    ComputerDetailBinding binding;
    private LoginView appComponent;
    private BraravikProvider accountProvider;
    private ShortcutHelper shortcutLauncher;
    private ServerDetailPresenter detailPresenter;
    private DetailViewModel detailViewModel;
    private RoomViewModel resolutionViewModel;
    private CryptoServerViewModel credentialViewModel;
    private WakeupViewModel wakeViewModel;
    private AccountItem account;
    private UserPrefs preference;
    /**
     * The account key set in initialize; it is the first part of every database query, option
     * record and credential written here, so options and credentials are kept per account and
     * server.
     */
    private String cacheKey;
    /**
     * Backing list of the resolution spinner's adapter; setupResolutionSpinner refills it and
     * loadResolutionPreference searches it by index to select a stored resolution, so it must be
     * filled before records arrive.
     */
    private final List<ResolutionOption> resolutionOptions = new ArrayList<>();
    /**
     * Single worker handed to the UpgradeController as its retry scheduler; onDestroy calls
     * shutdownNow on it, which also drops tasks still queued.
     */
    private final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
    /**
     * Eight options for servers that are neither client-native nor server-native-only. The context
     * argument is not used: labels come from the activity's getString when the lambda is invoked,
     * so it can only be called once the activity is attached.
     */
    private final ResolutionProvider resolutionsFull = context -> new ResolutionOption[]{
            new ResolutionOption(Resolution.RESOLUTION_800_600, getString(R.string.detail_resolution_800_600)),
            new ResolutionOption(Resolution.RESOLUTION_1024_768, getString(R.string.detail_resolution_1024_768)),
            new ResolutionOption(Resolution.RESOLUTION_1280_800, getString(R.string.detail_resolution_1280_800)),
            new ResolutionOption(Resolution.RESOLUTION_1366_768, getString(R.string.detail_resolution_1366_768)),
            new ResolutionOption(Resolution.RESOLUTION_1600_900, getString(R.string.detail_resolution_1600_900)),
            new ResolutionOption(Resolution.RESOLUTION_1920_1080, getString(R.string.detail_resolution_1920_1080)),
            new ResolutionOption(Resolution.RESOLUTION_SERVER_NATIVE, getString(R.string.detail_resolution_server_native)),
            new ResolutionOption(Resolution.RESOLUTION_CLIENT_NATIVE, getString(R.string.detail_resolution_client_native))
    };
    /**
     * Seven options, the full list without server-native, chosen when the server reports
     * client-native.
     */
    private final ResolutionProvider resolutionsNoNative = context -> new ResolutionOption[]{
            new ResolutionOption(Resolution.RESOLUTION_800_600, getString(R.string.detail_resolution_800_600)),
            new ResolutionOption(Resolution.RESOLUTION_1024_768, getString(R.string.detail_resolution_1024_768)),
            new ResolutionOption(Resolution.RESOLUTION_1280_800, getString(R.string.detail_resolution_1280_800)),
            new ResolutionOption(Resolution.RESOLUTION_1366_768, getString(R.string.detail_resolution_1366_768)),
            new ResolutionOption(Resolution.RESOLUTION_1600_900, getString(R.string.detail_resolution_1600_900)),
            new ResolutionOption(Resolution.RESOLUTION_1920_1080, getString(R.string.detail_resolution_1920_1080)),
            new ResolutionOption(Resolution.RESOLUTION_CLIENT_NATIVE, getString(R.string.detail_resolution_client_native))
    };
    /**
     * A single server-native option, chosen for server-native-only servers, which leaves the
     * spinner nothing else to pick.
     */
    private final ResolutionProvider resolutionsServerOnly = context -> new ResolutionOption[]{
            new ResolutionOption(Resolution.RESOLUTION_SERVER_NATIVE, getString(R.string.detail_resolution_server_native))
    };

    /**
     * Two labels for the legacy spinner; LegacyPpSwitchListener reads position 0 as off and
     * position 1 as legacy on.
     */
    private final LabelProvider quicLabelsWithNative = context -> {
        String[] labels = {
                context.getString(R.string.quic_state_auto),
                context.getString(R.string.enable),
        };
        return labels;
    };

    /**
     * Two labels for the QUIC spinner when the server has feature bit 95; position 0 stores quic
     * false and position 1 stores quic true.
     */
    private final LabelProvider quicLabels = context -> {
        String[] labels = {
                context.getString(R.string.quic_state_auto),
                context.getString(R.string.enable),
        };
        return labels;
    };
    /**
     * One label used when the server lacks feature bit 95, so the disabled QUIC spinner can only
     * show the off state.
     */
    private final LabelProvider quicOffLabel = context -> {
        String[] labels = {
                context.getString(R.string.quic_state_disable),
        };
        return labels;
    };

    /**
     * Dialog tags double as fragment result request keys: showDialog registers
     * dialogResultListener under the same string it shows the dialog with, and
     * restoreDialogListeners looks dialogs up by it after recreation.
     */
    private static final String SAFE_MODE_REBOOT_TAG = "TAG_SAFE_MODE_REBOOT";
    private static final String CLEAR_CREDENTIALS_TAG = "TAG_CLEAR_CREDENTIALS";
    private static final String DISCONNECT_SESSION_TAG = "TAG_DISCONNECT_SESSION";
    private static final String HINT_DIALOG_TAG = "HintDialogTag";
    private static final String REMOTE_WAKE_RESULT_TAG = "RemoteWakeResultTag";
    private static final String AUTH_FAILED_TAG = "TAG_AUTH_FAILED";
    private static final String UPGRADE_TAG = "TAG_UPGRADE";
    private static final String SHORTCUT_TIP_DIALOG_TAG = "shortcut_tip_dialog";
    private static final String COMPATIBLE_WARNING_TAG = "COMPATIBLE_WARNING_TAG";
    private static final String DELETE_COMPUTER_TAG = "TAG_DELETE_COMPUTER";
    private static final String RESTART_STREAMER_TAG = "TAG_RESTART_STREAMER";
    private static final String NORMAL_REBOOT_TAG = "TAG_NORMAL_REBOOT";

    /**
     * Set by markRefresh and sent back by finish under "refresh" so the caller knows to reload;
     * nothing here resets it.
     */
    private boolean refreshNeeded;
    /**
     * Activity-scoped NoteDialogFragment view model created in onCreate; serverDetailObserver and
     * showNoteDialog keep its note text and read-only flag matching the header.
     */
    private NoteDialogFragment.NoteViewModel noteViewModel;
    private Handler handler;
    /**
     * Set only at the end of onCreate, after initialize has already started the detail fetch, so
     * the observers that use it check it for null.
     */
    private UpgradeController detailLoader;
    private SessionInfoBuilder trackingInfo;

    /**
     * The loaded or last written option record. It stays null until loadResolutionPreference
     * receives a record or a spinner change creates one; listeners change it in place when
     * present, so all three options stay in one record.
     */
    private ConnectOptionRecord resolutionRecord = null;

    private final String REMOTE_WAKE_HINT_TAG = "RemoteWakeHintTag";

    /**
     * OK on the wake result dialog marks a refresh, so the caller reloads after a wake request.
     */
    private final DialogInterface.OnClickListener wakeResultClickListener = (dialog, which) -> {
        LOG15.trace("");
        markRefresh();
    };

    /**
     * The upgrade dialog's "upgrade now" button requests an access token for this server and sends
     * the result through errorToastObserver, the same path the update button uses.
     */
    private final DialogInterface.OnClickListener upgradeClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            detailViewModel.fetchAccessToken(
                accountProvider.get(),
                serverItem.getServerInfo().getUuid()
            ).observe(SRSDetailActivity.this, errorToastObserver);
        }
    };

    /**
     * Opens the upgrade link in a browser; FLAG_ACTIVITY_NO_HISTORY keeps that page off the back
     * stack, and a device with no handler only logs.
     */
    private final DialogInterface.OnClickListener upgradeLinkClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.detail_upgrade_link)));
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                LOG15.error("startActivity error :\n", e);
            }

        }
    };

    /**
     * Receives fetchServerDetail results. LOADING is ignored; ERROR hands control to the
     * UpgradeController's retry, whose scheduler was given loadServerDetail in onCreate.
     */
    private final Observer<Resource<BraravikServerDetailJson>> serverDetailObserver = new Observer<Resource<BraravikServerDetailJson>>() {
        @Override
        @UiThread
        public void onChanged(Resource<BraravikServerDetailJson> data) {
            switch (data.status) {
                case SUCCESS:
                    BraravikServerDetailJson detail = data.data;
                    // The detail is stored on serverItem so later actions can read it, such as the
                    // disconnect message naming who is connected.
                    serverItem.setDetail(detail);
                    detailPresenter.updateData(detail);
                    // A note tag of 16 counts as read-only, both here and in the note click
                    // handler; the note view model is seeded with the text the presenter has just
                    // shown.
                    Integer tag = (Integer) binding.computerNote.getTag();
                    boolean readOnly = tag != null && 16 == tag;
                    String content = binding.computerNote.getText().toString();
                    noteViewModel.setNote(content);
                    noteViewModel.setReadOnly(readOnly);
                    if (detailLoader != null) {
                        detailLoader.onServerDetail(detail);
                    }
                    break;
                case ERROR:
                    if (detailLoader != null) {
                        detailLoader.retry();
                    }
                    break;
            }
        }
    };

    /**
     * Receives renameServer results; the name comes from the result's data and falls back to an
     * empty string when absent or empty.
     */
    private final Observer<Resource<DetailViewModel.ResultData>> renameObserver = new Observer<Resource<DetailViewModel.ResultData>>() {
        @Override
        public void onChanged(Resource<DetailViewModel.ResultData> data) {
            DetailViewModel.ResultData result = data.data;
            String name = (result != null && !TextUtils.isEmpty((String) result.data)) ?
                    (String) result.data : "";
            switch (data.status) {
                case SUCCESS:
                    dismissProgressDialog();
                    binding.computerName.setText(name);
                    serverItem.getServerInfo().setName(name);
                    markRefresh();
                    break;
                case ERROR:
                    // An auth error opens the non-cancelable auth-failed dialog, whose result logs
                    // out; other errors toast and reopen the rename dialog with the returned name
                    // so the user can try again.
                    if (result != null && result.authError) {
                        showDialog(null, data.message, AUTH_FAILED_TAG, false);
                    } else {
                        Toast.makeText(SRSDetailActivity.this, data.message, Toast.LENGTH_LONG).show();
                        showRenameDialog(name);
                        dismissProgressDialog();
                    }
                    break;
                case LOADING:
                    showProgressDialog(getString(CommonResources.CommonStrings.loading));
                    break;
                default:
                    dismissProgressDialog();
            }
        }
    };

    /**
     * Receives updateNote results; an empty or missing note falls back to the note hint text, so a
     * cleared note shows the hint.
     */
    private final Observer<Resource<DetailViewModel.ResultData>> noteObserver = new Observer<Resource<DetailViewModel.ResultData>>() {
        @Override
        public void onChanged(Resource<DetailViewModel.ResultData> data) {
            DetailViewModel.ResultData result = data.data;
            String note = (result != null && !TextUtils.isEmpty((String) result.data)) ?
                    (String) result.data : getString(R.string.security_note_hint);
            switch (data.status) {
                case SUCCESS:
                    dismissProgressDialog();
                    binding.computerNote.setText(note);
                    break;
                case ERROR:
                    if (result != null && result.authError) {
                        showDialog(null, data.message, AUTH_FAILED_TAG, false);
                    } else {
                        Toast.makeText(SRSDetailActivity.this, data.message, Toast.LENGTH_LONG).show();
                        // On failure the note dialog reopens under the same read-only rule as the
                        // click handler.
                        Integer tag = (Integer) binding.computerNote.getTag();
                        boolean readOnly = tag != null && 16 == tag;
                        showNoteDialog(note, readOnly);
                        dismissProgressDialog();
                    }
                    break;
                case LOADING:
                    showProgressDialog(getString(CommonResources.CommonStrings.loading));
                    break;
                default:
                    dismissProgressDialog();
            }
        }
    };

    /**
     * Receives the result of the call made when a delete is confirmed; success marks a refresh and
     * finishes, so the caller gets refresh=true.
     */
    private final Observer<Resource<DetailViewModel.ResultData>> deleteObserver = data -> {
        DetailViewModel.ResultData result = (DetailViewModel.ResultData) data.data;
        switch (data.status) {
            case SUCCESS:
                markRefresh();
                dismissProgressDialog();
                finish();
                break;
            case ERROR:
                dismissProgressDialog();
                if (result != null && result.authError) {
                    showDialog(null, data.message, AUTH_FAILED_TAG, false);
                } else {
                    showHintDialog(null, data.message);
                }
                break;
            case LOADING:
                showProgressDialog(getString(CommonResources.CommonStrings.loading));
                break;
            default:
                dismissProgressDialog();
        }
    };

    /**
     * Shared by all three restart actions. There is no SUCCESS branch, so success only dismisses
     * the progress dialog through default.
     */
    private final Observer<Resource<DetailViewModel.ResultData>> rebootObserver = data -> {
        DetailViewModel.ResultData result = (DetailViewModel.ResultData) data.data;
        switch (data.status) {
            case ERROR:
                dismissProgressDialog();
                if (result != null) {
                    if (result.authError) {
                        showDialog(null, data.message, AUTH_FAILED_TAG, false);
                    } else {
                        String message = null;
                        // The result's integer picks the hint title: 1 for alternate mode, 2 for
                        // streamer restart, 3 for safe mode, matching the titles of the three
                        // confirm dialogs; any other value leaves the title null. A null result
                        // shows nothing beyond the dismissal.
                        switch ((Integer) result.data) {
                            case 1:
                                message = getString(R.string.quick_restart_hint_alternate_mode);
                                break;
                            case 2:
                                message = getString(R.string.quick_restart_hint_srs_restart);
                                break;
                            case 3:
                                message = getString(R.string.quick_restart_hint_safe_mode);
                                break;
                        }
                        showHintDialog(message, data.message);
                    }
                }
                break;
            case LOADING:
                showProgressDialog(getString(CommonResources.CommonStrings.loading));
                break;
            default:
                dismissProgressDialog();
        }
    };

    /**
     * Receives fetchCheck after a disconnect; success only dismisses the progress dialog.
     */
    private final Observer<Resource<DetailViewModel.ResultData>> disconnectObserver = data -> {
        DetailViewModel.ResultData result = (DetailViewModel.ResultData) data.data;
        switch (data.status) {
            case ERROR:
                dismissProgressDialog();
                if (result != null && result.authError) {
                    showDialog(null, data.message, AUTH_FAILED_TAG, false);
                } else {
                    showHintDialog(getString(R.string.detail_disconnect_btn), data.message);
                }
                break;
            case LOADING:
                showProgressDialog(getString(CommonResources.CommonStrings.loading));
                break;
            default:
                dismissProgressDialog();
        }
    };

    /**
     * Uses a raw Resource; on ERROR its data is read as an Integer status code. Statuses other
     * than the three handled change nothing, including the progress dialog.
     */
    private final Observer<Resource> wakeObserver = data -> {
        if (data != null) {
            LOG15.trace("ST-Wake, status:{}", data.status);
            switch (data.status) {
                case SUCCESS: {
                    dismissProgressDialog();
                    ServerInfo s = serverItem.getServerInfo();
                    String title = getString(R.string.detail_remote_wake_title);
                    String message;
                    // Without a server message, success builds one from the server name (empty
                    // when there is no server info) followed by a wait hint.
                    if (TextUtils.isEmpty(data.message)) {
                        message = String.format(getString(R.string.detail_remote_wake_message), s == null ? "" : s.getName()) + "\n\n"
                                + getString(R.string.detail_remote_wake_result_wait_message);
                    } else {
                        message = data.message;
                    }
                    showRemoteWakeResult(title, message);
                    break;
                }
                case ERROR: {
                    dismissProgressDialog();
                    String title = getString(R.string.detail_remote_wake_title);
                    String message;
                    // A server message wins; otherwise code 4 selects the agent-connected text,
                    // and any other or missing code falls back to the generic hint, each under the
                    // error prefix.
                    if (!TextUtils.isEmpty(data.message)) {
                        message = data.message;
                    } else if (data.data != null && ((Integer) data.data) == 4) {
                        message = getString(R.string.detail_remote_wake_result_error_prefix)
                                + "\n"
                                + getString(R.string.detail_remote_wake_status_error_agent_connected);
                    } else {
                        message = getString(R.string.detail_remote_wake_result_error_prefix)
                                + "\n"
                                + getString(R.string.detail_remote_wake_hint_from_your_computer);
                    }

                    showRemoteWakeResult(title, message);

                    break;
                }
                case LOADING:
                    showProgressDialog(getString(CommonResources.CommonStrings.loading));
                    break;
            }

        }

    };

    /**
     * Handles fetchServiceToken from the shortcut button. LOADING and unknown statuses return
     * early; SUCCESS breaks out to the token handling after the switch.
     */
    private final Observer<Resource<BraravikServiceTokenJson>> shortcutObserver = data -> {
        switch (data.status) {
            case SUCCESS:
                break;
            case ERROR:
                dismissProgressDialog();
                showHintDialog(getString(R.string.detail_disconnect_btn), data.message);
                break;
            case LOADING:
                showProgressDialog(getString(CommonResources.CommonStrings.loading));
                return;
            default:
                dismissProgressDialog();
                return;
        }
        dismissProgressDialog();

        BraravikServiceTokenJson json = (BraravikServiceTokenJson) data.data;

        // A missing token payload only toasts, and no shortcut is created.
        if (json == null) {
            Toast.makeText(SRSDetailActivity.this, "data error!", Toast.LENGTH_SHORT).show();
            return;
        }

        String token = json.getToken();
        LOG15.trace("shortcut token received");

        // The shortcut is pinned with the token and serverItem, then the tip dialog appears unless
        // the user opted out.
        shortcutLauncher.createShortcut(token, serverItem);
        showShortcutTipDialog();
    };

    /**
     * Observes access-token requests from the update button and the upgrade dialog. Every result,
     * loading included, goes to the UpgradeController with the current server detail; only
     * non-success, non-loading results with a message are toasted.
     */
    private final Observer<Resource<DetailViewModel.ResultData>> errorToastObserver = new Observer<Resource<DetailViewModel.ResultData>>() {
        @Override
        public void onChanged(Resource<DetailViewModel.ResultData> data) {
            if (data != null) {
                if (detailLoader != null) {
                    BraravikServerDetailJson detail = detailViewModel.getServerDetailData().getValue().data;
                    detailLoader.onLoadResult(data, detail);
                }

                switch (data.status) {
                    case SUCCESS:
                    case LOADING:
                        break;
                    default:

                        if (!TextUtils.isEmpty(data.message)) {
                            Toast.makeText(getBaseContext(), data.message, Toast.LENGTH_SHORT).show();
                        }
                        break;
                }
            }
        }
    };

    /**
     * Gives the activity a client service connection: bound in onStart, unbound in onStop and used
     * by stopSession; its bind callbacks do no work here.
     */
    private class ServiceCallbackListener extends ClientServiceProxy {
        @Override
        public void onBound(ClientServiceApi s) {

        }

        @Override
        public void onUnbinding(ClientServiceApi s) {

        }

        @Override
        public void onUnbound(ClientServiceApi s) {

        }
    }

    private final ServiceCallbackListener serviceListener = new ServiceCallbackListener();

    /**
     * One handler for every dialog result, switched on the request key, which equals the dialog
     * tag. Confirm dialogs act only on BUTTON_POSITIVE, and each server call is preceded by
     * checkNetworkAvailable, which shows its own hint on failure.
     */
    private FragmentResultListener dialogResultListener = new FragmentResultListener() {
        @Override
        public void onFragmentResult(@NonNull String requestKey, @NonNull Bundle bundle) {
            switch (requestKey) {
                case "RenameDialogFragment": {
                    // The rename dialog returns the new name under its own tag as the bundle key.
                    String name = bundle.getString("RenameDialogFragment");
                    if (checkNetworkAvailable()) {
                        detailViewModel.renameServer(
                                accountProvider.get(),
                                serverItem.getServerInfo().getUuid(),
                                name
                        ).observe(SRSDetailActivity.this, renameObserver);
                    }
                    break;
                }
                case "NoteDialogFragment": {
                    NoteDialogFragment.NoteResult result = NoteDialogFragment.NoteResult.fromBundle(bundle);
                    // A missing note result is sent as an empty note.
                    String note = result != null ? result.notes : "";
                    if (checkNetworkAvailable()) {
                        detailViewModel.updateNote(
                                accountProvider.get(),
                                serverItem.getServerInfo().getUuid(),
                                note
                        ).observe(SRSDetailActivity.this, noteObserver);
                    }
                    break;
                }
                case DELETE_COMPUTER_TAG: {
                    CommonDialog.DialogResult result = CommonDialog.DialogResult.fromBundle(bundle);
                    if (result != null && result.resultCode == DialogInterface.BUTTON_POSITIVE && checkNetworkAvailable()) {
                        detailViewModel.fetchAuthTask(
                                accountProvider.get(),
                                serverItem.getServerInfo().getUuid()
                        ).observe(SRSDetailActivity.this, deleteObserver);
                    }
                    break;
                }
                case DISCONNECT_SESSION_TAG: {
                    CommonDialog.DialogResult result = CommonDialog.DialogResult.fromBundle(bundle);
                    if (result != null && result.resultCode == DialogInterface.BUTTON_POSITIVE) {
                        // Local sessions are looked up by session uuid when the server has a
                        // session key, else by server uuid, and each one is stopped through the
                        // client service before the server call.
                        ServerInfo serverInfo = serverItem.getServerInfo();
                        String id = serverInfo.getUuid();
                        if (serverInfo.hasSessionKey()) {
                            id = SessionRegistry.toSessionUuid(serverInfo.getSessionKey());
                        }
                        List<Long> sessionIdList = SessionRegistry.getInstance(SRSDetailActivity.this).getSessionIds(id);
                        if (!sessionIdList.isEmpty()) {
                            for (int i = 0; i < sessionIdList.size(); i++) {
                                stopSession(sessionIdList.get(i));
                            }
                        }
                        // The server call needs a network, but local sessions are stopped and a
                        // refresh is marked either way.
                        if (checkNetworkAvailable()) {
                            detailViewModel.fetchCheck(
                                    accountProvider.get(),
                                    serverInfo.getUuid()
                            ).observe(SRSDetailActivity.this, disconnectObserver);
                        }
                        markRefresh();
                    }
                    break;
                }
                case CLEAR_CREDENTIALS_TAG: {
                    CommonDialog.DialogResult result = CommonDialog.DialogResult.fromBundle(bundle);
                    if (result != null && result.resultCode == DialogInterface.BUTTON_POSITIVE) {
                        ServerInfo serverInfo = serverItem.getServerInfo();
                        // RDP servers have stored credentials removed by account and uuid; other
                        // servers get a Credential written under account and server key instead of
                        // a removal.
                        if (serverInfo.isRdp()) {
                            credentialViewModel.removeByQuery(new BaseQuery(cacheKey, serverInfo.getUuid()));
                        } else {
                            credentialViewModel.insert(new Credential(cacheKey, getServerKey()));
                        }
                    }
                    break;
                }
                case SAFE_MODE_REBOOT_TAG: {
                    CommonDialog.DialogResult result = CommonDialog.DialogResult.fromBundle(bundle);
                    if (result != null && result.resultCode == DialogInterface.BUTTON_POSITIVE && checkNetworkAvailable()) {
                        detailViewModel.fetchAuthErrorMode(
                                accountProvider.get(),
                                serverItem.getServerInfo().getUuid()
                        ).observe(SRSDetailActivity.this, rebootObserver);
                    }
                    break;
                }
                case NORMAL_REBOOT_TAG: {
                    CommonDialog.DialogResult result = CommonDialog.DialogResult.fromBundle(bundle);
                    if (result != null && result.resultCode == DialogInterface.BUTTON_POSITIVE && checkNetworkAvailable()) {
                        detailViewModel.fetchAlternateMode(
                                accountProvider.get(),
                                serverItem.getServerInfo().getUuid()
                        ).observe(SRSDetailActivity.this, rebootObserver);
                    }
                    break;
                }
                case RESTART_STREAMER_TAG: {
                    CommonDialog.DialogResult result = CommonDialog.DialogResult.fromBundle(bundle);
                    if (result != null && result.resultCode == DialogInterface.BUTTON_POSITIVE && checkNetworkAvailable()) {
                        detailViewModel.fetchDefaultMode(
                                accountProvider.get(),
                                serverItem.getServerInfo().getUuid()
                        ).observe(SRSDetailActivity.this, rebootObserver);
                    }
                    break;
                }
                case REMOTE_WAKE_HINT_TAG:
                    CommonDialog.DialogResult result = CommonDialog.DialogResult.fromBundle(bundle);
                    if (result != null && result.resultCode == DialogInterface.BUTTON_POSITIVE) {
                        // Confirming the wake hint starts the wake request for this server;
                        // wakeObserver then shows progress and the result dialog.
                        wakeViewModel
                                .setConfig(true, false)
                                .wakeup(serverItem.getServerInfo())
                                .observe(SRSDetailActivity.this, wakeObserver);
                    }
                    break;
                // The auth-failed dialog has only OK and cannot be cancelled, so its result always
                // logs out without auto login and closes the page.
                case AUTH_FAILED_TAG: {
                    RemoteApp app = (RemoteApp) getApplication();
                    app.logout(LogoutMode.LOGOUT_AND_NO_AUTO_LOGIN);
                    finish();
                    break;
                }
            }
        }
    };

    /**
     * Checks the arguments and launches the page for a list item. A null activity, item or server
     * info throws IllegalArgumentException before anything starts; launch failures are only
     * logged.
     */
    public static void start(Activity activity, ServerItem2 item) {
        if (activity == null || item == null || item.getServerInfo() == null) {
            throw new IllegalArgumentException("activity or SeverListItem is null");
        }

        Intent intent = new Intent(activity, SRSDetailActivity.class);
        intent.putExtra("ServerListItem", item);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LOG15.error("start SRSDetailActivity error:\n", e);
        } catch (Exception e) {
            LOG15.error("start SRSDetailActivity error:\n", e);
        }
    }

    /**
     * Returns whether a network is available; on false it has already shown the network failure
     * hint, so callers just skip their request.
     */
    private boolean checkNetworkAvailable() {
        if (!NetworkUtils.isNetworkAvailable(SRSDetailActivity.this)) {
            showHintDialog(getString(R.string.network_fail_hint),
                    getString(R.string.network_failed));
            return false;
        }
        return true;
    }

    /**
     * Fills the resolution spinner for non-RDP servers, choosing the option list from the server's
     * native flags; RDP servers hide the row. Example: a client-native server gets the seven-entry
     * list, then the entry equal to Resolution.fromNativeFlag(true) is preselected; if no entry
     * matches, the loop selects nothing.
     */
    private void setupResolutionSpinner(ServerInfo serverInfo) {
        if (!serverInfo.isRdp()) {
            ResolutionProvider resolutions = resolutionsFull;
            if (serverInfo.isClientNative())
                resolutions = resolutionsNoNative;
            else if (serverInfo.isServerNativeOnly())
                resolutions = resolutionsServerOnly;
            // The shared list is cleared first so a second call does not duplicate entries.
            resolutionOptions.clear();
            resolutionOptions.addAll(Arrays.asList(resolutions.getResolutions(this)));
            ArrayAdapter<ResolutionOption> resolutionAdapter = new ArrayAdapter<ResolutionOption>(this, R.layout.spinner_item, resolutionOptions);
            resolutionAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
            binding.resolutionSpinner.setAdapter(resolutionAdapter);

            Resolution serverResolution = Resolution.fromNativeFlag(serverInfo.isClientNative());
            for (int idx = 0; idx < resolutionOptions.size(); idx++) {
                if (resolutionOptions.get(idx).resolution.equals(serverResolution)) {
                    binding.resolutionSpinner.setSelection(idx);
                    break;
                }
            }

            // Spinners call onItemSelected for the initial adapter selection and for programmatic
            // setSelection, so writes are ignored until a touch has been seen; after that each
            // selection updates or creates resolutionRecord and writes it.
            class ResolutionSelectionListener implements AdapterView.OnItemSelectedListener, View.OnTouchListener {
                boolean touched = false;

                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    touched = true;
                    return false;
                }

                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    if (!touched) {
                        LOG15.warn("Skip to trigger write resolution for first onItemSelected called");
                        return;
                    }
                    ResolutionOption option = resolutionAdapter.getItem(i);
                    if (resolutionViewModel != null) {
                        if (resolutionRecord != null) {
                            resolutionRecord.setResolution(option.resolution.key);
                        } else {
                            // With no loaded record, the new one carries only the resolution;
                            // legacy and QUIC stay null.
                            LOG15.warn("ResolutionSpinner onItemSelected flush legacy mode to null");
                            resolutionRecord = new ConnectOptionRecord(
                                    cacheKey,
                                    getServerKey(),
                                    option.resolution.key,
                                    null,
                                    null
                            );
                        }
                        resolutionViewModel.write(resolutionRecord);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            }
            ResolutionSelectionListener listener = new ResolutionSelectionListener();
            binding.resolutionSpinner.setOnTouchListener(listener);
            binding.resolutionSpinner.setOnItemSelectedListener(listener);
        } else {
            binding.resolutionItemLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Wires the header and action buttons. It runs before initialize, so click lambdas reach
     * detailViewModel and accountProvider only when clicked, and detailPresenter is null-checked.
     * It also builds the legacy and QUIC spinners, whose adapters must be set before
     * loadResolutionPreference selects positions.
     */
    private void bindListeners() {
        ServerInfo serverInfo = serverItem.getServerInfo();
        // Shows the computer name as toolbar title only when fully collapsed (a scroll range of
        // 300 with offset -300 sums to 0) and blanks it once on leaving that state; the flag, true
        // at start and while the name shows, stops repeated title updates.
        binding.toolbarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            boolean expanded = true;

            @Override
            public void onOffsetChanged(final AppBarLayout appBarLayout, final int verticalOffset) {
                if (appBarLayout.getTotalScrollRange() + verticalOffset == 0) {
                    binding.collapseToolbar.setTitle(binding.computerName.getText());
                    expanded = true;
                } else if (expanded) {
                    binding.collapseToolbar.setTitle(" ");
                    expanded = false;
                }
            }
        });

        binding.showMore.setOnClickListener(v -> {
            if (detailPresenter != null) {
                detailPresenter.setCollapsed(false);
            }

        });
        binding.valueLanIp.setOnClickListener(v -> {
            if (detailPresenter != null) {
                detailPresenter.hasPrivateIpAddr();
            }
        });

        // A tag of 16 on the rename button marks the name read-only, so the user gets a toast
        // instead of the dialog.
        binding.renameComputer.setOnClickListener(v -> {
            Integer editor = (Integer) binding.renameComputer.getTag();
            if (editor != null && 16 == editor) {
                Toast.makeText(SRSDetailActivity.this, getText(R.string.detail_rename_readonly), Toast.LENGTH_LONG).show();
            } else {
                showRenameDialog(binding.computerName.getText().toString());
            }

        });

        // Read-only notes ignore taps, so the dialog always opens editable from here.
        binding.computerNote.setOnClickListener(v -> {
            Integer tag = (Integer) binding.computerNote.getTag();
            boolean readOnly = tag != null && 16 == tag;
            if (!readOnly) {
                showNoteDialog(binding.computerNote.getText().toString(), readOnly);
            }
        });
        // Requests a service token for this server; shortcutObserver builds the shortcut from it.
        binding.shortcutAction.setOnClickListener(v -> {
            detailViewModel.fetchServiceToken(accountProvider.get(),
                    serverItem.getServerInfo().getUuid())
                    .observe(SRSDetailActivity.this, shortcutObserver);
        });
        binding.vaultAction.setOnClickListener(v -> {
            try {
                // the vault's add-credential page, which the query below fills with this computer
                String baseUrl = FeatureViewModel.getInstance()
                        .getFeatureSet()
                        .getProducts()
                        .getDetails().description;
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(VaultUtils.buildUrl(baseUrl, binding.computerName.getText().toString())));
                startActivity(intent);

            } catch (Exception e) {
                LOG15.error("open url error!", e);
            }
        });
        // The wake hint dialog shows first; the request is sent only when it is confirmed.
        binding.wakeupComputer.setOnClickListener(v -> {
            String name = "";
            if (serverInfo != null) {
                name = serverInfo.getName();
            }
            showRemoteWakeHint(name);
        });
        // When the loaded detail names who is connected, the confirmation includes that name;
        // otherwise a generic message is used.
        binding.disconnectBtn.setOnClickListener(v -> {
            String message = getString(R.string.detail_disconnect_before);
            BraravikServerDetailJson jDetail = serverItem.getDetail();
            if (jDetail != null && jDetail.getInfo() != null && !TextUtils.isEmpty(jDetail.getInfo().getConnectedBy())) {
                message = getString(R.string.detail_disconnect_before_format, jDetail.getInfo().getConnectedBy());
            }
            showConfirmDialog(getString(R.string.detail_disconnect_btn), message, DISCONNECT_SESSION_TAG);
        });
        binding.deleteAction.setOnClickListener(v -> {
            showConfirmDialog(getString(R.string.detail_delete_computer),
                    getString(R.string.detail_delete_hint),
                    DELETE_COMPUTER_TAG);
        });
        binding.clearCredentialsAction.setOnClickListener(v -> {
            showConfirmDialog(getString(R.string.detail_clear_credentials),
                    getString(R.string.detail_clear_credentials_hint),
                    CLEAR_CREDENTIALS_TAG);
        });
        // The three restart actions share one flow: a confirm dialog with their own title, then
        // the call chosen by their tag in dialogResultListener, observed by rebootObserver.
        binding.restartSrsAction.setOnClickListener(v -> {
            showConfirmDialog(getString(R.string.quick_restart_hint_srs_restart),
                    getString(R.string.detail_delete_hint),
                    RESTART_STREAMER_TAG);
        });
        binding.normalRebootAction.setOnClickListener(v -> {
            showConfirmDialog(getString(R.string.quick_restart_hint_alternate_mode),
                    getString(R.string.detail_delete_hint),
                    NORMAL_REBOOT_TAG);
        });
        binding.safeRebootAction.setOnClickListener(v -> {
            showConfirmDialog(getString(R.string.quick_restart_hint_safe_mode),
                    getString(R.string.detail_delete_hint),
                    SAFE_MODE_REBOOT_TAG);
        });
        binding.update.setOnClickListener(v -> {
            detailViewModel.fetchAccessToken(
                    accountProvider.get(),
                    serverItem.getServerInfo().getUuid()
            ).observe(SRSDetailActivity.this, errorToastObserver);
        });
        binding.upgradeAction.setOnClickListener(v -> {
            showUpgradeDialog();
        });
        // The legacy switch appears only for server types 3 or 5 that have no session key, are
        // neither server-native-only nor client-native, and are not RDP.
        int type = serverInfo.getType();
        if (((3 == type ||  5 == type)
                && !serverInfo.hasSessionKey()
                && !serverInfo.isServerNativeOnly()
                && !serverInfo.isClientNative()
                && !serverInfo.isRdp())) {
            binding.legacyItemLayout.setVisibility(View.VISIBLE);
            ArrayAdapter<String> legacyAdapter = new ArrayAdapter<>(this, R.layout.spinner_item, quicLabelsWithNative.getLabels(this));
            legacyAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
            binding.legacySpinner.setAdapter(legacyAdapter);
            final LegacyPpSwitchListener listener = new LegacyPpSwitchListener();
            binding.legacySpinner.setOnTouchListener(listener);
            binding.legacySpinner.setOnItemSelectedListener(listener);
        } else {
            // Hide the legacy PP Switch
            binding.legacyItemLayout.setVisibility(View.GONE);
        }
        // The QUIC row shows only when the feature set has a valid "quic" feature; any exception
        // while checking counts as absent.
        FeatureManager mFeatureManager;
        boolean hasFeatureQuic = false;
        mFeatureManager = FeatureViewModel.getInstance().getFeatureSet();
        try {
            hasFeatureQuic = mFeatureManager.getFeature("quic").isValid();
        } catch (Exception e) {
            hasFeatureQuic = false;
        }
        if (hasFeatureQuic) {
            binding.quicItemLayout.setVisibility(View.VISIBLE);

            // Feature bit 95 on the server decides between the two-label, user-selectable spinner
            // and a disabled one-label spinner.
            boolean has95Bit = serverInfo.hasFeature(95);
            String[] quicLabel = has95Bit ? quicLabels.getLabels(this) : quicOffLabel.getLabels(this);
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_item, quicLabel);
            adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
            binding.quicSpinner.setAdapter(adapter);
            if (has95Bit) {
                final QuicSwitchListener quicListener = new QuicSwitchListener();
                binding.quicSpinner.setOnTouchListener(quicListener);
                binding.quicSpinner.setOnItemSelectedListener(quicListener);
                binding.quicSpinner.setEnabled(true);
                binding.titleQuic.setEnabled(true);
            } else {
                binding.quicSpinner.setEnabled(false);
                binding.titleQuic.setEnabled(false);
                // getSelectedView can return null before layout; the exception is ignored and the
                // label then stays enabled.
                try {
                    binding.quicSpinner.getSelectedView().setEnabled(false);
                } catch (Exception ignored) {
                }
                View.OnClickListener listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.support_quic_url)));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            LOG15.warn("Exception:\n", e);
                        }

                    }
                };
                // Without bit 95 a touch opens the support page instead and returns true,
                // consuming the event so the spinner never opens.
                binding.quicSpinner.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        listener.onClick(v);
                        return true;
                    }
                });
            }
        } else {
            binding.quicItemLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Lets loadResolutionPreference apply a stored QUIC choice, or null for the default.
     */
    interface SelectionCallback {
        void onSelected(Integer selectedIndex);
    }

    /**
     * Applies a QUIC selection. With bit 95 a given index is used; with null the backend policy's
     * quicFor(false) decides (true gives 1, false or any exception gives 0). Without bit 95
     * position 0 is forced and its view greyed.
     */
    private class QuicSelectionCallback implements SelectionCallback {
        @Override
        public void onSelected(Integer selectedIndex) {
            boolean hasQuicCapability = serverItem.getServerInfo().hasFeature(95);
            if (hasQuicCapability) {
                //Default
                if (selectedIndex != null) {
                    binding.quicSpinner.setSelection(selectedIndex);
                } else {
                    boolean hasPolicyQuic = false;
                    try {
                        hasPolicyQuic = PolicyManager.getInstance().getPolicy().getFeatureControl().quicFor(false);
                    } catch (Exception ignored) {
                    }

                    LOG15.trace("Apply the QUIC policy from backend, hasPolicyQuic:{}", hasPolicyQuic);
                    binding.quicSpinner.setSelection(hasPolicyQuic ? 1 : 0);
                }
            } else {
                //Disable
                binding.quicSpinner.setSelection(0);
                try {
                    binding.quicSpinner.getSelectedView().setEnabled(false);
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Observes this server's option record and applies it to the spinners. A null LiveData leaves
     * everything as set up, and a null record applies only the QUIC default. Before the user
     * touches a spinner, these setSelection calls do not write back.
     */
    private void loadResolutionPreference() {
        BaseQuery query = new BaseQuery(cacheKey, getServerKey());
        LiveData liveData = resolutionViewModel.getLiveByQuery(query);
        if (liveData == null) {
            return;
        }

        liveData.observe(this, (Observer<ConnectOptionRecord>) record -> {
            SelectionCallback quicCallback = new QuicSelectionCallback();
            if (record == null) {
                quicCallback.onSelected(null);
                return;
            }

            // Keeping the record lets the spinner listeners change one field of it rather than
            // build a new one with the other options null.
            resolutionRecord = record;
            ServerInfo s = serverItem.getServerInfo();
            // Resolution and legacy apply only to non-RDP servers, or when server info is missing;
            // QUIC is applied in every case.
            if (s == null || !s.isRdp()) {
                Resolution resolution = Resolution.fromKey(record.getResolution());
                for (int idx = 0; idx < resolutionOptions.size(); idx++) {
                    if (resolutionOptions.get(idx).resolution.equals(resolution)) {
                        binding.resolutionSpinner.setSelection(idx);
                        break;
                    }
                }
                Boolean ppLegacy = record.getPpLegacy();
                if (ppLegacy != null) {
                    // Selection 0: PpOff, 1: PpLegacy
                    binding.legacySpinner.setSelection(ppLegacy ? 1 : 0);
                }
            }

            Boolean quic = record.getQuic();
            if (quic != null) {
                LOG15.debug("Apply the user quic selection from RoomDB");
                quicCallback.onSelected(quic ? 1 : 0);
            } else {
                //Default
                quicCallback.onSelected(null);
            }
        });
    }

    /**
     * Fetches the server detail into serverDetailObserver unless the page is offline or the server
     * has a session key, in which case no detail loads. It is also the retry action given to the
     * UpgradeController.
     */
    private void loadServerDetail() {
        LOG15.trace("offline-mode:{}", offlineMode);
        if (offlineMode || serverItem.getServerInfo().hasSessionKey()) {
            return;
        }

        detailViewModel.fetchServerDetail(accountProvider.get(),
                serverItem.getServerInfo().getUuid())
                .observe(SRSDetailActivity.this, serverDetailObserver);
    }

    /**
     * Writes the QUIC choice after the first touch: position 0 stores false and position 1 stores
     * true, into resolutionRecord or a new record holding only QUIC. Nothing is written when
     * resolutionViewModel is null.
     */
    private final class QuicSwitchListener implements AdapterView.OnItemSelectedListener, View.OnTouchListener {
        private boolean touched = false;

        @Override
        public void onItemSelected(AdapterView<?> adapterView, View v, int position, long l) {
            if (!touched) {
                LOG15.warn("Skip to trigger write quic option for first onItemSelected called");
                return;
            }
            // Selection 0: Default
            if (position == 0) {
                if (resolutionViewModel != null) {
                    if (resolutionRecord != null) {
                        resolutionRecord.setQuic(false);
                    } else {
                        LOG15.warn("QuicSwitch on Click flush resolution option to null");
                        resolutionRecord = new ConnectOptionRecord(
                                cacheKey,
                                getServerKey(),
                                null,
                                null,
                                false
                        );
                    }
                    resolutionViewModel.write(resolutionRecord);
                }
            } else if (position == 1) {
                if (resolutionViewModel != null) {
                    if (resolutionRecord != null) {
                        resolutionRecord.setQuic(true);
                    } else {
                        LOG15.warn("QuicSwitch onPositiveButton flush the resolution to null");
                        resolutionRecord = new ConnectOptionRecord(
                                cacheKey,
                                getServerKey(),
                                null,
                                null,
                                true
                        );
                    }
                    resolutionViewModel.write(resolutionRecord);
                }
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {
        }

        /**
         * Returns false so the spinner still handles the touch and opens normally.
         */
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            touched = true;
            return false;
        }

    }

    /**
     * Position 0 writes legacy off at once; position 1 only opens a warning dialog, and legacy on
     * is written only if that dialog is accepted.
     */
    private final class LegacyPpSwitchListener implements AdapterView.OnItemSelectedListener, View.OnTouchListener {
        private boolean touched = false;

        @Override
        public void onItemSelected(AdapterView<?> adapterView, View v, int position, long l) {
            if (!touched) {
                LOG15.warn("Skip to trigger write resolution for first onItemSelected called");
                return;
            }
            // Selection 0: PpOff
            if (position == 0) {
                if (resolutionViewModel != null) {
                    if (resolutionRecord != null) {
                        resolutionRecord.setPpLegacy(false);
                    } else {
                        LOG15.warn("LegacyPPSwitch on Click flush resolution to null");
                        resolutionRecord = new ConnectOptionRecord(
                                cacheKey,
                                getServerKey(),
                                null,
                                false,
                                null
                        );
                    }
                    resolutionViewModel.write(resolutionRecord);
                }
            } else if (position == 1) {
                showCompatibleWarningDialog();
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            touched = true;
            return false;
        }
    }

    /**
     * Switches the header, status bar, text and icon colours between the online and offline sets.
     * A light status bar appearance is requested only when offline and not in dark mode: offline
     * on a light theme gives !(false || false) = true.
     */
    private void applyOnlineTheme(boolean onLine) {
        int statusBarColorId = (onLine ? R.color.das_color_header : R.color.das_color_header_offline);
        int headerDrawableId = (onLine ? R.drawable.das_header_img : R.drawable.ic_header_offline);
        int headerColorId = (onLine ? R.color.das_color_white : R.color.das_color_middle_gray);
        int subTitleColorId = (onLine ? R.color.das_color_white : R.color.das_color_middle_gray);
        int colorToolbarIcon = (onLine ? R.drawable.ic_arrow_back_folder_list : R.drawable.ic_arrow_back_folder_list_offline);
        int imageRenameComputerId = (onLine ? R.drawable.ic_edit_computer_name : R.drawable.ic_edit_computer_name_offline);

        binding.collapseToolbar.setContentScrim(ContextCompat.getDrawable(SRSDetailActivity.this, headerDrawableId));
        binding.toolbarLayout.setBackgroundResource(headerDrawableId);
        binding.collapseToolbar.setStatusBarScrimColor(getResources().getColor(statusBarColorId));
        binding.computerName.setTextColor(getResources().getColor(headerColorId));
        binding.computerNote.setTextColor(getResources().getColor(subTitleColorId));
        binding.computerNote.setHintTextColor(getResources().getColor(subTitleColorId));
        binding.renameComputer.setImageDrawable(ContextCompat.getDrawable(SRSDetailActivity.this, imageRenameComputerId));
        binding.collapseToolbar.setCollapsedTitleTextColor(getResources().getColor(headerColorId));
        getSupportActionBar().setHomeAsUpIndicator(colorToolbarIcon);
        View decorView = getWindow().getDecorView();
        WindowCompat.getInsetsController(getWindow(), decorView).setAppearanceLightStatusBars(!(ViewUtil.isDarkMode(SRSDetailActivity.this) || onLine));
    }

    /**
     * Builds the view models, spinners, presenter and theme, then starts both loads. It needs
     * account and serverItem from onCreate and the spinner adapters from bindListeners;
     * setupResolutionSpinner must run before loadResolutionPreference, whose records are matched
     * against its list.
     */
    private void initialize() {
        // accountProvider and cacheKey are set first because every later view model call and query
        // uses them.
        accountProvider = ((RemoteApp) getApplicationContext()).getBraravikProvider();
        shortcutLauncher = new ShortcutHelper(this, "stp", PolicyManager.getInstance().getPrimaryInfo());
        offlineMode = false;
        cacheKey = account.getAccountKey();

        // Initialize DetailViewModel
        detailViewModel = new ViewModelProvider(this).get(DetailViewModel.class);
        // If any DetailViewModel LiveData has no value yet, a progress dialog found under its tag,
        // such as one restored with the activity, is dismissed.
        if (detailViewModel.getServerDetailData().getValue() == null ||
                detailViewModel.getRenameData().getValue() == null ||
                detailViewModel.getNoteData().getValue() == null ||
                detailViewModel.getAuthData().getValue() == null ||
                detailViewModel.getModeData().getValue() == null ||
                detailViewModel.getCheckData().getValue() == null ||
                detailViewModel.getServiceTokenData().getValue() == null) {
            dismissProgressDialog();
        }

        // Initialize RoomViewModel
        resolutionViewModel = new ViewModelProvider(
                this, new RoomViewModelFactory(this)
        ).get(RoomViewModel.class);

        // Credential store used only by the clear-credentials action.
        credentialViewModel = new ViewModelProvider(
                this, new CryptoServerViewModelFactory(this)
        ).get(CryptoServerViewModel.class);

        // The wake view model gets the account provider and the Wake-on-LAN helper at
        // construction.
        wakeViewModel = new ViewModelProvider(
                SRSDetailActivity.this, new WakeupViewModelFactory(
                accountProvider,
                WakeOnLanHelperJni.getInstance()
        )).get(WakeupViewModel.class);

        // Per-account preferences; only the shortcut tip opt-out is read and written here.
        preference = new UserPrefs(this,
                account);

        ServerInfo serverInfo = serverItem.getServerInfo();

        setupResolutionSpinner(serverInfo);

        // Shortcuts need both launcher pin support and bit 27 of the policy's secondary info; a
        // missing policy counts as not allowed.
        BitFlags info = PolicyManager.getInstance().getSecondaryInfo();
        boolean hasAllowShortcut = info != null && info.getBit(27);

        boolean hasShortcut = shortcutLauncher.isPinShortcutSupported() && hasAllowShortcut;

        // Idle means no one is connected (the list's connected, which the disconnect reads too).
        // Fixed resolution covers both client-native and
        // server-native-only servers. An address-only host is locked (no web-service action); an
        // extra server, whose detail is never loaded, hides them too. Rename, restart, normal
        // reboot and disconnect are for a computer the account may manage, and its detail's
        // actions then enable them.
        boolean owner = serverInfo.canManage();
        DetailVisibility visibility = new DetailVisibility.Builder()
                .setLocked(serverInfo.isRdp())
                .setLarge(serverInfo.isClientNative() || serverInfo.isServerNativeOnly())
                .setDisabled(false)
                .setCanOpen(hasShortcut)
                .setCanPrint(false)
                .setCanRestore(false)
                .setCanMove(false)
                .setForced(false)
                .setCanRemove(false)
                .setVisible(true)
                .setActive(false)
                .setCanShare(!serverInfo.isTrusted())
                .setCanSelect(owner)
                .setCanEdit(owner)
                .setCanRename(owner)
                .setCanClone(owner)
                .setOnline(serverInfo.isOnline())
                .setHidden(serverItem.getServerInfo().hasSessionKey())
                .setCanExpand(serverInfo.isManagedServer())
                .build();

        // The presenter fills the views from serverItem under the visibility rules;
        // serverDetailObserver later feeds it the loaded detail.
        detailPresenter = new ServerDetailPresenter.Builder()
                .setBinding(binding)
                .setServerListItem(serverItem)
                .setServerBean(serverInfo)
                .setPolicy(visibility)
                .setAccount(account)
                .build();

        detailPresenter.bindView();

        // The header theme follows the online flag from the list item.
        applyOnlineTheme(serverInfo.isOnline());

        // Apply persistent Resolution preferences from RoomDB
        loadResolutionPreference();

        // Load and apply details from BraravikServerDetail
        loadServerDetail();
    }

    /**
     * Flags that the caller should reload; called after rename, delete, disconnect and wake.
     */
    public void markRefresh() {
        refreshNeeded = true;
    }

    /**
     * Always returns RESULT_OK with the refresh flag, whatever closes the page, including the
     * early exit in onCreate and the auth-failure logout.
     */
    @Override
    public void finish() {
        Intent data = new Intent();
        data.putExtra("refresh", refreshNeeded);
        setResult(RESULT_OK, data);
        super.finish();
    }

    /**
     * Order matters: the account check exits before any view work, serverItem must be read before
     * bindListeners and initialize, and the UpgradeController is created last with the saved state
     * written by its saveState.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        LOG15.trace("");
        super.onCreate(savedInstanceState);
        appComponent = ((RemoteApp) getApplicationContext()).getLoginView();
        account = appComponent.getAccount();
        // Without a signed-in account the app logs out with auto login and this page closes at
        // once.
        if (account == null) {
            ((RemoteApp) getApplicationContext()).logout(LogoutMode.LOGOUT_AND_AUTO_LOGIN);
            finish();
            return;
        }
        // Phones are locked to portrait; tablets keep their orientation.
        if (!ViewUtil.isTablet(SRSDetailActivity.this) && getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        binding = ComputerDetailBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        setSupportActionBar(binding.headToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");

        serverItem = (ServerItem2) getIntent().getSerializableExtra("ServerListItem");

        // After recreation the saved item replaces the intent's, and result listeners are
        // registered again for dialogs that survived, since those registered by the previous
        // instance ended with its lifecycle.
        if (savedInstanceState != null) {
            serverItem = (ServerItem2) savedInstanceState.getSerializable("ServerListItem");
            restoreDialogListeners(savedInstanceState);
        }

        bindListeners();
        initialize();
        noteViewModel = new ViewModelProvider(this).get(NoteDialogFragment.NoteViewModel.class);
        handler = new Handler();
        // Session info is built from the server's name, host name, port and uuid, with empty
        // strings or 0 when there is no server info.
        trackingInfo = new SessionInfoBuilder()
                .setUser(serverItem.getServerInfo() != null ? serverItem.getServerInfo().getName() : "")
                .setHost(serverItem.getServerInfo() != null ? serverItem.getServerInfo().getHostName() : "")
                .setMaxRetries(serverItem.getServerInfo() != null ? serverItem.getServerInfo().getPort() : 0)
                .setToken(serverItem.getServerInfo() != null ? serverItem.getServerInfo().getUuid() : "");

        UpgradeController controller =
                new UpgradeController(binding, savedInstanceState);
        // The controller gets the scheduler and loadServerDetail as its retry action;
        // serverDetailObserver's ERROR branch calls its retry.
        detailLoader = controller
                .setServerName(serverItem.getServerInfo() != null ? serverItem.getServerInfo().getName() : "")
                .setSessionContext(trackingInfo)
                .setRetryScheduler(scheduler,
                        SRSDetailActivity.this::loadServerDetail
                );
    }

    /**
     * Registers dialogResultListener again for each request key it handles whose dialog the
     * fragment manager still holds, so a confirmation made after rotation still reaches this
     * instance.
     */
    private void restoreDialogListeners(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            FragmentManager fm = getSupportFragmentManager();
            if (null != fm.findFragmentByTag("RenameDialogFragment")) {
                fm.setFragmentResultListener("RenameDialogFragment", this, dialogResultListener);
            }

            if (null != fm.findFragmentByTag("NoteDialogFragment")) {
                fm.setFragmentResultListener("NoteDialogFragment", this, dialogResultListener);
            }

            if (null != fm.findFragmentByTag(DELETE_COMPUTER_TAG)) {
                fm.setFragmentResultListener(DELETE_COMPUTER_TAG, this, dialogResultListener);
            }
            if (null != fm.findFragmentByTag(CLEAR_CREDENTIALS_TAG)) {
                fm.setFragmentResultListener(CLEAR_CREDENTIALS_TAG, this, dialogResultListener);
            }
            if (null != fm.findFragmentByTag(RESTART_STREAMER_TAG)) {
                fm.setFragmentResultListener(RESTART_STREAMER_TAG, this, dialogResultListener);
            }
            if (null != fm.findFragmentByTag(REMOTE_WAKE_HINT_TAG)) {
                fm.setFragmentResultListener(REMOTE_WAKE_HINT_TAG, this, dialogResultListener);
            }
            if (null != fm.findFragmentByTag(DISCONNECT_SESSION_TAG)) {
                fm.setFragmentResultListener(DISCONNECT_SESSION_TAG, this, dialogResultListener);
            }
            if (null != fm.findFragmentByTag(NORMAL_REBOOT_TAG)) {
                fm.setFragmentResultListener(NORMAL_REBOOT_TAG, this, dialogResultListener);
            }
            if (null != fm.findFragmentByTag(SAFE_MODE_REBOOT_TAG)) {
                fm.setFragmentResultListener(SAFE_MODE_REBOOT_TAG, this, dialogResultListener);
            }
            if (null != fm.findFragmentByTag(AUTH_FAILED_TAG)) {
                fm.setFragmentResultListener(AUTH_FAILED_TAG, this, dialogResultListener);
            }
        }
    }

    /**
     * Confirm dialogs always have a cancel button and can be cancelled.
     */
    private void showConfirmDialog(String title, String message, final String dialogType) {
        showDialog(title, message, dialogType, true);
    }

    /**
     * Shows a CommonDialog tagged with dialogType and does nothing if one with that tag exists.
     * The dialog reports its button as a fragment result under the same key, read by
     * dialogResultListener. With hasCancelBtn false it has only OK and cannot be dismissed by back
     * or outside taps.
     */
    private void showDialog(String title, String message, final String dialogType, boolean hasCancelBtn) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        DialogFragment dialog = (DialogFragment) fragmentManager.findFragmentByTag(dialogType);
        if (dialog == null) {
            fragmentManager.setFragmentResultListener(dialogType, this, dialogResultListener);
            CommonDialog.Builder builder = new CommonDialog.Builder()
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(getString(R.string.ok_btn), null)
                    .setCancelable(hasCancelBtn)
                    .setTag(dialogType)
                    ;
            if (hasCancelBtn)
                builder.setNegativeButton(getString(R.string.cancel_btn), null);
            fragmentManager
                    .setFragmentResultListener(dialogType, this, dialogResultListener);
            dialog = builder.create();
            // show can throw once state is saved; the failure is logged and the dialog skipped.
            try {
                dialog.show(fragmentManager, dialogType);
            } catch (Exception e) {
                LOG15.warn("Exception:\n", e);
            }
        }
    }

    /**
     * Warns before legacy mode is turned on; a second request while it is open is ignored. Cancel
     * moves the legacy spinner back to position 0, and OK writes legacy on into resolutionRecord
     * or into a new record holding only that option.
     */
    private void showCompatibleWarningDialog() {
        LOG15.trace("");
        FragmentManager fragmentManager = getSupportFragmentManager();
        DialogFragment dialog = (DialogFragment) fragmentManager.findFragmentByTag(COMPATIBLE_WARNING_TAG);
        if (dialog != null) {
            LOG15.trace("already shown showCompatibleWarningDialog dialog");
            return;
        }
        CommonDialog.Builder builder = new CommonDialog.Builder()
                .setCancelable(false)
                .setTitle(getString(R.string.profile_pp_legacy_dialog_title))
                .setMessage(getString(R.string.profile_pp_legacy_dialog_message))
                .setNegativeButton(getString(CommonResources.CommonStrings.cancel), (dialog1, which) -> {
                    binding.legacySpinner.setSelection(0);
                })
                .setPositiveButton(getString(CommonResources.CommonStrings.ok), (dialog12, which) -> {
                    if (resolutionViewModel != null) {
                        if (resolutionRecord != null) {
                            resolutionRecord.setPpLegacy(true);
                        } else {
                            LOG15.warn("LegacyWarningDialog onPositiveButton flush the resolution to null");
                            resolutionRecord = new ConnectOptionRecord(
                                    cacheKey,
                                    getServerKey(),
                                    null,
                                    true,
                                    null
                            );
                        }
                        resolutionViewModel.write(resolutionRecord);
                    }
                });
        dialog = builder.create();
        dialog.show(fragmentManager, COMPATIBLE_WARNING_TAG);
    }

    /**
     * Only one hint shows at a time: a new hint while one is open is dropped, not queued.
     */
    private void showHintDialog(String title, String message) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        final DialogFragment dialog = (DialogFragment) fragmentManager.findFragmentByTag(HINT_DIALOG_TAG);
        if (dialog == null) {
            DialogFragment newDialog = (new CommonDialog.Builder()).setTitle(title).setMessage(message).setCancelable(true).create();
            try {
                newDialog.show(fragmentManager, HINT_DIALOG_TAG);
            } catch (Exception e) {
                LOG15.warn("Exception:\n", e);
            }

        }
    }

    /**
     * The note view model is refreshed even when a note dialog is already open; a new dialog, with
     * its result listener, is created only when none exists.
     */
    private void showNoteDialog(String content, boolean readOnly) {
        LOG15.trace("note:{}, readOnly:{}", content, readOnly);
        noteViewModel.setNote(content);
        noteViewModel.setReadOnly(readOnly);
        FragmentManager fragmentManager = getSupportFragmentManager();
        DialogFragment dialog = (NoteDialogFragment) fragmentManager.findFragmentByTag("NoteDialogFragment");
        if (dialog == null) {
            fragmentManager
                    .setFragmentResultListener("NoteDialogFragment", this, dialogResultListener);
            dialog = NoteDialogFragment.newInstance(content, readOnly);
            try {
                dialog.show(fragmentManager, "NoteDialogFragment");
            } catch (Exception e) {
                LOG15.warn("Exception:\n", e);
            }

        }
    }

    /**
     * executePendingTransactions makes the new dialog findable by tag at once, so repeated LOADING
     * results do not stack dialogs and an immediate dismissProgressDialog finds it.
     */
    private void showProgressDialog(String text) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        DialogFragment dialog = (DialogFragment) fragmentManager.findFragmentByTag("ProgressDialogFragment");
        if (dialog == null) {
            dialog = ProgressDialogFragment.newInstanceWithTitle(text, null);
            try {
                dialog.show(fragmentManager, "ProgressDialogFragment");
                fragmentManager.executePendingTransactions();
            } catch (Exception e) {
                LOG15.warn("Exception:\n", e);
            }

        }
    }

    /**
     * An open rename dialog gets the new name instead of a second dialog being shown; this is how
     * a failed rename refills it.
     */
    private void showRenameDialog(String name) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        RenameDialogFragment dialog = (RenameDialogFragment) fragmentManager.findFragmentByTag("RenameDialogFragment");
        if (dialog == null) {
            dialog = RenameDialogFragment.newInstance(name, null);
            fragmentManager
                    .setFragmentResultListener("RenameDialogFragment", this, dialogResultListener);
            try {
                dialog.show(fragmentManager, "RenameDialogFragment");
                fragmentManager.executePendingTransactions();
            } catch (Exception e) {
                LOG15.warn("Exception:\n", e);
            }
        } else {
            dialog.setName(name);
        }
    }

    /**
     * Skipped once the user has chosen never to show it, a choice stored by the negative button.
     * Unlike the other dialogs, no check for an existing tag is made.
     */
    private void showShortcutTipDialog() {
        boolean disable = preference.isNeverShowShortcutTip();
        if (disable) {
            return;
        }
        FragmentManager fm = getSupportFragmentManager();
        DialogFragment dialog = new CommonDialog.Builder()
                .setCancelable(true)
                .setTitle(getString(R.string.shortcut_tip_dialog_title))
                .setMessage(getString(R.string.shortcut_tip_dialog_desc))
                .setNegativeButton(getString(R.string.settings_never_show_again), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        preference.setNeverShowShortcutTip(true);
                    }
                })
                .setPositiveButton(getString(CommonResources.CommonStrings.ok), null)
                .create();
        dialog.show(fm, SHORTCUT_TIP_DIALOG_TAG);
    }

    /**
     * The message and the learn-more button come from the UpgradeController's error; an error of 0
     * passes a null label for the neutral button.
     */
    private void showUpgradeDialog() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        final DialogFragment dialog = (DialogFragment) fragmentManager.findFragmentByTag(UPGRADE_TAG);
        if (dialog == null) {
            DialogFragment newDialog = new CommonDialog.Builder()
                    .setTitle(getString(R.string.detail_upgrade_title))
                    .setMessage(detailLoader.getErrorMessage(getApplicationContext()))
                    .setCancelable(true)
                    .setNegativeButton(getString(R.string.detail_upgrade_now),
                            upgradeClickListener)
                    .setPositiveButton(getString(CommonResources.CommonStrings.ok), null)
                    .setNeutralButton(
                            detailLoader.getError() != 0
                                    ? getString(R.string.detail_upgrade_learn_more) : null,
                            upgradeLinkClickListener)
                    .create();
            try {
                newDialog.show(fragmentManager, UPGRADE_TAG);
            } catch (Exception e) {
                LOG15.warn("Exception:\n", e);
            }
        }
    }

    /**
     * Builds the wake hint from the server name. An open hint is updated in place; otherwise a new
     * cancelable dialog with OK and cancel is shown, and its OK reaches dialogResultListener under
     * REMOTE_WAKE_HINT_TAG.
     */
    private void showRemoteWakeHint(final String name) {
        String title = getString(R.string.detail_remote_wake_title);
        String message = String.format(getString(R.string.detail_remote_wake_hint), name) + "\n\n"
                + getString(R.string.detail_remote_wake_hint_from_your_computer);
        DialogFragment dialog;
        final FragmentManager fragmentManager = getSupportFragmentManager();
        if ((dialog = (DialogFragment) fragmentManager.findFragmentByTag(REMOTE_WAKE_HINT_TAG)) != null) {
            final CommonDialog mDialog = (CommonDialog) dialog;
            mDialog.setTitle(title);
            mDialog.setMessage(message);
        } else {
            DialogFragment newDialog = new CommonDialog.Builder()
                    .setTitle(title)
                    .setMessage(message)
                    .setCancelable(true)
                    .setLinkify(true)
                    .setPositiveButton(getString(CommonResources.CommonStrings.ok), null)
                    .setNegativeButton(getString(CommonResources.CommonStrings.cancel), null)
                    .setTag(REMOTE_WAKE_HINT_TAG)
                    .create();
            try {
                fragmentManager.setFragmentResultListener(REMOTE_WAKE_HINT_TAG, this, dialogResultListener);
                newDialog.show(fragmentManager, REMOTE_WAKE_HINT_TAG);
            } catch (Exception e) {
                LOG15.warn("Exception:\n", e);
            }

        }

    }

    /**
     * Reuses an open result dialog by updating its text; a new one's OK marks a refresh through
     * wakeResultClickListener. No fragment result listener is registered for it.
     */
    private void showRemoteWakeResult(final String title, final String message) {
        DialogFragment dialog;
        final FragmentManager fragmentManager = getSupportFragmentManager();
        if ((dialog = (DialogFragment) fragmentManager.findFragmentByTag(REMOTE_WAKE_RESULT_TAG)) != null) {
            final CommonDialog mDialog = (CommonDialog) dialog;
            mDialog.setTitle(title);
            mDialog.setMessage(message);
        } else {
            DialogFragment newDialog = new CommonDialog.Builder()
                    .setTitle(title)
                    .setMessage(message)
                    .setCancelable(true)
                    .setLinkify(true)
                    .setPositiveButton(getString(CommonResources.CommonStrings.ok), wakeResultClickListener)
                    .create();
            try {
                newDialog.show(fragmentManager, REMOTE_WAKE_RESULT_TAG);
            } catch (Exception e) {
                LOG15.warn("Exception:\n", e);
            }
        }
    }

    /**
     * Same checks as start, but it returns the intent so the caller can launch it and read the
     * refresh result itself.
     */
    public static Intent createIntent(Activity activity, ServerItem2 item) {
        if (activity == null || item == null || item.getServerInfo() == null) {
            throw new IllegalArgumentException("activity or SeverListItem is null");
        }

        Intent intent = new Intent(activity, SRSDetailActivity.class);
        intent.putExtra("ServerListItem", item);
        return intent;
    }

    /**
     * Uses dismissAllowingStateLoss and an explicit remove committed allowing state loss, so
     * closing works even after onSaveInstanceState, when a plain commit would throw.
     */
    private void dismissProgressDialog() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        DialogFragment dialog = (DialogFragment) fragmentManager.findFragmentByTag("ProgressDialogFragment");
        if (dialog != null) {
            dialog.dismissAllowingStateLoss();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.remove(dialog).commitAllowingStateLoss();
        }
    }

    /**
     * Servers with a session key are keyed by it, others by uuid; option records and non-RDP
     * credentials use this key.
     */
    private String getServerKey() {
        ServerInfo s = serverItem.getServerInfo();
        if (s.hasSessionKey()) {
            return s.getSessionKey();
        } else {
            return s.getUuid();
        }
    }

    /**
     * Clears pending handler work and stops the retry scheduler so no retry runs after the page is
     * gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        scheduler.shutdownNow();
    }

    /**
     * The up arrow goes through the back dispatcher, so it behaves like the back key.
     */
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                getOnBackPressedDispatcher().onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Saves serverItem for onCreate to restore and lets the UpgradeController save its state;
     * pending handler messages are cleared.
     */
    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("ServerListItem", serverItem);
        if (detailLoader != null) {
            detailLoader.saveState(outState);
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * The service binding follows the visible lifetime: bound in onStart, released in onStop.
     */
    @Override
    protected void onStart() {
        super.onStart();
        serviceListener.bind(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        serviceListener.unbind(this);
    }

    /**
     * Stops a local session through the client service; a null id is logged and ignored.
     */
    public void stopSession(Long sessionId) {
        if (sessionId != null) {
            serviceListener.doSessionStop(sessionId);
        } else {
            LOG15.warn("doSessionStop with null sessionId");
        }
    }

    /**
     * Supplies a spinner's resolution choices; the implementations build a new array on each call.
     */
    private interface ResolutionProvider {
        ResolutionOption[] getResolutions(Context context);
    }

    private interface LabelProvider {
        String[] getLabels(Context context);
    }

    /**
     * Pairs a Resolution with its label; toString returns the label, which ArrayAdapter shows in
     * the spinner.
     */
    private static class ResolutionOption {
        final Resolution resolution;
        final String label;

        public ResolutionOption(Resolution resolution, String label) {
            this.resolution = resolution;
            this.label = label;
        }

        @Override
        public String toString() {
            return label;
        }
    }
}
