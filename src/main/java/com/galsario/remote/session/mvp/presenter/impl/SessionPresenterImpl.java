package com.galsario.remote.session.mvp.presenter.impl;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;

import com.galsario.remote.AppComponent;
import com.galsario.remote.FeatureFlags;
import com.galsario.remote.ViewInfo;
import com.galsario.remote.audio.AudioController;
import com.galsario.remote.bean.IndexedBean;
import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.ServerInfoBean;
import com.galsario.remote.bean.SessionMessage;
import com.galsario.remote.bean.feature.FeatureManager;
import com.galsario.remote.detector.BenchmarkDetector;
import com.galsario.remote.detector.DefaultBenchmarkDetector;
import com.galsario.remote.detector.DefaultQualityDetector;
import com.galsario.remote.detector.QualityDetector;
import com.galsario.remote.feature.FeatureViewModel;
import com.galsario.remote.permission.PermissionResource;
import com.galsario.remote.permission.PermissionViewModel;
import com.galsario.remote.player.RemoteInputView;
import com.galsario.remote.player.SessionEventHandler;
import com.galsario.remote.player.TouchLayout;
import com.galsario.remote.preference.PreferenceStore;
import com.galsario.remote.service.ClientServiceProxy;
import com.galsario.remote.session.BenchmarkOverlay;
import com.galsario.remote.session.ChannelNotifier;
import com.galsario.remote.session.ConnectionModel;
import com.galsario.remote.session.FileTransferModel;
import com.galsario.remote.session.LoadMode;
import com.galsario.remote.session.NetworkModel;
import com.galsario.remote.session.RecordingModel;
import com.galsario.remote.session.SessionFlags;
import com.galsario.remote.session.SessionModeHolder;
import com.galsario.remote.session.SessionOverlay;
import com.galsario.remote.session.SessionStates;
import com.galsario.remote.session.SessionStatistics;
import com.galsario.remote.session.SessionStatusObserver;
import com.galsario.remote.session.builder.Session;
import com.galsario.remote.session.builder.SessionController;
import com.galsario.remote.session.builder.SessionDesktop;
import com.galsario.remote.session.builder.SessionParams;
import com.galsario.remote.session.channel.CmdChannelImpl;
import com.galsario.remote.session.input.InputEventSender;
import com.galsario.remote.session.input.SessionInputListener;
import com.galsario.remote.session.mvp.model.impl.SessionCmdModelImpl;
import com.galsario.remote.session.mvp.model.impl.SessionDataModelImpl;
import com.galsario.remote.session.mvp.presenter.SessionEvent;
import com.galsario.remote.session.mvp.presenter.SessionPresenter;
import com.galsario.remote.session.mvp.view.PanIconImageView;
import com.galsario.remote.session.mvp.view.SessionView;
import com.galsario.remote.session.receiver.DataMessageReceiver;
import com.galsario.remote.session.remote.CursorModeController;
import com.galsario.remote.session.toolbar.CursorState;
import com.galsario.remote.session.toolbar.SessionToolbar;
import com.galsario.remote.session.toolbar.ToolbarMenu;
import com.galsario.remote.session.toolbar.ToolbarRequests;
import com.galsario.remote.session.toolbar.ToolbarStates;
import com.galsario.remote.session.tracking.ClipboardSyncTracking;
import com.galsario.remote.session.trackpad.TrackpadController;
import com.galsario.remote.session.widgetview.WidgetViewManager;
import com.galsario.remote.session.widgetview.scrollbar.ScrollbarPanel;
import com.galsario.remote.usb.AutoRedirectDevice;
import com.galsario.remote.usb.AutoRedirectStore;
import com.galsario.remote.usb.BitSetFilterProvider;
import com.galsario.remote.usb.UsbService;
import com.galsario.remote.utils.ObjectsExt;
import com.galsario.remote.utils.SparseCounter;
import com.galsario.remote.utils.ViewUtil;
import com.galsario.remote.video.MultiVideoPlayer;
import com.galsario.remote.video.VideoEnginePolicy;
import com.galsario.remote.video.VideoPolicy;
import com.galsario.remote.video.VideoViewContainer;
import com.galsario.remote.video.output.OutputResource;
import com.galsario.remote.video.output.VideoPlayer;
import com.galsario.remote.video.recorder.mvvm.RecorderResult;
import com.galsario.remote.video.recorder.mvvm.RecorderViewModelApi;
import com.galsario.remote.video.recorder.mvvm.Resource;
import com.galsario.remote.whiteboard.WhiteboardController2;
import com.galsario.remote.xpad.XpadPreferences;
import com.galsario.remote.xpad.bar.XpadBar;
import com.galsario.remote.xpad.dialog.HelpItemListener;

