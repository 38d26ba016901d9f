package com.galsario.remote.session.mvp.presenter.impl;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.remote.RemotePreferences;
import com.galsario.remote.ViewInfo;
import com.galsario.remote.audio.AudioSink;
import com.galsario.remote.audio.MicPlay;
import com.galsario.remote.bean.DataCommandJson;
import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.SessionArgs;
import com.galsario.remote.bean.SessionFlags;
import com.galsario.remote.bean.ViewState;
import com.galsario.remote.detector.DefaultQualityDetector;
import com.galsario.remote.detector.QualityDetector;
import com.galsario.remote.permission.PermissionResource;
import com.galsario.remote.player.PlayerController;
import com.galsario.remote.player.RecordingViewUpdater;
import com.galsario.remote.player.RemoteInputView;
import com.galsario.remote.player.SessionEventHandler;
import com.galsario.remote.service.ClientServiceProxy;
import com.galsario.remote.service.EmptyClientServiceStub;
import com.galsario.remote.session.BenchmarkOverlay;
import com.galsario.remote.session.FeatureSet;
import com.galsario.remote.session.LoginOverlay;
import com.galsario.remote.session.PolicyConstants;
import com.galsario.remote.session.SessionApi;
import com.galsario.remote.session.SessionData;
import com.galsario.remote.session.SessionViewport;
import com.galsario.remote.session.builder.Session;
import com.galsario.remote.session.builder.SessionDesktop;
import com.galsario.remote.session.builder.SessionEof;
import com.galsario.remote.session.input.InputEventSender;
import com.galsario.remote.session.input.InputHandlerSelector;
import com.galsario.remote.session.input.SessionInputListener;
import com.galsario.remote.session.mvp.model.impl.SessionCmdModelImpl;
import com.galsario.remote.session.mvp.presenter.PresenterListener;
import com.galsario.remote.session.mvp.presenter.SessionPresenter;
import com.galsario.remote.session.mvp.view.SessionView;
import com.galsario.remote.xpad.bar.ToolbarController;
import com.galsario.remote.session.toolbar.ToolbarHost;
import com.galsario.remote.session.toolbar.ToolbarPanel;
import com.galsario.remote.session.toolbar.ToolbarRequests;
import com.galsario.remote.session.toolbar.ToolbarSettingsBase;
import com.galsario.remote.session.trackpad.TrackpadController;
import com.galsario.remote.session.widgetview.WidgetView;
import com.galsario.remote.session.widgetview.WidgetViewManager;
import com.galsario.remote.usb.UsbService;
import com.galsario.remote.utils.ObjectsExt;
import com.galsario.remote.utils.SparseCounter;
import com.galsario.remote.video.VideoClient;
import com.galsario.remote.video.VideoStreamMap;
import com.galsario.remote.video.VideoViewContainer;
import com.galsario.remote.video.output.VideoOutputState;
import com.galsario.remote.video.output.VideoPlayer;
import com.galsario.remote.video.recorder.mvvm.RecorderResult;
import com.galsario.remote.video.recorder.mvvm.RecorderViewModelApi;
import com.galsario.remote.video.recorder.mvvm.Resource;
import com.galsario.remote.whiteboard.WhiteboardController;
import com.galsario.remote.xpad.XpadPreferences;
import com.galsario.remote.xpad.bar.XpadBar;
import com.galsario.remote.xpad.dialog.XpadDialog;

import app.session.command.SessionCommandHandler;
import session.control.SessionControl;
import session.control.ToolbarControl;
import app.touch.HoverMotionListener;
import app.touch.MotionListeners;
import app.touch.RemoteKeyListener;
import app.touch.StylusMotionListener;
import app.zoom.ZoomController;
import app.zoom.ZoomModel;

