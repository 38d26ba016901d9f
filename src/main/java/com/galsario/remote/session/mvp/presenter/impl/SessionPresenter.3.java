package com.galsario.remote.session.mvp.presenter.impl;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import com.galsario.recorder.Recorder;
import com.galsario.remote.AppComponent;
import com.galsario.remote.RemotePreferences;
import com.galsario.remote.bean.DeviceInfo;
import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.ServerInfoBean;
import com.galsario.remote.bean.SessionArgs;
import com.galsario.remote.bean.ViewState;
import com.galsario.remote.bean.feature.FeatureManager;
import com.galsario.remote.detector.DefaultQualityDetector;
import com.galsario.remote.detector.QualityDetector;
import com.galsario.remote.detector.ReminderMode;
import com.galsario.remote.feature.FeatureViewModel;
import com.galsario.remote.player.RemoteInputView;
import com.galsario.remote.player.SessionEventHandler;
import com.galsario.remote.player.TouchLayout;
import com.galsario.remote.preference.PreferenceStore;
import com.galsario.remote.service.ClientServiceProxy;
import com.galsario.remote.session.BitSetHelper;
import com.galsario.remote.session.GestureState;
import com.galsario.remote.session.GestureViewModel;
import com.galsario.remote.session.LoadMode;
import com.galsario.remote.session.LoginOverlay;
import com.galsario.remote.session.PolicyConstants;
import com.galsario.remote.session.ResourceConstants;
import com.galsario.remote.session.SessionApi;
import com.galsario.remote.session.SessionData;
import com.galsario.remote.session.SessionFlags;
import com.galsario.remote.session.SessionObserver;
import com.galsario.remote.session.SessionOverlay;
import com.galsario.remote.session.SessionStates;
import com.galsario.remote.session.SessionViewState;
import com.galsario.remote.session.builder.AudioControl;
import com.galsario.remote.session.builder.Session;
import com.galsario.remote.session.builder.SessionDesktop;
import com.galsario.remote.session.builder.SessionState;
import com.galsario.remote.session.builder.SessionTimeLimit;
import com.galsario.remote.session.channel.CmdChannelImpl;
import com.galsario.remote.session.hints.SessionHintsDialog;
import com.galsario.remote.session.input.InputEventSender;
import com.galsario.remote.session.input.InputHandlerSelector;
import com.galsario.remote.session.mvp.model.impl.SessionCmdModelImpl;
import com.galsario.remote.session.mvp.model.impl.SessionDataModelImpl;
import com.galsario.remote.session.mvp.presenter.SessionEvent;
import com.galsario.remote.session.mvp.presenter.SessionPresenterContract;
import com.galsario.remote.session.mvp.presenter.SessionViewCallback;
import com.galsario.remote.session.mvp.view.SessionView;
import com.galsario.remote.session.receiver.DataMessageReceiver;
import com.galsario.remote.session.remote.CursorModeController;
import com.galsario.remote.session.toolbar.CursorState;
import com.galsario.remote.session.toolbar.ToolbarRequests;
import com.galsario.remote.session.toolbar.ToolbarSettings;
import com.galsario.remote.session.toolbar.ToolbarState2;
import com.galsario.remote.session.toolbar.ToolbarView;
import com.galsario.remote.session.tracking.ClipboardSyncTracking;
import com.galsario.remote.session.trackpad.TrackpadController;
import com.galsario.remote.session.widgetview.WidgetViewManager;
import com.galsario.remote.session.widgetview.scrollbar.ScrollbarPanel;
import com.galsario.remote.utils.SparseCounter;
import com.galsario.remote.utils.StatusCodes;
import com.galsario.remote.utils.Toaster;
import com.galsario.remote.utils.VersionUtils;
import com.galsario.remote.utils.rolling.RollingFileConfig;
import com.galsario.remote.video.VideoClient;
import com.galsario.remote.video.VideoStreamMap;
import com.galsario.remote.video.output.Resource;
import com.galsario.remote.video.output.VideoPlayer;
import com.galsario.remote.video.recorder.RecordingFileNamePolicy;
import com.galsario.remote.video.recorder.SessionRecOption;
import com.galsario.remote.video.recorder.mvvm.RecorderResult;
import com.galsario.remote.video.recorder.mvvm.RecorderStatus;
import com.galsario.remote.video.recorder.mvvm.RecorderViewModelApi;
import com.galsario.remote.whiteboard.WhiteboardController2;
import com.galsario.remote.xpad.XpadPreferences;
import com.galsario.remote.xpad.bar.ToolbarController;
import com.galsario.remote.xpad.dialog.HelpItemListener;
import app.session.command.SessionCommandHandler;
import app.session.command.SessionEventHandler2;
import config.SessionFeatures;
import config.SessionSettings;
import app.keyboard.KeyboardHost;
import overlay.OverlayManager;
import res.R;
import com.galsario.remote.session.toolbar.ToolbarSettingsBase;
import app.touch.HoverMotionListener;
import app.touch.MotionListeners;
import touch.TouchModel;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Presenter for a remote session view. It connects the session's command and data receivers,
 * LiveData requests and recorder to the SessionView, and turns toolbar and session state into
 * hints and dialogs.
 */