import clipboard.ClipboardPolicy;
import app.session.command.SessionCommandHandler;
import app.session.command.SessionEventHandler2;
import ui.SessionUiHelper;
import app.selrimex.SelriMex;
import app.zoom.FillZoomLayout;
import app.zoom.FitZoomLayout;
import app.zoom.ZoomController;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Presenter for a remote session screen. It binds the session's detectors, video outputs, USB
 * redirection and LiveData holders to the views, and releases them again in unbindSession.
 */
public class SessionPresenterImpl implements SessionPresenter, SessionView.ViewActions {

    private static final int POLL_INTERVAL_MS = 2000;

    private Activity activity;

    @Nullable
    private SessionModeHolder sessionState;

    private ServerInfoBean serverInfo;
    SessionParams sessionParams;
    ServerBean server;
    private boolean stateFlag;
    Integer deviceId;
    private CursorModeController cursorModeController;
    private SessionUiHelper uiHelper;
    private ScrollbarPanel scrollbarPanel;
    RemoteInputView playerView;
    private RelativeLayout rootLayout;
    private WidgetViewManager widgetViewManager;
    private SessionStatusObserver sessionObserver;
    private SessionOverlay sessionOverlay;
    private SessionToolbar toolbarController;
    private PanIconImageView inputPanel;
    private ToolbarMenu toolbarMenu;
    private TrackpadController trackpad;
    private XpadBar xpadBar;
    private PreferenceStore preferenceStore;
    private WhiteboardController2 whiteboard;
    private TouchLayout touchLayout;
    private Map<Integer, IndexedBean> beanMap;
    private ZoomController pointerHandler;
    private SparseCounter counter;
    private XpadPreferences xpadPreferences;
    private FeatureFlags featureFlags;
    private PermissionViewModel permissionViewModel;
    private MultiVideoPlayer multiVideoPlayer;
    private BenchmarkOverlay sessionManager;

    final Logger logger = LoggerFactory.getLogger("ST-SessionView");

    private SharedPreferences sharedPreferences = null;

    final CmdChannelImpl channel = new CmdChannelImpl();
    final InputEventSender inputHandler = new InputEventSender(inputState2);

    private final SessionStatistics statistics = new SessionStatistics();
    private final ChannelNotifier channelNotifier = new ChannelNotifier(channel);
    final CursorState cursorState = new CursorState();
    long sessionId = -1L;

    private final SessionCommandHandler sessionModel = new SessionCmdModelImpl();
    private final SessionEventHandler2 deviceModel = new SessionDataModelImpl();
    private final QualityDetector detector = new DefaultQualityDetector();