import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SessionPresenterImpl implements SessionPresenter, SessionView.ViewActions {
    private class SessionEventListener extends EmptyClientServiceStub {
        @androidx.annotation.o0_2
        private void handlePause(final Session session) {
            logger.trace("PAUSE, session:{}", session);
            if (session != null) {
                SessionPresenterImpl.this.unbindSession(session.sessionId, session);
                final SessionDesktop desktop = (SessionDesktop) session;
                desktop.getVideoStreamManager().removeCallback(SessionPresenterImpl.this.recorderCallback);

                // With flag 25 set, mic sinks are touched only when the server supports the mic.
                // With it unset, they always are. handleResume applies the same test, so attach
                // and detach stay paired.
                if ((boolean) featureFlags.get(25) ? server.isMicSupported() : true) {
                    AudioSink sink = desktop.sessionController.getAudio(2);
                    if (sink != null) {
                        MicPlay.Sink redirectMic = (MicPlay.Sink) sink;
                        // Callbacks are cleared on pause and set again in handleResume, so a
                        // paused session never delivers audio to this presenter.
                        redirectMic.setCallback(null);
                        redirectMic.setStatusListener(null);
                    }
                }
            } else {
                logger.warn("[{}] onSessionPause Illegal Argument session", SessionPresenterImpl.this.getLogTag());
            }
        }

        @androidx.annotation.o0_2
        private void handleResume(final Session session) {
            logger.trace("RESUME, session:{}", session);
            if (session != null) {
                // The view is told of the resume and a refresh is sent before the session is bound
                // and the recorder callback is re-added.
                sessionView.onSessionResume(session.sessionId, session.deviceId);
                sendRefreshMessage();
                bindSession(session.sessionId, session);
                final SessionDesktop desktop = (SessionDesktop) session;
                desktop.getVideoStreamManager().addCallback(SessionPresenterImpl.this.recorderCallback);

                if ((boolean) featureFlags.get(25) ? server.isMicSupported() : true) {
                    AudioSink sink = desktop.sessionController.getAudio(2);
                    if (sink != null) {
                        MicPlay.Sink redirectMic = (MicPlay.Sink) sink;
                        redirectMic.setCallback(audioListener);
                        redirectMic.setStatusListener(audioCallback);
                    }
                }
            }
        }

        private void handleStart(Session session) {
            logger.trace("START session:{}", session);
            if (session != null && session instanceof SessionDesktop) {
                if (session.server.isAutoStart()) {
                    eventHandler.obtainMessage(227).sendToTarget();
                }
            }
        }

        @androidx.annotation.o0_2
        private void handleStop(long sessionId, final Session session) {
            logger.trace("this:{}, STOP, session:{}, mSessionId:{}", this, session, SessionPresenterImpl.this.sessionId);
            // The view is told of the stop only when unbindSession returns true, so a stop for a
            // session that is not bound does not reach the view. The USB session is reset either
            // way.
            if (SessionPresenterImpl.this.unbindSession(sessionId, session)) {
                if (session != null) {
                    sessionView.onSessionStop(
                            sessionId,
                            session.deviceId,
                            session.getDisconnectReason());
                } else {
                    sessionView.onSessionStop(
                            sessionId,
                            null,
                            SessionEof.DISCONNECTED);
                }
            }
            if (usbManager != null) {
                usbManager.resetSession(sessionId);
            }
        }

        @Override
        public void onSessionQualityChanged(final Session session, final int zoomLevel) {
            super.onSessionQualityChanged(session, zoomLevel);
            if (session != null
                    && session.sessionId == sessionId) {
                // Listener callbacks may arrive on another thread. View state is changed only
                // inside runnables posted to eventHandler.
                eventHandler.post(() -> outer().connectionStatus.setZoomLevel(zoomLevel));
            }
        }

        @Override
        @androidx.annotation.o0_2
        public void onSessionEventChanged(long sessionId, final Session.SessionStatus status, Session session) {
            logger.trace("status:{}", status);
            // Events for any other session id are dropped, so one presenter never reacts to a
            // sibling session.
            if (SessionPresenterImpl.this.sessionId != sessionId) {
                logger.warn("[{}] onSessionUpdate mismatch sessionId:{}, mSessionId:{}"
                        , getLogTag()
                        , sessionId
                        , SessionPresenterImpl.this.sessionId);
                return;
            }
            // A missing session is handled as a stop with DISCONNECTED as the reason, so the view
            // still learns the session ended.
            if (session == null) {
                logger.warn("[{}] onSessionUpdate session had removed, sessionId:{}"
                        , getLogTag()
                        , sessionId);
                handleStop(sessionId, null);
                return;
            }

            switch (status) {
                case STATUS_SESSION_START:
                    handleStart(session);

                    // Start is followed at once by a resume request to the service, after
                    // handleStart has queued any auto-start message.
                    SessionPresenterImpl.this.sessionService.doSessionResume(sessionId);
                    break;

                case STATUS_SESSION_STOP: {
                    handleStop(sessionId, session);
                    break;
                }
                case STATUS_SESSION_PAUSED:
                    handlePause(session);
                    break;
                case STATUS_SESSION_INITILIZED: {
                    // Initialization only asks the service to start. handleStart runs later, when
                    // the start status arrives.
                    SessionPresenterImpl.this.sessionService.doSessionStart(sessionId);
                    break;
                }
                case STATUS_SESSION_RESUME:
                    handleResume(session);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onSessionKeyboardChanged(final Session session, boolean state) {
            super.onSessionKeyboardChanged(session, state);
            if (session != null
                    && session.sessionId == sessionId) {
                eventHandler.post(() -> {
                    outer().deviceInfo.setKeyboardEnabled(state);
                    outer().playerView.getGesturePad()
                            .setKeyboardEnabled(state)
                            .apply();
                });
            }
        }

        @Override
        public void onSessionAudioChanged(final Session session, boolean state) {
            super.onSessionAudioChanged(session, state);
            if (session != null
                    && session.sessionId == sessionId) {
                eventHandler.post(() -> outer().connectionStatus.setConnected(state));
            }
        }

        @Override
        public void onSessionLogId(long sessionId, long logId) {
            logger.trace("sessionId:{}, logId:{}", sessionId, logId);
            // The log id is recorded and the keyboard enabled only while a load is pending for
            // this presenter's session.
            if (SessionPresenterImpl.this.sessionId == sessionId && isLoadPending()) {
                keyboardEnabledData.setValue(Boolean.TRUE);
                SessionData.INSTANCE.updateLogId(SessionPresenterImpl.this.sessionId, logId);
            }
        }

        @Override
        @androidx.annotation.o0_2
        public void onVideoStreamReattach(long sessionId, int vid) {
            logger.trace("");

            if (sessionId == SessionPresenterImpl.this.sessionId) {
                try {
                    // Only the active stream is reattached. A RuntimeException from the check is
                    // treated as "not active".
                    if (!multiVideoPlayer.isActive(vid)) {
                        logger.trace("mismatch vid for reattach");
                        return;
                    }
                } catch (RuntimeException e) {
                    return;
                }

                // The output is detached before the video policy is refreshed and attached again
                // after it.
                detachVideoOutput(SessionPresenterImpl.this.sessionId, vid, videoOutput);
                refreshVideoPolicy(SessionPresenterImpl.this.sessionId, vid);
                attachVideoOutput(SessionPresenterImpl.this.sessionId, vid, videoOutput);
            }
        }

        @Override
        public void onSessionInfoChanged(final Session session, DataCommandJson dataCommand) {
            super.onSessionInfoChanged(session, dataCommand);
            if (session != null
                    && session.sessionId == sessionId) {
                eventHandler.post(() -> outer().handleActionResult(dataCommand));
            }
        }

        @SuppressLint("SwitchIntDef")
        @Override
        public void onSelectionChanged(long sessionId, int[] keys, boolean[] values) {
            if (sessionId != SessionPresenterImpl.this.sessionId) return;

            eventHandler.post(() -> {
                boolean eraserEnabled = false;
                boolean drawerEnabled = false;

                for (int i = 0; i < keys.length; i++) {
                    switch (keys[i]) {
                        case 2: {
                            outer().deviceInfo.setVisible(values[i]);
                            break;
                        }

                        case 18: {
                            // Both flags are set when the selection value is false. For a repeated
                            // key, the last entry wins. A key that is absent leaves its flag
                            // false.
                            drawerEnabled = values[i] ? false : true;
                            break;
                        }
                        case 19: {
                            eraserEnabled = values[i] ? false : true;
                            break;
                        }
                    }
                }

                // Adapter entry 1 is present while either flag is set. For example, keys {18} with
                // values {false} give drawerEnabled true, so the entry is added and
                // TrialResource(false, true) is published.
                if (eraserEnabled || drawerEnabled) {
                    outer().sessionAdapter.add(1);
                } else {
                    outer().sessionAdapter.remove(1);
                }

                // TrialResource gets the inverted flags, which are the raw selection values, or
                // true for a key that was not sent.
                outer().eraserState.setValue(new ToolbarRequests.TrialResource(!drawerEnabled, !eraserEnabled));
            });
        }

        @Override
        public void onSessionVideoShownUp(Session session) {
            // Unlike the other listeners, this one is not filtered by session id and updates
            // deviceInfo on the calling thread.
            super.onSessionVideoShownUp(session);
            logger.info("onSessionVideoShownUp");
            deviceInfo.setVideoShown(true);
        }

        @Override
        public void onSessionPaused(final Session session, boolean pause) {
            super.onSessionPaused(session, pause);
            if (session != null
                    && session.sessionId == sessionId) {
                eventHandler.post(() -> {
                    outer().deviceInfo.setAudioEnabled(pause);
                    outer().playerView.getGesturePad()
                            .setAudioEnabled(pause)
                            .apply();
                });
            }
        }

        private SessionPresenterImpl outer() {
            return SessionPresenterImpl.this;
        }
    }

    static class CacheKeyBuilder {
        private final String prefix;
        private long sequence;
        @Nullable
        private Integer displayId;
        @NonNull
        private String key;

        public CacheKeyBuilder(@NonNull String prefix) {
            this.prefix = prefix;
            this.key = prefix;
        }

        /**
         * Reads and both setters share the instance lock, so a caller never sees a key built from
         * a half-updated sequence and displayId pair.
         */
        public synchronized String getKey() {
            return key;
        }

        public synchronized CacheKeyBuilder setSequence(long sequence) {
            if (this.sequence != sequence) {
                this.sequence = sequence;
                // The key is rebuilt only when the value actually changes. Until either setter
                // changes something, getKey() returns the bare prefix. setSequence(0) on a fresh
                // builder leaves it that way.
                key = prefix + sequence + "-" + displayId;
            }
            return this;
        }

        public synchronized CacheKeyBuilder setDisplayId(Integer displayId) {
            if (!ObjectsExt.nullSafeEquals(this.displayId, displayId)) {
                this.displayId = displayId;
                // A null displayId is written literally. Prefix "v", sequence 3 and no display
                // give "v3-null". Display 2 gives "v3-2".
                key = prefix + sequence + "-" + displayId;
            }
            return this;
        }
    }

    private class DisplayInfoObserver implements Observer {
        private int referenceWidth = 0;
        private int referenceHeight = 0;
        private int lastWidth = 0;
        private int lastHeight = 0;

        @Override
        public void update(Observable observable, Object o) {
            final ZoomModel model = (ZoomModel) observable;
            int offsetLeft = model.getPanX();
            int offsetTop = model.getPanY();
            int offsetRight = model.getMaxPanX();
            int offsetBottom = model.getMaxPanY();
            int surfaceWidth = model.getSurfaceWidth();
            int surfaceHeight = model.getSurfaceHeight();
            float zoomRatio;
            if (isSmoothVideo) {
                // Smooth mode only reads the reference size and never grows it. Until non-smooth
                // mode has recorded a size larger than the current video in both dimensions, the
                // model ratio is used as is.
                if (referenceWidth > model.getVideoWidth() && referenceHeight > model.getVideoHeight()) {
                    if (lastWidth != model.getVideoWidth()) {
                        lastWidth = model.getVideoWidth();
                    }
                    if (lastHeight != model.getVideoHeight()) {
                        lastHeight = model.getVideoHeight();
                    }
                    // Scales the ratio by how far the video has shrunk from the largest size seen.
                    // With reference 1920x1080, current video 960x540 and ratio 2.0, the result is
                    // 2.0 * 960 / 1920 = 1.0.
                    zoomRatio = model.getRatio() * lastWidth / referenceWidth;
                } else {
                    zoomRatio = model.getRatio();
                }
            } else {
                // Outside smooth mode, the reference size only grows, and only when the video
                // exceeds the last smooth-mode size in both dimensions. lastWidth starts at 0, so
                // the first sized frame sets the reference.
                if (lastWidth < model.getVideoWidth() && lastHeight < model.getVideoHeight()) {
                    if (referenceWidth < model.getVideoWidth()) {
                        referenceWidth = model.getVideoWidth();
                    }
                    if (referenceHeight < model.getVideoHeight()) {
                        referenceHeight = model.getVideoHeight();
                    }
                }
                zoomRatio = model.getRatio();
            }

            // A null displayId is reported as display 0.
            displayInfo
                    .setZoomRatio(zoomRatio)
                    .setSurfaceWidth(surfaceWidth)
                    .setSurfaceHeight(surfaceHeight)
                    .setOffsetLeft(offsetLeft)
                    .setOffsetTop(offsetTop)
                    .setOffsetRight(offsetRight)
                    .setOffsetBottom(offsetBottom)
                    .setDisplayId(displayId == null ? 0 : displayId.intValue());
            Rect rect = new Rect();
            activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
            displayInfo.setWindowRect(rect);
            // The view info reaches the input sender even with no session. Only the
            // pending-options update needs one.
            SessionDesktop desktop = (SessionDesktop) getController();
            if (desktop != null) {
                desktop.getPendingOptions()
                        .put(displayInfo);
            }

            inputHandler.update(displayInfo);
        }

    }

    private class VideoSourceListener implements VideoClient.VideoClientCallback {

        @Override
        @androidx.annotation.d_2
        public void onStatus(int vid, int status) {
            logger.trace("video source id:{}, status:{}", vid, status);
        }

        @Override
        public void onPending(int streamId) {
            logger.trace("[{}] video pending source id:{}", getLogTag(), streamId);
            final SessionDesktop desktop = (SessionDesktop) getController();
            if (desktop == null) {
                logger.warn("[{}] null session, vid:{}"
                        , getLogTag()
                        , streamId);
                return;
            }

            // check active vid
            try {
                // Streams for another display, or not the active one, are ignored, and so are
                // streams for which the check throws.
                if (!multiVideoPlayer.matchesDisplay(streamId) || !multiVideoPlayer.isActive(streamId)) {
                    logger.warn("[{}] mismatch vid:{} with displayId:{}"
                            , getLogTag()
                            , streamId
                            , displayId);
                    return;
                }
            } catch (RuntimeException e) {
                return;
            }

            final VideoPlayer player = desktop.getVideoPlayer(streamId);
            if (player == null) {
                logger.warn("[{}] onPendingVideoStream can't get player for stream:{}"
                        , getLogTag()
                        , streamId);
            } else {
                eventHandler.post(() -> {
                    Context context = outer().context;
                    // The recorder may not exist. A pending recording is started only once one has
                    // been obtained and observed.
                    RecorderViewModelApi api = desktop.getOrCreateVideoRecorder(streamId, context);
                    if (api != null) {
                        api.get().l(outer().recorderLive);
                        if (outer().recordingPending) {
                            outer().startRecording();
                        }
                    }
                    // Output state is observed even when no recorder could be created.
                    player.get().l(outer().outputLiveData);
                });
            }
        }

        private SessionPresenterImpl outer() {
            return SessionPresenterImpl.this;
        }
    }

    private class InputProviderFactory implements MotionListeners.HandlerProvider {
        @Override
        public MotionListeners.TouchAndMotionListener provideHandler() {
            return new StylusMotionListener(inputHandler, zoomController);
        }
    }

    private class InputCallback implements SessionInputListener.TargetListener {

        @Override
        public void onTargetChanged(int options) {
            channel.sendAuthAck(options);
        }

        @Nullable
        @Override
        public ViewInfo getTargetAt(int x, int y) {
            // Hit testing needs a session. Without one, no target is found.
            final SessionDesktop desktop = (SessionDesktop) getController();
            if (desktop != null) {
                return desktop.getPendingOptions()
                        .find(displayInfo, x, y);

            }
            return null;
        }
    }

    private class ToolbarPreferences extends ToolbarSettingsBase {
        public ToolbarPreferences(SharedPreferences prefs) {
            super(prefs);
        }

        @Override
        public boolean isCursorShown() {
            return deviceInfo.isFullScreen();
        }

        @Override
        public boolean isAdvancedMode() {
            // This compares toolbar state entry 9 with 8. The cast fails if that entry is not an
            // Integer.
            return ((Integer) getToolbarState().get(9)).intValue() == 8;
        }

        @Override
        public boolean isZoomed() {
            return sessionConfig2.zoomed;
        }

        // 0: both muted, 1: mic muted, 2: sound muted, 3: none muted
        @Override
        public int getAudioMuteState() {
            // With no session this reports 3, none muted.
            final Session session = getController();
            if (session != null) {
                SessionDesktop desktop = (SessionDesktop) session;
                if (desktop.permissionController.isSoundMuted() && desktop.permissionController.isMicMuted()) {
                    return 0;
                } else if (desktop.permissionController.isMicMuted()) {
                    return 1;
                } else if (desktop.permissionController.isSoundMuted()) {
                    return 2;
                }
            }
            return 3;
        }

        @Override
        public boolean isVisible() {
            return deviceInfo.isVisible();
        }
    }

    final Logger logger = LoggerFactory.getLogger("ST-SessionView");
    final Context context;
    long sessionId = -1L;
    private boolean isMain;
    Integer displayId;
    SessionView sessionView;
    ServerBean server;
    RemoteInputView playerView;
    final ViewInfo displayInfo = new ViewInfo();

    private RelativeLayout rootLayout;
    private Activity activity;
    private boolean isMultiWindow;
    private SharedPreferences preferences = null;
    private boolean hasStopped;
    private androidx.lifecycle.c0_2<Exception> errorLive;
    private final androidx.lifecycle.c0_2<PolicyConstants.AudioResource> connectLiveData;
    private final androidx.lifecycle.c0_2<PolicyConstants.AudioPolicy> closeLiveData;
    @SuppressLint("SwitchIntDef")
    private final androidx.lifecycle.c0_2<SessionApi.Resource> networkLiveData;
    private final androidx.lifecycle.c0_2<Resource<RecorderResult>> recorderLive;
    private final androidx.lifecycle.c0_2<PermissionResource<Integer>> permissionLiveData;
    private final MicPlay.Callback audioListener;
    private final AudioSink.StatusListener audioCallback;
    final androidx.lifecycle.c0_2<VideoOutputState> outputLiveData;

    final SessionEventHandler eventHandler;
    private final int longDelay;
    private WidgetViewManager widgetView;
    private WidgetView.PositionListener widgetPositionListener = new WidgetView.PositionListener() {
        @Override
        public void onPositionChanged(int x, int y) {
            SessionPresenterImpl.this.viewport.setPosition(x, y);
        }
    };
    private SessionViewport viewport;
    private final SessionViewport.Callback viewportCallback;

    private RemoteKeyListener keyListener;

    @NonNull
    private SessionEventHandler.TouchMode touchMode = SessionEventHandler.TouchMode.UNDEFINED_MODE;
    private final MotionListeners.DelegatingGenericMotionListener genericMotionListener = new HoverMotionListener();

    private SparseCounter sparseCounter;

    private Map<Integer, SessionArgs> actionOptions;


    private final InputHandlerSelector inputHandlerSelector = new InputHandlerSelector();
    final InputEventSender inputHandler = new InputEventSender(inputHandlerSelector);

    private SessionControl sessionControl;

    private final LoginOverlay channelHandler = new LoginOverlay(channel);
    final RecordingViewUpdater gestureHandler = new RecordingViewUpdater();

    private boolean isSmoothVideo = false;
    private boolean initialized = false;

    private final FeatureSet sessionAdapter;

    private final QualityDetector detector = new DefaultQualityDetector();

    final SessionFlags deviceInfo = new SessionFlags();

    private final ToolbarRequests.ObservableValue<Boolean> keyboardEnabledData;
    private final ToolbarRequests.ObservableValue<ToolbarRequests.AudioResource> audioQualityData;
    private final ToolbarRequests.ObservableValue<ToolbarRequests.TrialResource> eraserState;
    private final ToolbarRequests.ObservableValue<ToolbarRequests.QualityResource> layoutState;
    private final ToolbarRequests.ObservableValue<ToolbarRequests.ToggleIntResource> keyState;
    private final ViewState connectionStatus = new ViewState();

    private final SessionCommandHandler sessionModel = new SessionCmdModelImpl();

    private final ClientServiceProxy sessionService;

    final VideoViewContainer videoOutput;

    private final VideoClient.VideoClientCallback recorderCallback;

    private final PresenterListener presenterListener;

    private ToolbarController toolbarController;
    private ToolbarPanel toolbarPanel;
    ToolbarHost toolbarHost;
    private TrackpadController trackpad;
    private XpadBar xpadBar;
    private WhiteboardController whiteboard;
    private PlayerController playerController;
    private ZoomController zoomController;
    private XpadDialog xpadDialog;

    private RemotePreferences featureFlags;
    private UsbService usbManager;
    private VideoStreamMap multiVideoPlayer;
    private BenchmarkOverlay sessionManager;
    private boolean recordingPending;
    private ToolbarControl toolbarControl;
    private XpadPreferences xpadPreferences;


    @Override
    public void onPause(Context context) {
        logger.trace("this:{}", this);
        if (toolbarControl != null) {
            toolbarControl.dismiss();
        }
        // The recorder callback and this view's info are removed before the player is stopped.
        final SessionDesktop desktop = (SessionDesktop) getController();
        if (desktop != null) {
            desktop.getVideoStreamManager().removeCallback(recorderCallback);
            desktop.getPendingOptions()
                    .remove(displayInfo);
        }

        // Any failure while stopping the player is swallowed so that the pause request, benchmark
        // pause and detector stop below still run.
        try {
            int vid = multiVideoPlayer.getActiveVid();
            // No player is stopped without a session. The active vid is still read from the map
            // and can throw.
            VideoPlayer player = desktop != null ? desktop.getVideoPlayer(vid) : null;
            if (player != null) {
                player.stop();
                detachVideoOutput(sessionId, vid, videoOutput);
            }
        } catch (Exception ignored) {
        }

        // Only a presenter that is not the main one asks the service to pause its session.
        if (!isMain) {
            sessionService.doSessionPause(sessionId);
        }

        if (sessionManager != null) {
            sessionManager.pause();
        }

        detector.stop();

        if (playerView != null) {
            // The key listener is set again on the player view at the end of the pause.
            playerView.setOnKeyListener(keyListener);
        }
    }
}