public class SessionPresenter implements SessionPresenterContract,
        SessionView.ViewActions {

    final Logger logger = LoggerFactory.getLogger("ST-SessionView");
    final Context context;
    private final SessionViewCallback accountPresenter;
    private final SessionEvent keyPresenter;

    final SessionEventHandler eventHandler;

    private Activity activity;
    private RelativeLayout rootLayout;
    SessionView sessionView;
    private SharedPreferences preferences = null;

    @NonNull
    private SessionEventHandler.TouchMode touchMode = SessionEventHandler.TouchMode.UNDEFINED_MODE;

    @Nullable
    private GestureState gestureState;

    private final MotionListeners.DelegatingGenericMotionListener genericMotionListener = new HoverMotionListener();

    private HelpItemListener xpadDialog;
    private HelpItemListener keyDialog;


    final CmdChannelImpl channel = new CmdChannelImpl();

    private final InputHandlerSelector inputState2 = new InputHandlerSelector();
    final InputEventSender inputHandler = new InputEventSender(inputState2);
    private final LoginOverlay channelHandler = new LoginOverlay(channel);

    private SessionObserver sessionObserver;
    private final SessionObserver.Callback sessionObserverCallback;
    RemoteInputView remoteInputView;
    private TouchLayout playerController;
    private ToolbarState2 toolbarPresenter;
    private TrackpadController trackpad;
    private CursorModeController remoteController;
    private WidgetViewManager widgetView;
    private WhiteboardController2 whiteboard;
    private OverlayManager overlayManager;
    private ScrollbarPanel scrollBar;
    private ToolbarSettings toolbarController;
    private SessionOverlay sessionOverlay;


    private ToolbarController xpadBar;
    private XpadPreferences xpadController;

    private PreferenceStore preferenceStore;
    private RemotePreferences featureFlags;

    private KeyboardHost keyboardHost;
    private Toaster dialogHelper;
    private SparseCounter sparseCounter;
    private TouchModel touchModel;
    private SessionFeatures appUtils;
    private SessionSettings sessionSettings;
    private Map<Integer, SessionArgs> actionOptions;

    final CursorState cursorState = new CursorState();
    final DeviceInfo deviceInfo = new DeviceInfo();


    private final ViewState connectionStatus = new ViewState();
    private boolean isPaused;
    /**
     * Starts at -1L until a session id is assigned.
     */
    long sessionId = -1L;

    private final SessionCommandHandler sessionModel = new SessionCmdModelImpl();
    private final SessionEventHandler2 deviceModel = new SessionDataModelImpl();

    private final QualityDetector detector = new DefaultQualityDetector();

    private ReminderMode connectionState = ReminderMode.ST_INIT;
    private ServerInfoBean serverInfo;
    SessionState sessionState;
    Integer deviceId;
    ServerBean server;
    SessionRecOption.Provider recordOptionProvider;

    private int keyboardMode = 1;
    @Deprecated
    private int fallbackVideoId;
    private boolean pendingRecording;
    private final ClientServiceProxy sessionService;
    private VideoStreamMap multiVideoPlayer;

    final CacheKeyBuilder handlerThread = new CacheKeyBuilder(
            "SessionPresenter-");

    private final AudioControl.StateListener builderCallback;
    private final VideoClient.VideoClientCallback recorderCallback;

    private final ToolbarRequests.ObservableValue<ToolbarRequests.QualityResource> layoutState;
    private final ToolbarRequests.ObservableValue<ToolbarRequests.BooleanStateResource> inputState;
    private final Observer<SessionFlags.SessionFlagState> overlayLiveData;
    private final Observer<SessionViewState.Snapshot> fileLiveData;
    @SuppressLint("SwitchIntDef")
    private final Observer<ResourceConstants.ResourceState> recordLiveData;
    private final Observer<PolicyConstants.PoliciesState> connectLiveData;
    private final Observer<PolicyConstants.AudioPolicy> closeLiveData;
    @SuppressLint("SwitchIntDef")
    private final Observer<SessionApi.State> networkLiveData;
    private final Observer<RecorderResult<RecorderStatus>> recorderLiveData;
    private Observer<Exception> errorLive;
    private Observer<LoadMode.LoadSnapshot> sessionStateLive;
    private Observer<SessionStates.SessionStateHolder> resultLiveData;
    private final Observer<FeatureManager> featureLiveData;
    final Observer<Resource> outputLiveData;
    private final Observer<ToolbarSettingsBase.State> sizeLiveData;
    private final Observer<Integer> counterLiveData;
    private final Observer<Integer> indexLiveData;

    /**
     * The log tag comes from the key built with the "SessionPresenter-" prefix.
     */
    final String getLogTag() {
        return handlerThread.getKey();
    }

    @Deprecated
    private void setTouchModeIndex(int index) {
        fallbackVideoId = index;
    }

    private void sendRefreshMessage() {
        eventHandler.sendEmptyMessage(615);
    }

    /**
     * Returns true only when the mode actually changes. A null mode is ignored, and returns false.
     */
    private boolean setTouchMode(@Nullable SessionEventHandler.TouchMode mode) {
        if (mode == null) {
            return false;
        }
        if (!mode.equals(touchMode)) {
            this.touchMode = mode;
            logger.debug("[{}] set touchMode:{}", getLogTag(), this.touchMode);
            return true;
        }
        return false;
    }

    @SuppressLint("SwitchIntDef")
    @androidx.annotation.m0_2
    private void showTouchHint(int mode) {
        // Without a server, type 5 is used. It is not in the list of types that suppress the hint
        // below.
        final int macType;
        if (server != null) {
            macType = server.getServerType();
        } else {
            macType = 5;
        }
        SessionHintsDialog.HintArguments.HintArgumentsBuilder builder = new SessionHintsDialog.HintArguments.HintArgumentsBuilder();
        // neverShow is the inverse of feature flag 5. It is set before the mode is known, so it
        // applies to every hint built here.
        builder.setNeverShow(!((Boolean) this.featureFlags.get(5)));
        // Mode values other than 0, 1 and 2 show nothing.
        switch (mode) {
            case 1:
            case 2: {
                boolean enableFlag = (Boolean) this.featureFlags.get(5);
                if (enableFlag) {
                    // For these server types, or type 2 when direct mode is allowed, no hint is
                    // shown for modes 1 and 2.
                    if ((13 == macType) || (12 == macType) || (macType == 0) || (1 == macType) ||
                            (2 == macType && deviceInfo.isDirectModeAllowed())) {
                        break;
                    }
                    // Mode 1 maps to hint index 0 and mode 2 to index 1.
                    builder.setMode(2)
                            .setIndex(mode == 1 ? 0 : 1);
                    sessionView.showHint(builder.build(), getHintType());
                } else {
                    // With flag 5 off, only a toast is possible, and it appears only in legacy
                    // mode.
                    String text = (mode == 1 ? SessionEventHandler.TouchMode.GESTURE_MODE : SessionEventHandler.TouchMode.TRACKPAD_MODE).toString(context);
                    if (deviceInfo.isLegacyMode()) {
                        dialogHelper.showTextWithBackground(text, R.drawable.touch_mode_toast);
                    }
                }
                break;
            }
            case 0: {
                builder.setMode(1)
                        .setIndex(0);
                sessionView.showHint(builder.build(), null);
                break;
            }
        }
    }

    @SuppressLint("SwitchIntDef")
    private void updatePowerState() {
        int stateValue = (int) getToolbarState().get(9);
        logger.trace("state:{}", stateValue);
        // Only states 1 and 3 show a power message; every other value leaves the view unchanged.
        switch (stateValue) {
            case 1: {
                sessionView.setPosition(
                        R.string.power_state_title,
                        R.string.power_state_plug);
                break;
            }
            case 3: {
                sessionView.setPosition(
                        R.string.power_state_title,
                        R.string.power_state_battery);
                break;
            }
            default: {
                // NO-OP
            }
        }
    }

    @SuppressLint("SwitchIntDef")
    private void showConnectionHint() {
        int stateValue = (int) getToolbarState().get(21);
        logger.trace("state:{}", stateValue);

        String title = activity.getString(R.string.connection_type);
        // Only states 1 to 4 produce output; other values are ignored.
        switch (stateValue) {
            case 1: {
                sessionView.showKeyValue(
                        title,
                        String.format(
                                activity.getString(R.string.connection_type_lan),
                                activity.getString(R.string.connection_type)));
                break;
            }
            case 4: {
                sessionView.showKeyValue(
                        title,
                        String.format(
                                activity.getString(R.string.connection_type_local),
                                activity.getString(R.string.connection_type)));
                break;
            }
            case 3: {
                sessionView.showKeyValue(
                        title,
                        String.format(
                                activity.getString(R.string.connection_type_p2p),
                                activity.getString(R.string.connection_type)));
                break;
            }
            case 2: {
                // serverInfo and server must both be non-null when the state is 2.
                String version = serverInfo.versionStr();
                boolean support = server.isFeatureSupported(74);
                // The version range is inclusive at both ends, from "3440" to "3540". It applies
                // only when feature 74 is also supported; then only the title is shown. Any other
                // case shows the relay text.
                if ((VersionUtils.compareVersions(version, "3540") <= 0) &&
                        (VersionUtils.compareVersions(version, "3440") >= 0) && support) {
                    sessionView.showMessage(title);
                } else {
                    sessionView.showKeyValue(title, activity.getString(R.string.connection_type_relay));
                }
                break;
            }
            default: {
                // NO-OP
            }
        }
    }

    private void scheduleTimeoutCheck() {
        Session controller = getController();
        if (controller == null) return;
        SessionTimeLimit builder = controller.getStreamInfo();
        if (builder == null) {
            return;
        }
        // The warned flag lives on the SessionTimeLimit, so initMsg is shown at most once per
        // limit object, however often this runs.
        if (!builder.warned) {
            builder.warned = true;
            sessionView.showTitle(builder.initMsg);
        }
        // An expired limit still shows initMsg once above but never schedules the warning.
        if (builder.expired) {
            return;
        }
        // Delay until the warning message (701) fires. maxDuration and warnTime are multiplied by
        // 1000, so they are taken as seconds, while startTime is compared with uptimeMillis. For
        // example, maxDuration 3600, warnTime 300 and a start 1,000,000 ms ago give 3,300,000 -
        // 1,000,000 = 2,300,000 ms, so the warning is posted about 2300 s from now.
        long offset = (builder.maxDuration - builder.warnTime) * 1000 -
                (SystemClock.uptimeMillis() - builder.startTime);
        // A negative offset means the warning point has already passed, so no message is
        // scheduled.
        if (offset >= 0) {
            Message message = eventHandler.obtainMessage(
                    701, builder.warnMsg);
            eventHandler.sendMessageDelayed(message, offset);
        }
    }

    private void updateRecordingState() {
        boolean isRecordingEnabled;
        FeatureManager manager = FeatureViewModel.getInstance().getFeatureSet();
        // Primary sessions check team permission 31 and others check 30.
        if (sessionState.isPrimary()) {
            isRecordingEnabled = manager.hasAllTeamPermission(31);
        } else {
            isRecordingEnabled = manager.hasAllTeamPermission(30);
        }
        sessionView.updateTime(isRecordingEnabled, sessionId, sessionState.getTimestamp());
    }

    private void setPanelVisible(boolean visible) {
        sessionView.setSoftKeyboard(visible);
    }

    private void setLayoutMode(boolean portrait, int autoChange) {
        sessionView.setStatus(portrait, autoChange);
    }

    private void setToolbarEnabled(boolean shouldShow) {
        sessionView.setTouchEnabled(shouldShow);
    }

    private void setSoundEnabled(boolean enable) {
        sessionView.setInputEnabled(enable);
    }

    private void setCursorVisible(boolean show) {
        sessionView.setLoadingVisible(show);
    }

    private void setKeyboardEnabled(boolean kbdMaximizeRequired) {
        sessionView.setFullscreen(kbdMaximizeRequired);
    }


    private void setControlEnabled(boolean shouldKeepScreenOn) {
        sessionView.setKeepScreenOn(shouldKeepScreenOn);
    }

    private void refreshView() {
        logger.trace("");
        sessionView.showConnectInfo(getController());
    }

    private void showXpadHint(int index, int mode) {
        // Index 1 replaces the current dialog and index 2 shows a new one; each gets a flag that
        // is true only for mode 1. Index 3 dismisses the dialog, and any other index is only
        // logged.
        switch (index) {
            case 1: {
                Bundle bundle = new Bundle();
                bundle.putBoolean(
                        "SHOW_NEXT_ITEM",
                        1 == mode);
                sessionView.replaceDialog(xpadDialog, bundle);
                break;
            }
            case 2: {
                Bundle bundle = new Bundle();
                bundle.putBoolean(
                        "HELP_HINT_FINISH",
                        1 == mode);
                sessionView.showDialog(keyDialog, bundle);
                break;
            }
            case 3: {
                sessionView.dismissDialog(null, null);
                break;
            }
            default: {
                logger.error("[{}] Xpad unknown item index", getLogTag());
                break;
            }
        }
    }

    private void launchRemoteView(final ServerBean server, long sessionId) {
        // Selection bit 0 counts as set when absent, so the server view is shown unless the bit is
        // explicitly clear.
        if (BitSetHelper.getOrDefault(sessionState.selection, 0, true)) {
            sessionView.showServer(server, sessionId);
        } else {
            sessionView.setPosition(
                    R.string.feature_disabled_title,
                    R.string.feature_disabled_message);
        }
    }

    final void startRecording() {
        logger.trace("");
        RecorderViewModelApi recorder = null;
        SessionDesktop desktop = (SessionDesktop) getController();
        int streamId = 0;
        // A RuntimeException from getVideoId or recorder creation is treated the same as having no
        // recorder, which leads to the pending branch below.
        try {
            streamId = multiVideoPlayer.getVideoId();
            if (desktop != null) {
                recorder = desktop.getOrCreateVideoRecorder(streamId, context);
            }
        } catch (RuntimeException e) {
            recorder = null;
        }

        if (recorder != null) {
            // An IllegalArgumentException while attaching recorderLiveData is ignored so that
            // recording still starts.
            try {
                recorder.get().l(recorderLiveData);
            } catch (IllegalArgumentException e) {
            }
            String model = ((AppComponent) context.getApplicationContext()).getSettings().model;
            String user = server.getUserName();
            String tag = sessionState.isPrimary() ? "SOS" + server.getSosCode() : null;
            // The file index is 1 while paused and deviceId otherwise. deviceId is unboxed here,
            // so it must be non-null on this path.
            int stream = isPaused ? 1 : deviceId.intValue();
            SessionRecOption recordOption = recordOptionProvider.getOption();
            logger.trace("Session recording option:{}", recordOption);
            // Model and user name have every '.', '@' and space replaced by '_'. For example,
            // "a.b@c d" becomes "a_b_c_d". A null user name leaves the suffix null, and the tag is
            // set only for primary sessions ("SOS" plus the code).
            final RollingFileConfig config = new RecordingFileNamePolicy("yyyyMMdd_HHmmss")
                    .setPrefix(model.replaceAll("[.@ ]", "_"))
                    .setSuffix(user != null ? user.replaceAll("[.@ ]", "_") : null)
                    .setTag(tag)
                    .setIndex(stream)
                    .setSeparator("_")
                    .setIndexPattern("Copy")
                    .setDirectory(recordOption.storagePath)
                    .setName("Galsario_Recording")
                    .setExtension(".mp4");
            recorder.start(
                    () -> {
                        RollingFileConfig.RollingFileInfo rollingFileInfo = config.getActiveFile();
                        return new Recorder.MediaFileInfo(rollingFileInfo.filename, recordOption.relativePath, "video/mp4", rollingFileInfo.fullPath);
                    }, 0, SystemClock.uptimeMillis());

            pendingRecording = false;
            channel.setMouseEnabled(true);
            // desktop is non-null here because recorder can only be non-null when desktop was.
            desktop.addVideoSink(streamId, recorder);
        } else {
            // pendingRecording stays true until a later call gets a recorder.
            pendingRecording = true;
            logger.info("[{}] startRecording failed, pending recording due to service haven't connected yet or missing video stream id", getLogTag());
        }

    }

    @androidx.annotation.o0_2
    private boolean bindSession(long sessionId, @Nullable final Session session) {
        logger.trace("[{}] sid:{} session:{}", getLogTag(), sessionId, session);
        // With no session nothing is bound, and false is returned.
        if (session == null) {
            return false;
        }
        sessionModel.bindSession(((SessionDesktop) session).cmdReceiver, accountPresenter);
        final DataMessageReceiver receiver = ((SessionDesktop) session).dataReceiver;
        deviceModel.attachHandler(receiver, trackpad.getCursorPresenter());
        deviceModel.attachHandler(receiver, keyPresenter);
        deviceModel.detachListener(receiver);
        ((SessionDesktop) session).sessionEventNotifier.addObserver(sessionObserver);
        ((SessionDesktop) session).sessionEventNotifier.addObserver(multiVideoPlayer);
        ((SessionDesktop) session).sessionInfoHolder.addObserver(sessionObserver);
        ((SessionDesktop) session).benchmarkNotifier.addObserver(sessionObserver);
        ((SessionDesktop) session).sessionController.addStateListener(builderCallback);
        // cursorState is attached on the event handler's thread, after the observers above are
        // registered. The voice info observer is added only if voice info exists at that time.
        eventHandler.post(() -> {
            cursorState.attach(context, playerController, eventHandler, ((ToolbarView) sessionObserver).getView());
            SessionDesktop desktop = (SessionDesktop) session;
            if (desktop.sessionController.getVoiceInfo() != null) {
                desktop.sessionController.getVoiceInfo().addObserver(cursorState);
            }
        });
        if (appUtils.isLegacyEnabled()) {
            eventHandler.obtainMessage(115, 1, 0).sendToTarget();
        }
        if (appUtils.isNewEnabled()) {
            eventHandler.obtainMessage(125, 1, 0).sendToTarget();
        }
        // A session flagged in SessionData switches the reminder mode to ST_DISABLE before the
        // check below, so the detector is never started for it.
        if (SessionData.INSTANCE.getBool(sessionId)) {
            connectionState = ReminderMode.ST_DISABLE;
        }
        // The detector starts only while the mode is still ST_INIT. Once the mode has left
        // ST_INIT, a repeated bind does not start it again.
        if (connectionState == ReminderMode.ST_INIT) {
            detector.start((code1, code2) -> handleConnectionStatus(code1, code2));
        }
        inputHandler.bind(sessionId, sessionService);
        inputHandler.setCodePointsEnabled(StatusCodes.isState2Or13(server.macServerType));
        // Selection bit 2 counts as set when absent. Only an explicit clear bit adds a 65 ms
        // interval between keys; otherwise keys go out with no interval.
        if (!BitSetHelper.getOrDefault(sessionState.selection, 2, true)) {
            inputHandler.setKeyInterval(65L);
        } else {
            inputHandler.setKeyInterval(0L);
        }
        channel.bind(sessionId, sessionService);
        // Observer registration and LiveData wiring run on the UI thread, because LiveData
        // observers must be added on the main thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (session == null) {
                    return;
                }
                // A failure to get the stream id skips only the recorder and player observers; the
                // rest of the wiring below still runs.
                try {
                    int streamId = multiVideoPlayer.getVideoId();
                    RecorderViewModelApi recorder = ((SessionDesktop) session).getVideoRecorder(streamId);
                    if (recorder != null) {
                        recorder.get().l(recorderLiveData);
                    }
                    VideoPlayer player = ((SessionDesktop) session).getVideoPlayer(streamId);
                    if (player != null) {
                        player.get().l(outputLiveData);
                    } else {
                        logger.warn("[{}] bindSession can't get player for stream:{}", getLogTag(), streamId);
                    }
                } catch (RuntimeException e) {
                    logger.warn("[{}] bindSession getSourceId exception", getLogTag());
                }
                gestureState = new GestureViewModel(sessionConfig);
                gestureState.getModeLiveData().l(indexLiveData);
                ((SessionDesktop) session).getSessionRequests().controlLock.o((Boolean) featureFlags.get(28));
                ((SessionDesktop) session).getSessionRequests().counter.l(counterLiveData);
                ((SessionDesktop) session).getSessionRequests().toolbarSize.l(sizeLiveData);
                ((SessionDesktop) session).getSessionRequests().overlayFlags.l(overlayLiveData);
                ((SessionDesktop) session).getSessionRequests().fileState.l(fileLiveData);
                ((SessionDesktop) session).getSessionRequests().recordState.l(recordLiveData);
                ((SessionDesktop) session).getSessionRequests().policies.l(connectLiveData);

                // closeLiveData is called once directly before being registered on audioPolicy.
                closeLiveData.onChanged((PolicyConstants.AudioPolicy) ((SessionDesktop) session).getSessionRequests().audioPolicy.f());
                ((SessionDesktop) session).getSessionRequests().audioPolicy.l(closeLiveData);
                ((SessionDesktop) session).getSessionRequests().networkState.l(networkLiveData);
                ((SessionDesktop) session).getSessionRequests().error.l(errorLive);
                ((SessionDesktop) session).getSessionRequests().loadState.l(sessionStateLive);
                ((SessionDesktop) session).getSessionRequests().sessionStates.l(resultLiveData);
                FeatureViewModel.getInstance().get().l(featureLiveData);

                // Primary sessions read preference 11 and others read 10. A missing value counts
                // as TRUE.
                final boolean showTip1 = (Boolean) preferenceStore.getBoolean(session.sessionState.isPrimary() ? 11 : 10, Boolean.TRUE);
                if (((SessionDesktop) session).permissionController.needsPrompt(showTip1)) {
                    ((SessionDesktop) session).permissionController.apply(showTip1);
                    ((SessionDesktop) session).permissionController.request(showTip1);
                }
                ClipboardSyncTracking.enableTrackedFeatures(toolbarController, session.trackingCollector);
                // Tracking slot 10 receives the same spacing-derived value through both addValue
                // and setCount.
                session.trackingCollector.addValue(10,
                        ClipboardSyncTracking.modeToValue(toolbarPresenter.getSpacing())
                );
                session.trackingCollector.setCount(10,
                        ClipboardSyncTracking.modeToValue(toolbarPresenter.getSpacing())
                );
                // Slot 12 gets computeTrackingKey with true for addValue and false for setCount,
                // so the two calls can record different values.
                session.trackingCollector.addValue(12,
                        computeTrackingKey((SessionDesktop) session, true));
                session.trackingCollector.setCount(12,
                        computeTrackingKey((SessionDesktop) session, false)
                );
                session.trackingCollector.state.set(keyboardMode);
            }
        });
        return true;
    }

    private void registerBean(SessionArgs session) {
        // The map is created on first use. A bean whose sessionId is already present replaces the
        // earlier entry.
        if (actionOptions == null) {
            actionOptions = new HashMap<>(3);
        }
        actionOptions.put(session.sessionId, session);
        connectionStatus.setPaused(true);
        // The action is sent under this presenter's sessionId, not the bean's own sessionId.
        sessionService.doSessionAction(sessionId, session);
    }

}