    private final androidx.lifecycle.c0_2<PermissionResource<Integer>> permissionLiveData;
    private final AudioController.Listener audioListener;
    private final ToolbarRequests.ObservableValue<ToolbarRequests.QualityResource> layoutState;
    private final ToolbarRequests.ObservableValue<ToolbarRequests.BooleanStateResource> inputState;
    private final androidx.lifecycle.c0_2<SessionFlags.SessionFlagState> overlayLiveData;
    private final androidx.lifecycle.c0_2<FileTransferModel.Status> fileLiveData;
    @SuppressLint("SwitchIntDef")
    private final androidx.lifecycle.c0_2<RecordingModel.Status> recordLiveData;
    private final androidx.lifecycle.c0_2<ConnectionModel.ConnectEvent> connectLiveData;
    private final androidx.lifecycle.c0_2<ConnectionModel.CloseEvent> closeLiveData;
    @SuppressLint("SwitchIntDef")
    private final androidx.lifecycle.c0_2<NetworkModel.Status> networkLiveData;
    private final androidx.lifecycle.c0_2<Resource<RecorderResult>> recorderLive;
    private androidx.lifecycle.c0_2<Exception> errorLive;
    private androidx.lifecycle.c0_2<LoadMode.LoadSnapshot> sessionStateLive;
    private androidx.lifecycle.c0_2<SessionStates.SessionStateHolder> resultLiveData;

    private HelpItemListener xpadDialog;

    final SessionEventHandler eventHandler;
    private final SessionStatusObserver.Listener sessionObserverListener;
    private final androidx.lifecycle.c0_2<FeatureManager> featureLiveData;
    private final SessionController.Callback builderCallback;
    private final ClientServiceProxy sessionService;
    private final SessionEvent sessionEvent;
    final androidx.lifecycle.c0_2<OutputResource> outputLiveData;
    private final androidx.lifecycle.c0_2<ClipboardPolicy.Setting> sizeLiveData;
    private final androidx.lifecycle.c0_2<Integer> counterLiveData;
    private final androidx.lifecycle.c0_2<Integer> indexLiveData;
    private final BenchmarkDetector.Listener detectorCallback;

    final Context context;

    private class InputCallback implements SessionInputListener.TargetListener {
        @Override
        public void onTargetChanged(int targetId) {
            channel.sendAuthAck(targetId);
        }

        @Nullable
        @Override
        public ViewInfo getTargetAt(int x, int y) {
            SessionDesktop session = (SessionDesktop) getController();
            // With no current controller, no view is reported at any point.
            if (session != null) {
                return session.getViewLocator().locate(displayInfo, x, y);
            }
            return null;
        }
    }

    private void updateTouchListener() {
        // Without an xpad bar there is no listener to update.
        if (xpadBar == null) {
            return;
        }
        // The xpad bar forwards touches to the trackpad while it is active, and to the player's
        // gesture pad otherwise.
        View.OnTouchListener touchListener = trackpad.isActive() ? trackpad.getTouchListener() : playerView.getGesturePad().getTouchListener();
        xpadBar.setTouchListener(touchListener);
    }

    final ToolbarStates.ObjectState getToolbarState() {
        return toolbarController.getState();
    }

    final void stopRecording() {
        logger.trace("");
        SessionDesktop desktop = (SessionDesktop) getController();
        try {
            // A RuntimeException anywhere in this block is swallowed, so a failed stop leaves no
            // trace beyond this method.
            int vid = multiVideoPlayer.getCurrentVid();
            RecorderViewModelApi videoRecorder = desktop != null ? desktop.getVideoRecorder(vid) : null;
            if (videoRecorder != null) {
                videoRecorder.stop();
                // The recording flag is cleared only when a recorder was found for the current
                // vid. Otherwise only a warning is logged.
                channel.setRecording(false);
                desktop.removeVideoSink(vid, videoRecorder);
            } else {
                logger.warn("[{}] stopRecording failed, can't find recording with vid:{}",
                        getLogTag(), vid);
            }
        } catch (RuntimeException e) {
        }
    }

    /*
     * Picks a display id among the real monitors (not "all displays", not virtual): either the one at the
     * 1-based position, or the next/previous one relative to displayId, wrapping around at both ends.
     */
    public static Long selectAdjacentDevice(List<SessionMessage.DisplayMonitorBean> results, Integer position, Boolean isOrientedNext, int displayId) {
        Long selectedDeviceId = null;
        // Fewer than two entries gives null, since there is nothing to switch to. The "all
        // displays" and virtual entries are dropped before any index is used.
        if (results != null && results.size() > 1) {
            List<SessionMessage.DisplayMonitorBean> realMonitors = new ArrayList<>();
            for (SessionMessage.DisplayMonitorBean monitor : results) {
                if (monitor.isAllDisplays() || monitor.isVirtualDisplay()) {
                    continue;
                }
                realMonitors.add(monitor);
            }
            try {
                // position is 1-based, so position 1 maps to realMonitors.get(0). A position below
                // 1 throws inside the try, the result stays null and the next/previous step is
                // skipped.
                if (position != null && realMonitors.size() >= position) {
                    SessionMessage.DisplayMonitorBean resultBean = realMonitors.get(position - 1);
                    if (resultBean != null && resultBean.displayId.intValue() != displayId)
                        selectedDeviceId = resultBean.displayId;
                }
                // When both position and direction are given, this block runs second, so its
                // choice replaces the one made by position.
                if (isOrientedNext != null) {
                    // If displayId is not among the real monitors, dId stays 0. "Next" then picks
                    // index 1 and "previous" wraps to the last monitor.
                    int dId = 0;
                    for (int i = 0; i < realMonitors.size(); i++) {
                        SessionMessage.DisplayMonitorBean resultBean = realMonitors.get(i);
                        if (resultBean != null && resultBean.displayId.intValue() == displayId) {
                            dId = i;
                            break;
                        }
                    }
                    // Wraps at both ends. With ids [10, 20, 30] and displayId 30, next gives index
                    // 3, which wraps to 0, so 10 is returned. Previous from 10 gives -1, which
                    // wraps to 2, so 30 is returned.
                    int id = isOrientedNext ? dId + 1 : dId - 1;
                    if (id < 0)
                        id = realMonitors.size() - 1;
                    else if (id >= realMonitors.size())
                        id = 0;
                    SessionMessage.DisplayMonitorBean resultBean = realMonitors.get(id);
                    if (resultBean != null && resultBean.displayId.intValue() != displayId)
                        selectedDeviceId = resultBean.displayId;
                }
            } catch (Exception e) {
            }
        }
        // null also means the chosen monitor is the one already shown, because a pick equal to
        // displayId is never returned.
        return selectedDeviceId;
    }

    private int computeTrackingKey(SessionDesktop desktop, boolean enabled) {
        ClipboardPolicy.Setting setting = desktop.getSessionRequests().clipboardPolicy.f();
        // A missing clipboard policy passes a null mode instead of failing.
        return ClipboardSyncTracking.compute(setting != null ? setting.mode : null,
                desktop.getSessionRequests().clipboardLevel.f(), enabled);
    }

    private synchronized ZoomController getPointerHandler() {
        if (pointerHandler == null) {
            // Lazily created under the method lock, so concurrent callers share one controller.
            // Tablets get FillZoomLayout, other devices FitZoomLayout.
            pointerHandler = new ZoomController(ViewUtil.isTablet(context) ? new FillZoomLayout() : new FitZoomLayout());
        }
        return pointerHandler;
    }

    @androidx.annotation.WorkerThread
    private void attachVideoOutput(long sessionKey, int videoKey, final VideoViewContainer videoContainer) {
        final Runnable attachRunnable = () -> {
            SessionDesktop desktop = (SessionDesktop) getController();
            if (desktop != null) {
                VideoPlayer videoOutput = desktop.getVideoPlayer(videoKey);
                if (videoOutput != null) {
                    DefaultBenchmarkDetector dbd = desktop.detector;
                    // The field is read once into a local, so binding and listener registration
                    // use the same overlay even if the field changes.
                    BenchmarkOverlay sessionManager = SessionPresenterImpl.this.sessionManager;
                    if (sessionManager != null) {
                        // The overlay is bound to this session and vid with the detector's
                        // interval before it starts getting detector callbacks.
                        sessionManager.bindSession(desktop, videoKey, dbd.getInterval());
                        dbd.addListener(SessionPresenterImpl.this.sessionManager);
                    }

                    dbd.addListener(detectorCallback);
                    logger.debug("[{}] VideoOutputPlayer attach for vid:{}", getLogTag(), videoKey);

                    // Listeners are registered before the output attaches to the container and
                    // becomes a video sink.
                    videoOutput.attach(videoContainer);
                    desktop.addVideoSink(videoKey, videoOutput);
                }
            }
        };

        // On the main thread the attach runs at once. From any other thread it is handed to
        // eventHandler instead of touching the views here.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            attachRunnable.run();
        } else {
            eventHandler.post(attachRunnable);
        }
    }

    @androidx.annotation.AnyThread
    final void detachVideoOutput(long sessionKey, int videoKey, final VideoViewContainer videoContainer) {
        logger.trace("session id:{}, vid:{}, this:{}", sessionKey, videoKey, this);
        final Runnable attachRunnable = () -> {
            SessionDesktop desktop = (SessionDesktop) getController();
            if (desktop != null) {
                VideoPlayer videoOutput = desktop.getVideoPlayer(videoKey);
                if (videoOutput != null) {
                    logger.debug("[{}] VideoOutputPlayer detach for vid:{}", getLogTag(), videoKey);
                    // This runs in the reverse order of attach. The output leaves the container
                    // and the sink list before its detector listeners are removed.
                    videoOutput.detach(videoContainer);
                    desktop.removeVideoSink(videoKey, videoOutput);

                    DefaultBenchmarkDetector dbd = desktop.detector;
                    BenchmarkOverlay sessionManager = SessionPresenterImpl.this.sessionManager;
                    if (sessionManager != null) {
                        dbd.removeListener(sessionManager);
                    }

                    dbd.removeListener(detectorCallback);
                }
            }
        };

        // Same thread rule as attachVideoOutput.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            attachRunnable.run();
        } else {
            eventHandler.post(attachRunnable);
        }
    }

    @androidx.annotation.WorkerThread
    private boolean unbindSession(long sessionKey, @Nullable final Session session) {
        logger.trace("sid:{} session:{}", sessionKey, session);
        // The quality detector is stopped even when no session is given.
        detector.stop();
        if (session != null) {
            sessionModel.onSessionStopped(((SessionDesktop) session).cmdReceiver);
            DataMessageReceiver dataMessageReceiver = ((SessionDesktop) session).dataReceiver;
            deviceModel.removeListener(dataMessageReceiver, trackpad.getGestureDataListener());
            deviceModel.removeListener(dataMessageReceiver, sessionEvent);
            deviceModel.detachListener(dataMessageReceiver);

            ((SessionDesktop) session).sessionEventNotifier.deleteObserver(sessionObserver);
            ((SessionDesktop) session).sessionEventNotifier.deleteObserver(multiVideoPlayer);
            ((SessionDesktop) session).sessionInfoHolder.deleteObserver(sessionObserver);
            ((SessionDesktop) session).benchmarkNotifier.deleteObserver(sessionObserver);
            ((SessionDesktop) session).sessionController.removeCallback(builderCallback);

            if (((SessionDesktop) session).sessionController.getCursor() != null) {
                ((SessionDesktop) session).sessionController.getCursor().deleteObserver(cursorState);
                // The cursor reset is posted, not run inline, so it happens on eventHandler's
                // thread after the cursor observer is gone.
                eventHandler.post(cursorState::reset);
            }

            // The LiveData holders are released on the UI thread. This block runs after
            // unbindSession has already returned true.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (session == null) {
                        return;
                    }
                    // The try covers only the recorder and output lookup, so a failure there does
                    // not skip the session request holders below.
                    try {
                        int vid = multiVideoPlayer.getCurrentVid();
                        RecorderViewModelApi videoRecorder = ((SessionDesktop) session).getVideoRecorder(vid);
                        if (videoRecorder != null) {
                            videoRecorder.get().p(recorderLive);
                        }

                        VideoPlayer videoOutput = ((SessionDesktop) session).getVideoPlayer(vid);
                        if (videoOutput != null) {
                            videoOutput.get().p(outputLiveData);
                        }
                    } catch (RuntimeException e) {
                    }

                    ((SessionDesktop) session).getSessionRequests().clipboardPolicy.p(sizeLiveData);
                    ((SessionDesktop) session).getSessionRequests().clipboardLevel.p(counterLiveData);
                    ((SessionDesktop) session).getSessionRequests().sessionFlags.p(overlayLiveData);
                    ((SessionDesktop) session).getSessionRequests().fileTransfer.p(fileLiveData);
                    ((SessionDesktop) session).getSessionRequests().recording.p(recordLiveData);
                    ((SessionDesktop) session).getSessionRequests().connectEvent.p(connectLiveData);
                    ((SessionDesktop) session).getSessionRequests().closeEvent.p(closeLiveData);
                    // sessionState is nullable and may be absent, so its mode holder is handled
                    // only when present.
                    if (sessionState != null) {
                        sessionState.getModeLiveData().p(indexLiveData);
                    }
                    ((SessionDesktop) session).getSessionRequests().networkStatus.p(networkLiveData);

                    ((SessionDesktop) session).getSessionRequests().error.p(errorLive);
                    ((SessionDesktop) session).getSessionRequests().loadSnapshot.p(sessionStateLive);
                    ((SessionDesktop) session).getSessionRequests().stateHolder.p(resultLiveData);

                    FeatureViewModel.getInstance().get().p(featureLiveData);
                }
            });
        }

        // Input and command channels are unbound for sessionId in every case, including a null
        // session.
        inputHandler.unbind(sessionId, sessionService);
        channel.unbind(sessionId, sessionService);

        return true;
    }

    @androidx.annotation.WorkerThread
    private void refreshVideoPolicy(long sessionKey, int videoKey) {
        logger.trace("did:{}, vid:{}", deviceId, videoKey);
        SessionDesktop desktop = (SessionDesktop) getController();
        if (desktop == null) {
            return;
        }
        VideoPlayer videoOutput = desktop.getVideoPlayer(videoKey);
        if (videoOutput != null) {
            // A fresh policy is built and compared null-safely with the running one. The output is
            // restarted only when they differ, so repeated calls with an unchanged environment are
            // no-ops.
            VideoPolicy latest = VideoEnginePolicy.createPolicyWith(context, true);
            VideoPolicy current = videoOutput.getPolicy();
            if (!ObjectsExt.nullSafeEquals(latest, current)) {
                logger.debug("[{}] VideoOutputPlayer fallback, restart with new policy for vid:{}", getLogTag(), videoKey);
                videoOutput.stop();
                videoOutput.start(latest);
            }
        }
    }

    // Positions the pan icon from the stored margin ratios, kept inside the player view.
    private void placePanIcon(int playerViewWidth, int playerViewHeight) {
        // measure(0, 0) passes an unspecified spec of size 0, so the icon reports its natural size
        // even before it has been laid out.
        inputPanel.measure(0, 0);
        final int measuredHeight = inputPanel.getMeasuredHeight();
        final int measuredWidth = inputPanel.getMeasuredWidth();

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Stored ratios default to 0.5, which puts the icon's top-left corner at the middle of the
        // player view.
        float leftPercent = preferenceStore.getPreferences().getFloat("LEFT_MARGIN_TO_WIDTH_RATIO", 0.5F);
        float topPercent = preferenceStore.getPreferences().getFloat("TOP_MARGIN_TO_HEIGHT_RATIO", 0.5F);

        params.topMargin = (int) (playerViewHeight * topPercent);
        params.leftMargin = (int) (playerViewWidth * leftPercent);

        // Only the upper bound is clamped. With a width of 1000, a ratio of 0.5 and an icon 120
        // wide, the margin is 500. A ratio of 0.95 gives 950, which is clamped to 880.
        int leftSideMargin = playerViewWidth - measuredWidth;
        if (params.leftMargin > leftSideMargin) {
            params.leftMargin = leftSideMargin;
        }

        int topSideMargin = playerViewHeight - measuredHeight;
        if (params.topMargin > topSideMargin) {
            params.topMargin = topSideMargin;
        }

        // The icon keeps the stored ratios, not the clamped margins, so a later layout of another
        // size starts from the same relative spot.
        inputPanel.setLeftMarginToWidthRatio(leftPercent);
        inputPanel.setTopMarginToHeightRatio(topPercent);
        inputPanel.setTag("PAN_ICON_IMAGEVIEW_TAG");

        // The tag lookup decides between update and add, so the icon is added to playerView at
        // most once.
        if (playerView.findViewWithTag("PAN_ICON_IMAGEVIEW_TAG") != null) {
            playerView.updateViewLayout(inputPanel, params);
        } else {
            playerView.addView(inputPanel, params);
        }
    }

    private void observeUsbDevices(Session session) {
        logger.trace("");
        @Nullable AutoRedirectStore usbManager = AppComponent.AppComponentLocator.find(context.getApplicationContext()).getUsbManager();
        // Both the application-level store and this presenter's usbManager must be present, or
        // nothing is redirected.
        if (this.usbManager == null || usbManager == null) {
            return;
        }

        // With no session, a null filter goes to BitSetFilterProvider.
        BitSet selriMex = null;
        if (session != null) {
            selriMex = session.sessionOptions.usbFilter;
        }
        // The config is built now and captured. A later READY state uses this value, not one
        // computed then.
        SelriMex config = new BitSetFilterProvider(selriMex, featureFlags).get();

        LiveData<List<AutoRedirectDevice>> devices = usbManager.getDevices(server.getHost());
        if (devices == null) {
            return;
        }
        devices.l(new androidx.lifecycle.c0_2<List<AutoRedirectDevice>>() {
            @Override
            public void j(List<AutoRedirectDevice> list) {
                // The observer removes itself on its first callback, so the device list is read
                // only once per call.
                devices.removeObserver(this);
                logger.trace("UsbPersister Observer onChange, list:{}", list);
                // An empty or missing device list means there is nothing to redirect, and the USB
                // service is not initialised.
                if (list == null || list.isEmpty()) {
                    return;
                }

                SessionPresenterImpl.this.usbManager.init(context, null);
                SessionPresenterImpl.this.usbManager.observeDialog()
                        .k((LifecycleOwner) activity, new androidx.lifecycle.c0_2<UsbService.AvailabilityState>() {
                            @Override
                            public void j(UsbService.AvailabilityState availabilityState) {
                                logger.trace("ObsUsbManagerState, state:{}", availabilityState);
                                if (availabilityState == null) {
                                    return;
                                }

                                if (UsbService.AvailabilityState.READY == availabilityState) {
                                    // The session is looked up again by sessionId when READY
                                    // arrives, because it may have ended meanwhile. In that case
                                    // nothing is configured.
                                    Session session = sessionService.getSession(sessionId);
                                    if (session != null) {
                                        SessionPresenterImpl.this.usbManager.configure(sessionId, ((SessionDesktop) session), config);
                                        SessionPresenterImpl.this.usbManager.setAutoRedirects(sessionId, list);
                                    }
                                }
                            }
                        });
            }
        });
    }

    @androidx.annotation.UiThread
    private void switchAnnotation(int mode) {
        logger.debug("[{}]request switch annotation to:{}", getLogTag(), mode);
        SessionDesktop desktop = (SessionDesktop) getController();
        // With no live session the request is dropped after a warning.
        if (desktop == null) {
            logger.warn("[{}] illegal state session is null, skip handle annotation", getLogTag());
            return;
        }
        desktop.getSessionRequests().requestAnnotation(mode);
        // Only modes 1 and 2 also change the local annotation mode. Any other value is sent as a
        // request only.
        if (1 == mode) {
            desktop.annotation.setMode(3);
        } else if (2 == mode) {
            desktop.annotation.setMode(4);
        }
    }
}
