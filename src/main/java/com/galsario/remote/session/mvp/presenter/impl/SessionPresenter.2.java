package com.galsario.remote.session.mvp.presenter.impl;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import annotation.AnnotationState;
import arrowkey.ArrowKeyView;
import com.galsario.remote.FeatureFlags;
import com.galsario.remote.audio.AudioClient;
import com.galsario.remote.audio.AudioDevice;
import com.galsario.remote.audio.AudioFormat;
import com.galsario.remote.bean.BenchmarkBean;
import com.galsario.remote.bean.FeatureAvailability;
import com.galsario.remote.bean.Protocol;
import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.ServerInfoBean;
import com.galsario.remote.bean.SessionArgs;
import com.galsario.remote.bean.SessionConfig;
import com.galsario.remote.bean.SessionFlags;
import com.galsario.remote.bean.feature.FeaturePolicy;
import com.galsario.remote.detector.BenchmarkDetector;
import com.galsario.remote.detector.DefaultQualityDetector;
import com.galsario.remote.detector.QualityDetector;
import com.galsario.remote.detector.ReminderMode;
import com.galsario.remote.bean.feature.FeatureManager;
import com.galsario.remote.login.LoginManager;
import com.galsario.remote.permission.PermissionRequest;
import com.galsario.remote.permission.PermissionResult;
import com.galsario.remote.permission.PermissionViewModel;
import com.galsario.remote.player.RecordingViewUpdater;
import com.galsario.remote.player.RemoteInputView;
import com.galsario.remote.player.SessionEventHandler;
import com.galsario.remote.player.TouchLayout;
import com.galsario.remote.preference.PreferenceStore;
import com.galsario.remote.service.ClientService;
import com.galsario.remote.service.ClientServiceHolder;
import com.galsario.remote.service.ServiceBinder;
import com.galsario.remote.service.ServiceSessionListener;
import com.galsario.remote.service.SessionService;
import com.galsario.remote.session.FeatureSet;
import com.galsario.remote.session.FpsController;
import com.galsario.remote.session.GestureState;
import com.galsario.remote.session.IntegerChecks;
import com.galsario.remote.session.LoadMode;
import com.galsario.remote.session.LockRequest;
import com.galsario.remote.session.LoginOverlay;
import com.galsario.remote.session.MessageOverlay;
import com.galsario.remote.session.PolicyConstants;
import com.galsario.remote.session.SessionApi;
import com.galsario.remote.session.SessionGesture;
import com.galsario.remote.session.SessionOptions;
import com.galsario.remote.session.SessionRegistry;
import com.galsario.remote.session.SessionStates;
import com.galsario.remote.session.toolbar.ToolbarView;
import com.galsario.remote.session.TrackingEntryFactory;
import com.galsario.remote.session.ViewState;
import com.galsario.remote.session.builder.Session;
import com.galsario.remote.session.builder.SessionDesktop;
import com.galsario.remote.session.builder.SessionError;
import com.galsario.remote.session.builder.SessionState;
import com.galsario.remote.session.builder.WatermarkInfo;
import com.galsario.remote.session.channel.CmdChannel;
import com.galsario.remote.session.input.InputEventSender;
import com.galsario.remote.session.input.InputHandlerSelector;
import com.galsario.remote.session.mvp.model.impl.ChannelModelImpl;
import com.galsario.remote.session.mvp.model.impl.DataModelImpl;
import com.galsario.remote.session.mvp.presenter.ISessionPresenter;
import com.galsario.remote.session.mvp.presenter.SessionListeners;
import com.galsario.remote.session.mvp.view.SessionControls;
import com.galsario.remote.session.mvp.view.SessionView;
import com.galsario.remote.session.remote.RemoteController;
import com.galsario.remote.session.toolbar.CursorState;
import com.galsario.remote.session.toolbar.DisplayOptions;
import com.galsario.remote.session.toolbar.FloatingToolbar;
import com.galsario.remote.session.toolbar.FpsToolbarItem;
import com.galsario.remote.session.toolbar.ToolbarManager;
import com.galsario.remote.session.toolbar.ToolbarPanel;
import com.galsario.remote.session.mvp.presenter.impl.ToolbarPreferences;
import com.galsario.remote.session.toolbar.ToolbarStates;
import com.galsario.remote.session.tracking.TrackingCodes;
import com.galsario.remote.session.trackpad.TrackpadController;
import com.galsario.remote.session.widgetview.ChatInputView;
import com.galsario.remote.session.widgetview.NetworkTipView;
import com.galsario.remote.session.widgetview.WidgetPosition;
import com.galsario.remote.session.widgetview.WidgetViewManager;
import com.galsario.remote.session.widgetview.scrollbar.ScrollBarView;
import com.galsario.remote.tracking.TrackingInfo;
import com.galsario.remote.usb.UsbService;
import com.galsario.remote.utils.NetworkUtils;
import com.galsario.remote.utils.ObjectsExt;
import com.galsario.remote.utils.SparseCounter;
import com.galsario.remote.utils.TiledTextDrawable;
import com.galsario.remote.utils.Toaster;
import com.galsario.remote.video.CodecSelector;
import com.galsario.remote.video.Renderer;
import com.galsario.remote.video.Renderers;
import com.galsario.remote.video.VideoStreamMap;
import com.galsario.remote.video.VideoView;
import com.galsario.remote.video.VideoViewListener;
import com.galsario.remote.video.output.VideoOutputResource;
import com.galsario.remote.video.output.VideoPlayer;
import com.galsario.remote.video.recorder.SessionRecOption;
import com.galsario.remote.whiteboard.WhiteboardConfig;
import com.galsario.remote.whiteboard.WhiteboardController;
import com.galsario.remote.xpad.XpadPreferences;
import com.galsario.remote.xpad.bar.XpadBar;
import com.galsario.remote.xpad.dialog.XpadDialogListener;
import flags.Flags;
import models.ChannelModel;
import models.DataModel;
import monitor.DefaultLayoutProvider;
import monitor.MonitorLayout;
import monitor.MonitorSwitcher;
import overlay.ForceEnableListener;
import overlay.OverlayController;
import app.capability.AudioQuality;
import quality.QualityFlags;
import quality.QualityPolicy;
import quality.QualityPolicyBuilder;
import res.R;
import app.zoom.ZoomController;

import java.util.BitSet;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SessionPresenter implements ISessionPresenter, SessionView.ViewActions {
    /**
     * Case 800 requests with this code, and the permission dispatch in the constructor matches it
     * as 102.
     */
    public static final int REQUEST_AUDIO_PERMISSION = 102;
    private Toaster toaster;
    private Activity activity;
    @Nullable
    private GestureState sessionState;
    private boolean isPaused;
    private ServerInfoBean serverInfo;
    SessionState sessionBuilder;
    SessionConfig sessionConfig2;
    ServerBean server;
    SessionRecOption.Provider connectionStatus2;
    @Deprecated
    private int fallbackVideoId;
    private boolean sessionQuit;
    private boolean networkTipShown;
    Integer deviceId;
    boolean hasAudioPermission;
    private RemoteController remoteController;
    private ArrowKeyView sessionModeChecker;
    private ScrollBarView scrollBar;
    RemoteInputView playerView;
    // container of the watermark drawn over the remote screen
    private RelativeLayout rootLayout;
    private WidgetViewManager widgetView;
    private ToolbarView sessionObserver;
    private ToolbarManager toolbarManager;
    private SessionControls sessionSetter;
    private ToolbarPreferences toolbarPresenter;
    ToolbarPanel actionBar;
    private TrackpadController trackpad;
    private NetworkTipView countdownTimer;
    private XpadBar xpadBar;
    private PreferenceStore preferenceStore;
    private WhiteboardController whiteboard;
    private TouchLayout playerController;
    private Map<Integer, SessionArgs> argsMap;
    private ZoomController backend;
    private SparseCounter appUtils;
    private MonitorSwitcher monitorSwitcher;
    private XpadPreferences xpadController;
    private ChatInputView chatInput;
    private FeatureFlags featureFlags;
    private PermissionViewModel permissionManager;
    private VideoStreamMap multiVideoPlayer;
    private UsbService usbManager;
    private SessionRegistry sessionManager2;
    private OverlayController overlayController;
    final Logger logger = LoggerFactory.getLogger("ST-SessionView");
    @NonNull
    private SessionEventHandler.TouchMode touchMode = SessionEventHandler.TouchMode.UNDEFINED_MODE;
    private final MonitorLayout.Provider layoutProvider = new DefaultLayoutProvider();
    private SharedPreferences preferences = null;
    final CmdChannel channel = new CmdChannel();
    private final InputHandlerSelector inputSelector = new InputHandlerSelector();
    final InputEventSender inputHandler = new InputEventSender(inputSelector);
    private final MessageOverlay layoutHelper = new MessageOverlay();
    private final LoginOverlay channelHandler = new LoginOverlay(channel);
    final RecordingViewUpdater gestureHandler = new RecordingViewUpdater();
    final CursorState cursorState = new CursorState();
    private boolean isSmoothVideo = false;
    private boolean dialogShown = false;
    private boolean hasStopped = false;
    final SessionFlags deviceInfo = new SessionFlags();
    /**
     * This is -1 until a session id is set. The constructor hands this value to the worker.
     */
    long sessionId = -1L;
    private final ChannelModel commandHandler = new ChannelModelImpl();
    private final DataModel dataHandler = new DataModelImpl();
    private final QualityDetector detector = new DefaultQualityDetector();
    private ReminderMode reminderMode = ReminderMode.ST_INIT;
    final SessionWorker handlerThread = new SessionWorker("SessionPresenter-");
    private final VideoStreamMap.Listener videoListener = new VideoListener(this);
    private ChatInputView.LayoutListener heightListener = new ChatInputView.LayoutListener() {
        @Override
        public void onLayoutChanged(int x, int y) {
            sessionObserver.setPosition(x, y);
        }
    };
    private final ChatInputView.SendListener sendListener = new ChatInputView.SendListener() {
        @Override
        public void onSend(String text) {
            // The text goes to whichever sessionId is current at send time.
            serviceBinder.sendText(sessionId, text);
        }
    };
    private final ForceEnableListener toolbarControlListener = new ForceEnableListener() {
        @Override
        public void onForceEnable(boolean forceEnable) {
            // Ignored while the toolbar is not set.
            if (sessionObserver != null) {
                sessionObserver.setForceEnabled(forceEnable);
            }
        }
    };
    private final int minWidth;
    private final int longDelayMs;
    private final Observer<PermissionResult<Integer>> permissionLiveData;
    private final AudioClient.FormatListener audioListener;
    private final AudioDevice.StatusListener audioCallback;
    private final Handler.Callback handlerCallback;
    private final ToolbarView.StateProvider toolbarStateProvider;
    private final ToolbarStates.StateLiveData<ToolbarStates.LockState> lockState;
    private final ToolbarStates.StateLiveData<ToolbarStates.ViewStateItem> viewState;
    private final ToolbarStates.StateLiveData<Boolean> keyboardEnabledData;
    private final ToolbarStates.StateLiveData<ToolbarStates.FpsState> fpsState;
    private final ToolbarStates.StateLiveData<ToolbarStates.AudioState> audioState;
    private boolean pendingRecording;

    public SessionPresenter(Context context, SessionView sessionView) {
        minWidth = 5000;
        longDelayMs = 10000;
        // Code 101 goes to the file result handler. Codes 102 to 104 go to the audio handler,
        // which receives the code. Every non-null result, including unknown codes, then resets the
        // permission view model.
        permissionLiveData = result -> {
            if (result != null) {
                int requestCode = (Integer) result.requestCode;
                PermissionResult.State state = result.state;
                switch (requestCode) {
                    case 101:
                        onFilePermissionResult(state);
                        break;
                    case 102:
                    case 103:
                    case 104:
                        onAudioPermissionResult(state, requestCode);
                        break;
                    default:
                        break;
                }
                PermissionViewModel permission = permissionManager;
                if (permission != null) {
                    permission.reset();
                }
            }
        };
        audioListener = new AudioFormatCallback(this);
        audioCallback = new AudioStatusCallback(this);
        // handles all events sent by the toolbar, keyboard, panels and session listeners
        handlerCallback = new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                // Every message returns true, including unknown codes, which are only logged.
                switch (message.what) {
                    case 100:
                        applyGestureMode(0);
                        overlayController.hide();
                        break;
                    case 101: {
                        SessionEventHandler.TouchMode mode = (SessionEventHandler.TouchMode) message.obj;
                        if (sessionState != null) {
                            // Only gesture and trackpad touch modes change the gesture state, to 1
                            // and 2. A null gesture state ignores the message.
                            if (SessionEventHandler.TouchMode.GESTURE_MODE == mode) {
                                sessionState.setMode(1);
                            } else if (SessionEventHandler.TouchMode.TRACKPAD_MODE == mode) {
                                sessionState.setMode(2);
                            }
                        }
                        break;
                    }
                    // This toggles the toolbar overlay.
                    case 102:
                        if (overlayController.isShowing(OverlayController.Type.TOOLBAR)) {
                            overlayController.hide();
                            break;
                        }
                        overlayController.show();
                        break;
                    // The monitor's ordinal is sent as the switch option. The trackpad is reset
                    // even without a monitor or a session.
                    case 104: {
                        Session.Monitor monitor = (Session.Monitor) message.obj;
                        if (monitor != null) {
                            Session session = getController();
                            if (session != null) {
                                session.setOption(ClientService.SessionOption.OPT_LEGACY_SWITCH_MONITOR, monitor.ordinal());
                            }
                        }
                        trackpad.resetPosition();
                        break;
                    }
                    case 105:
                        sessionView.setPlatform(getPlatformType());
                        break;
                    case 106: {
                        int codecId = (Integer) message.obj;
                        Session session = getController();
                        // A hardware codec marks the change in tracking before the selection runs.
                        if (session != null && Protocol.VideoCodec.isHardwareCodec(codecId)) {
                            session.tracker.setCodecChanged(Boolean.TRUE);
                        }
                        if (session != null) {
                            new CodecSelector.Selector(new CodecSelector.SessionSource((SessionDesktop) session)) {
                                @Override
                                public void select(int id) {
                                    // The multi-video player gets the first chance at the codec
                                    // only when hasAudioPermission is set, the codec is not
                                    // locked, and the id is neither -1 nor -2. When the player
                                    // takes the codec, default selection is skipped.
                                    if (hasAudioPermission && !sessionConfig2.codecLocked && -1 != id && -2 != id
                                            && multiVideoPlayer.handleCodec(id)) {
                                        return;
                                    }
                                    super.select(id);
                                }
                            }.select(codecId);
                        }
                        // The trackpad position is reset even when there is no session.
                        trackpad.resetPosition();
                        break;
                    }
                    case 108:
                        sessionObserver.toggle();
                        break;
                    case 109:
                        // An open whiteboard is closed and its mouse detached first, so the
                        // whiteboard and the xpad bar are not on screen together.
                        if (whiteboard != null && whiteboard.isShowing()) {
                            whiteboard.close();
                            if (getController() != null) {
                                whiteboard.detachMouse(((SessionDesktop) getController()).mouseChannel);
                            }
                        }
                        if (xpadBar == null) {
                            xpadBar = new XpadBar(context, playerView, eventHandler, serverInfo, channel, inputHandler);
                            playerController.bringToFront();
                            // The first time the guide is due, it is shown and the message ends
                            // there. The bar then exists but is neither shown nor passed to
                            // onXpadBarCreated, so the next 109 goes straight to the show/hide
                            // toggle.
                            if (xpadController.shouldShowGuide(true)) {
                                xpadController.setShowGuide(false);
                                sessionView.showGuide(getXpadIdentifyMessage());
                                break;
                            }
                            onXpadBarCreated();
                        }
                        if (xpadBar.isShowing()) {
                            xpadBar.hide();
                        } else {
                            xpadBar.show();
                        }
                        overlayController.hide();
                        break;
                    case 110:
                        // An open xpad bar is hidden first, and the whiteboard is created on first
                        // use.
                        if (xpadBar != null && xpadBar.isShowing()) {
                            xpadBar.hide();
                        }
                        if (whiteboard == null) {
                            whiteboard = new WhiteboardController();
                            whiteboard.init(playerView, playerController, serverInfo, backend, channel, inputHandler);
                            whiteboard.setCommandModeListener(commandModeListener);
                            whiteboard.setHandler(eventHandler);
                        }
                        if (!whiteboard.isShowing()) {
                            // Opening attaches the mouse and keyboard channels before open().
                            // Closing detaches them after close().
                            if (getController() != null) {
                                whiteboard.attachMouse(((SessionDesktop) getController()).mouseChannel);
                                whiteboard.attachKeyboard(((SessionDesktop) getController()).keyboardChannel);
                            }
                            whiteboard.open();
                            if (WhiteboardConfig.hideToolbar) {
                                sessionView.enterWhiteboardMode();
                            }
                        } else {
                            // A failure in exitWhiteboardMode is swallowed so that close() still
                            // runs.
                            try {
                                if (WhiteboardConfig.hideToolbar) {
                                    sessionView.exitWhiteboardMode();
                                }
                            } catch (Exception e) {
                                // ignored
                            }
                            whiteboard.close();
                            if (getController() != null) {
                                whiteboard.detachMouse(((SessionDesktop) getController()).mouseChannel);
                                whiteboard.detachKeyboard(((SessionDesktop) getController()).keyboardChannel);
                            }
                            sessionObserver.showDefault();
                            // The trackpad comes back only when the touch mode is trackpad.
                            if (SessionEventHandler.TouchMode.TRACKPAD_MODE.equals(touchMode)) {
                                trackpad.show();
                            }
                        }
                        overlayController.hide();
                        break;
                    case 111: {
                        logger.debug("[{}] SESSION_EVENT_SHOW_KEYBOARD arg1:{}, arg2:{}",
                                getLogTag(), message.arg1, message.arg2);
                        Session session = getController();
                        // The overlay is shown unless the session is view-only. A null view-only
                        // value counts as control allowed.
                        if (session != null
                                && !Boolean.TRUE.equals(((SessionDesktop) session).getViewModel().viewOnlyMode.getValue())) {
                            overlayController.show();
                        }
                        break;
                    }
                    case 112:
                        overlayController.hide();
                        break;
                    case 114:
                        logger.trace("SESSION_EVENT_ENABLE_AUTO_LOGIN_DLG, enable:{}", message.arg1);
                        if (1 == message.arg1) {
                            String account;
                            if (server != null) {
                                String domain = server.getDomain();
                                if (!TextUtils.isEmpty(domain)) {
                                    account = domain + "\\" + server.getUserName();
                                } else {
                                    account = server.getUserName();
                                }
                            } else {
                                account = null;
                            }
                            // The login and cancel listeners are cleared before the overlay is
                            // shown.
                            channelHandler.setOnLoginListener(null).setOnCancelListener(null).show(context, account, playerController);
                            break;
                        }
                        channelHandler.dismiss(playerController);
                        break;
                    case 115: {
                        SessionDesktop session = (SessionDesktop) getController();
                        if (session != null) {
                            // arg1 above 0 subscribes channelListener to the mouse channel;
                            // otherwise it unsubscribes. Without a session nothing changes.
                            if (message.arg1 > 0) {
                                commandHandler.subscribe(session.mouseChannel, channelListener);
                            } else {
                                commandHandler.unsubscribe(session.mouseChannel);
                            }
                        }
                        break;
                    }
                    case 116: {
                        boolean reconnecting = (Boolean) message.obj;
                        setReconnecting(reconnecting);
                        break;
                    }
                    case 117: {
                        logger.info("[{}] SESSION_EVENT_KBD_MODE_CHANGED, mode:{}", getLogTag(), message.arg1);
                        // arg1 2 turns manual keyboard mode on and any other value turns it off.
                        // The mode is also recorded in the session stats.
                        inputSelector.setManualMode(2 == message.arg1);
                        Session session = getController();
                        if (session != null) {
                            session.stats.keyboard.setMode(message.arg1);
                        }
                        break;
                    }
                    case 118:
                        logger.debug("[{}] SESSION_EVENT_SWITCH_SHARP_SMOOTH, --> {}",
                                getLogTag(), message.arg1 > 0 ? "Smooth" : "Sharp");
                        isSmoothVideo = message.arg1 > 0;
                        break;
                    case 119: {
                        int status = message.arg1;
                        String account;
                        if (getController() != null) {
                            account = getController().server.getLoginAccount();
                        } else {
                            // Without a session the ctrl-alt-del dialogs get an empty account.
                            account = "";
                        }
                        logger.trace("SESSION_EVENT_UAC_STATUS_CHANGE, status:{}", status);
                        switch (status) {
                            case 0:
                                layoutHelper.show(context.getString(R.string.uac_no_secure_desktop));
                                break;
                            case 1:
                                layoutHelper.hide();
                                break;
                            case 2:
                                layoutHelper.show(context.getString(R.string.uac_mouse_mode));
                                break;
                            case 3:
                                layoutHelper.hide();
                                break;
                            case 4:
                                sessionView.showCtrlAltDelDialog(getDisplayName(), 1, account);
                                break;
                            case 5:
                            // Statuses 5, 7, 9 and 13 all hide the overlay and dismiss the UAC
                            // dialogs. Statuses 1 and 3 only hide the overlay. Unlisted statuses
                            // are ignored.
                            case 7:
                            case 9:
                                layoutHelper.hide();
                                sessionView.dismissUacDialogs();
                                break;
                            case 6:
                                sessionView.showCtrlAltDelDialog(getDisplayName(), 2, account);
                                break;
                            case 8:
                                sessionView.showBlockedDialog(getDisplayName(), 3);
                                break;
                            case 10:
                                if (actionBar != null) {
                                    actionBar.setCtrlAltDelEnabled(true);
                                }
                                break;
                            case 11:
                                if (actionBar != null) {
                                    actionBar.setCtrlAltDelEnabled(false);
                                }
                                break;
                            case 12:
                                sessionView.showBlockedDialog(getDisplayName(), 4);
                                break;
                            case 13:
                                layoutHelper.hide();
                                sessionView.dismissUacDialogs();
                                break;
                            case 14:
                                layoutHelper.show(context.getString(R.string.uac_takeover_by_user));
                                break;
                            case 15:
                                layoutHelper.show(context.getString(R.string.uac_takeover_by_other));
                                break;
                            case 16:
                                layoutHelper.show(context.getString(R.string.uac_request_lower_priority));
                                break;
                            case 17:
                                layoutHelper.show(context.getString(R.string.uac_request_rejected));
                                break;
                            case 18:
                                layoutHelper.show(context.getString(R.string.uac_driver_disabled));
                                break;
                            default:
                                break;
                        }
                        break;
                    }
                    case 120:
                        // The touch mode hint appears only while tips are enabled.
                        if (deviceInfo.isTipsEnabled()) {
                            toaster.showTextHint(touchMode.toString(context), R.drawable.ic_hint);
                        }
                        break;
                    case 125:
                        monitorSwitcher.setEnabled(message.arg1 > 0);
                        break;
                    case 126:
                    case 127:
                        sessionView.showNoticeDialog(1);
                        break;
                    case 200:
                        logger.info("[{}] SESSION_EVENT_QUIT, result:{}", getLogTag(), message.arg2);
                        serviceBinder.stopSession(sessionId);
                        break;
                    case 202:
                        // The view is told about the disconnect before the session is removed from
                        // the service.
                        sessionView.onSessionDisconnected(sessionId);
                        serviceBinder.removeSession(sessionId);
                        break;
                    case 203:
                        retryConnection(server, sessionId);
                        break;
                    case 204:
                        onAdminMessage((Bundle) message.obj);
                        break;
                    case 205:
                        onStatusMessage((Bundle) message.obj);
                        break;
                    case 206:
                        sessionView.showAlert(R.string.title_session_warning, R.string.msg_frame_error);
                        break;
                    case 207:
                        sessionView.showAlert(R.string.title_session_warning, R.string.msg_generic_warning);
                        break;
                    case 208:
                        onChatStatus((Bundle) message.obj);
                        break;
                    case 209:
                        sessionView.showAlert(R.string.title_notice, R.string.msg_internet_required);
                        break;
                    case 210:
                        sessionView.showAlert(R.string.title_notice, R.string.msg_generic_warning);
                        break;
                    case 211:
                        sessionView.showAlert(R.string.title_video_warning, R.string.msg_generic_warning);
                        break;
                    case 212:
                        sessionView.showAlert(R.string.title_notice, R.string.msg_video_driver);
                        break;
                    case 213:
                        chatInput.show();
                        break;
                    case 214:
                        // Any exception while reporting the source change is swallowed.
                        try {
                            sessionView.onSourceChanged(multiVideoPlayer.getSourceId(), getController());
                        } catch (Exception e) {
                            // ignored
                        }
                        break;
                    case 215: {
                        SessionDesktop session = (SessionDesktop) getController();
                        if (session != null) {
                            session.tracker.setVideoQualityChanged(Boolean.TRUE);
                            session.getViewModel().setVideoQuality((Integer) message.obj);
                        }
                        break;
                    }
                    case 216: {
                        Session session = getController();
                        if (session != null) {
                            session.tracker.setFpsChanged(Boolean.TRUE);
                            ((SessionDesktop) session).getViewModel().setFps((Integer) message.obj, false);
                        }
                        break;
                    }
                    case 217: {
                        Session session = getController();
                        if (session != null) {
                            Integer playerId = (Integer) message.obj;
                            TrackingInfo info = TrackingEntryFactory.from(session.tracker)
                                    .setPlayerId(playerId)
                                    .setShownTime(countdownTimer.getShownTime());
                            // The network tip stays up for 3000 ms. Its tracking record carries
                            // the tip's previous shown time.
                            countdownTimer.show(3000L, info);
                        }
                        break;
                    }
                    case 218:
                        // The tip is dismissed before feature 4 is requested.
                        countdownTimer.dismiss();
                        requestFeature(4);
                        break;
                    case 219: {
                        Session session = getController();
                        if (session != null) {
                            ((SessionDesktop) session).getViewModel().setShowCursor((Boolean) message.obj);
                        }
                        break;
                    }
                    case 220:
                        setFullScreen((Boolean) message.obj);
                        break;
                    case 221:
                        saveScreenshot();
                        break;
                    case 501:
                        // false releases the bar and clears the field, so the next 109 builds a
                        // new one.
                        if (!(Boolean) message.obj) {
                            xpadBar.release();
                            xpadBar = null;
                        }
                        break;
                    case 617: {
                        boolean mouseOnly = message.arg1 == 1;
                        deviceInfo.setMouseGestureOnly(mouseOnly);
                        // The mode toggle is visible only when mouse gestures are not exclusive
                        // and the trackpad is hidden.
                        boolean showToggle = !mouseOnly && !trackpad.isShowing();
                        sessionSetter.setModeToggleVisible(showToggle);
                        playerView.getGesturePad().setMouseOnly(mouseOnly).apply();
                        break;
                    }
                    case 618: {
                        boolean first = (Boolean) message.obj;
                        onStreamStarted(first);
                        break;
                    }
                    case 619: {
                        boolean muted = (Boolean) message.obj;
                        Session session = getController();
                        if (session instanceof SessionDesktop) {
                            ((SessionDesktop) session).getViewModel().setMuted(muted);
                            // The toolbar preference is written only when it differs from the new
                            // mute state.
                            if (muted != toolbarPresenter.isMuted()) {
                                toolbarPresenter.setMuted(muted);
                            }
                        }
                        break;
                    }
                    case 620:
                        showLogin((Boolean) message.obj);
                        break;
                    case 621:
                        onKeyboardVisibilityChanged(message.arg1);
                        break;
                    case 622: {
                        String text;
                        String title;
                        // 0 names annotation; any other value names the whiteboard.
                        if (((Integer) message.obj).intValue() == 0) {
                            text = activity.getString(R.string.feature_blocked_message,
                                    activity.getString(R.string.feature_annotation));
                            title = activity.getString(R.string.feature_blocked_title,
                                    activity.getString(R.string.feature_annotation));
                        } else {
                            text = activity.getString(R.string.feature_blocked_message,
                                    activity.getString(R.string.feature_whiteboard));
                            title = activity.getString(R.string.feature_blocked_title,
                                    activity.getString(R.string.feature_whiteboard));
                        }
                        sessionView.showMessage(title, text);
                        break;
                    }
                    case 623:
                        sessionView.showSummary(getSessionSummary());
                        break;
                    case 624: {
                        boolean analyze = (Boolean) message.obj;
                        onHeavyLoadFinished(analyze);
                        break;
                    }
                    case 625:
                        setCursorSync((Boolean) message.obj);
                        break;
                    case 626:
                        sessionView.showAlert(R.string.title_option, R.string.msg_option_unsupported);
                        break;
                    case 700:
                        onPdfResume();
                        break;
                    case 701: {
                        Session session = getController();
                        if (session != null && session.getPairingInfo() != null) {
                            session.getPairingInfo().changed = true;
                        }
                        sessionView.onPairingChanged((String) message.obj);
                        break;
                    }
                    case 702:
                        sessionView.showLoading(getLoader());
                        break;
                    case 703:
                        onConnectionStatus(0, 0);
                        break;
                    case 704:
                        onPlayerAllocated((Boolean) message.obj);
                        break;
                    case 705:
                        onConnectionStatus(4, 1);
                        break;
                    case 706:
                        onConnectionStatus(5, 1);
                        break;
                    case 800: {
                        Session session = getController();
                        if (session != null) {
                            SessionDesktop desktop = (SessionDesktop) session;
                            // When the mic state flag is on, RECORD_AUDIO is requested with code
                            // 102 and the result returns through permissionLiveData. Otherwise the
                            // mic is enabled directly.
                            if (Flags.isOn(desktop.audio.getValue().getMicState())) {
                                permissionManager.request(activity, REQUEST_AUDIO_PERMISSION,
                                        new PermissionRequest(new String[]{"android.permission.RECORD_AUDIO"},
                                                REQUEST_AUDIO_PERMISSION), false)
                                        .observe((LifecycleOwner) activity, permissionLiveData);
                                break;
                            }
                            desktop.audio.setMicEnabled(true);
                        }
                        break;
                    }
                    case 801: {
                        Session session = getController();
                        if (session != null) {
                            SessionDesktop desktop = (SessionDesktop) session;
                            boolean muted = Flags.isOn(desktop.audio.getValue().getMuteState());
                            int focus = desktop.audio.getState().getFocus();
                            logger.trace("isMuted:{}, focus:{}", muted, focus);
                            // The speaker is turned off when muted or when focus is 2.
                            boolean disabled = muted || focus == 2;
                            desktop.audio.setSpeakerEnabled(!disabled);
                        }
                        break;
                    }
                    case 802: {
                        Session session = getController();
                        if (session != null) {
                            ((SessionDesktop) session).audio.adjustVolume();
                        }
                        break;
                    }
                    case 900:
                        toaster.showImage(R.drawable.ic_swipe_left_start);
                        // Each horizontal swipe hint is two frames shown 500 ms apart, via 901 and
                        // 903.
                        eventHandler.sendEmptyMessageDelayed(901, 500L);
                        break;
                    case 901:
                        toaster.showImage(R.drawable.ic_swipe_left_end);
                        break;
                    case 902:
                        toaster.showImage(R.drawable.ic_swipe_right_start);
                        eventHandler.sendEmptyMessageDelayed(903, 500L);
                        break;
                    case 903:
                        toaster.showImage(R.drawable.ic_swipe_right_end);
                        break;
                    case 904:
                        toaster.showImage(R.drawable.ic_swipe_up);
                        break;
                    case 905:
                        toaster.showImage(R.drawable.ic_swipe_down);
                        break;
                    case 906:
                        toaster.showResHint(R.drawable.ic_mode_locked, R.drawable.ic_hint);
                        break;
                    case 907:
                        toaster.showResHint(R.drawable.ic_mode_unlocked, R.drawable.ic_hint);
                        break;
                    case 226:
                        onToolbarRefresh();
                        break;
                    case 227:
                        if (sessionObserver != null) {
                            ((FloatingToolbar) sessionObserver).refreshLayout();
                        }
                        break;
                    case 228:
                        // The alert appears only when session option 2 is not set.
                        if (!SessionOptions.isSet(sessionBuilder.options, 2, true)) {
                            sessionView.showAlert(0, R.string.msg_feature_unavailable);
                        }
                        break;
                    case 229:
                        // A non-personal session with license type 4 or 1, and business_team
                        // feature 32 off, gets the upgrade prompt. Type 1 passes true. Every other
                        // case gets the generic unavailable alert.
                        if (!sessionBuilder.isPersonal()) {
                            FeaturePolicy policy = FeatureManager.getInstance().getPolicy();
                            if (!policy.isTeamFeatureEnabled("business_team", 32, false)
                                    && (policy.getLicenseType() == 4 || policy.getLicenseType() == 1)) {
                                showRecordingUpgrade(policy.getLicenseType() == 1);
                                break;
                            }
                        }
                        sessionView.showAlert(R.string.title_recording, R.string.msg_recording_unavailable);
                        break;
                    case 230: {
                        Session session = getController();
                        // Recording starts only when it is not already running.
                        if (session != null && !((SessionDesktop) session).audio.isRecording()) {
                            startRecording(session);
                        }
                        break;
                    }
                    case 231: {
                        Session session = getController();
                        if (session != null) {
                            ((SessionDesktop) session).getViewModel().setCloudRecording(message.arg1 != 0);
                        }
                        break;
                    }
                    case 232: {
                        Session session = getController();
                        if (session != null) {
                            ((SessionDesktop) session).getViewModel().setCloudUpload(message.arg1 != 0);
                        }
                        break;
                    }
                    case 233: {
                        String title = activity.getString(R.string.policy_restriction_title);
                        StringBuffer buffer = new StringBuffer();
                        // Item 1 adds the limited-feature line and item 2 adds the audio line,
                        // separated by newlines. Other items are skipped, and an empty set gives
                        // an empty message body.
                        for (Integer item : policyRestrictions.getItems()) {
                            if (item != null) {
                                int value = item;
                                if (value == 1) {
                                    if (buffer.length() > 0) {
                                        buffer.append("\n");
                                    }
                                    buffer.append(String.format(activity.getString(R.string.policy_limited_format),
                                            activity.getString(R.string.policy_feature_name)));
                                } else if (value == 2) {
                                    if (buffer.length() > 0) {
                                        buffer.append("\n");
                                    }
                                    buffer.append(activity.getString(R.string.policy_audio_limited));
                                }
                            }
                        }
                        sessionView.showMessage(title, buffer.toString());
                        break;
                    }
                    case 236: {
                        Session session = getController();
                        if (session != null) {
                            int level = message.arg1;
                            AudioFormat format = (AudioFormat) message.obj;
                            // The level is recorded in stats only when the server supports feature
                            // 6. The view model always gets it.
                            if (session.serverInfo.getFeatOp().isSupported(6)) {
                                session.stats.put(6, level);
                            }
                            ((SessionDesktop) session).getViewModel().setAudioQuality(format, level, false);
                        }
                        break;
                    }
                    case 237:
                        onRecordingStateChanged(message.arg1 != 0, message.arg2);
                        break;
                    case 238:
                        onCloudRecording((Boolean) message.obj);
                        break;
                    case 239: {
                        int option = message.arg1;
                        Session session = getController();
                        if (session != null) {
                            // One option value carries both the scale mode and the layout mode. It
                            // is tracked through TrackingCodes before being split.
                            session.stats.put(10, TrackingCodes.of(option));
                            SessionDesktop desktop = (SessionDesktop) session;
                            desktop.displayOptions.setScaleMode(DisplayOptions.getScaleMode(option));
                            desktop.displayOptions.setLayoutMode(DisplayOptions.getLayoutMode(option));
                        }
                        break;
                    }
                    case 240:
                        onPrintStateChanged((Boolean) message.obj);
                        break;
                    case 241:
                        onBlankScreenChanged((Boolean) message.obj);
                        break;
                    case 242:
                        onFileTransferChanged((Boolean) message.obj);
                        break;
                    case 243: {
                        Session session = getController();
                        if (session instanceof SessionDesktop) {
                            int streamerId = (Integer) message.obj;
                            ((SessionDesktop) session).getViewModel().requestVirtualUsb(streamerId);
                        }
                        break;
                    }
                    case 244:
                        try {
                            openRemoteSettings();
                        } catch (Exception e) {
                            // ignored
                        }
                        break;
                    case 245:
                        requestUsb();
                        break;
                    case 246:
                        // server must already be set when 246 or 247 arrives.
                        if (!server.isLocalAccessAllowed()) {
                            sessionView.showAlert(R.string.title_local_access, R.string.msg_not_supported);
                        }
                        break;
                    case 247:
                        if (!server.isDataAccessAllowed()) {
                            sessionView.showAlert(R.string.title_data_access, R.string.msg_not_supported);
                        }
                        break;
                    case 504: {
                        int action = message.arg1;
                        // Action 0 restores the default toolbar and action 1 collapses it. Other
                        // actions are ignored.
                        if (action == 0) {
                            sessionObserver.showDefault();
                        } else if (action == 1) {
                            sessionObserver.hideKeyboard();
                            sessionObserver.collapse();
                        }
                        break;
                    }
                    case 505:
                        sessionView.showGuide(getXpadIdentifyMessage());
                        break;
                    case 506:
                        sessionView.refreshCache();
                        break;
                    case 507:
                        sessionView.refreshFiles();
                        break;
                    case 508:
                        showXpadDialog(message.arg1, message.arg2);
                        break;
                    case 509:
                        break;
                    case 510:
                        sessionView.updateLockStatus(getLockStatus());
                        break;
                    case 511:
                        xpadController.setPendingOpen(true);
                        break;
                    case 600:
                        if (WhiteboardConfig.hideToolbar) {
                            sessionView.enterWhiteboardMode();
                        }
                        break;
                    case 601:
                        sessionObserver.hideKeyboard();
                        sessionObserver.collapse();
                        trackpad.hide();
                        if (WhiteboardConfig.hideToolbar) {
                            sessionView.exitWhiteboardMode();
                        }
                        sessionView.setKeyboardMode(true);
                        break;
                    case 602:
                    case 605:
                    case 606: {
                        if (whiteboard != null && whiteboard.isShowing()) {
                            try {
                                if (WhiteboardConfig.hideToolbar) {
                                    sessionView.exitWhiteboardMode();
                                }
                            } catch (Exception e) {
                                // ignored
                            }
                            whiteboard.close();
                            if (getController() != null) {
                                whiteboard.detachMouse(((SessionDesktop) getController()).mouseChannel);
                                whiteboard.detachKeyboard(((SessionDesktop) getController()).keyboardChannel);
                            }
                        }
                        String text = context.getString(R.string.msg_whiteboard_closed);
                        int what = message.what;
                        if (605 == what) {
                            text = context.getString(R.string.msg_whiteboard_closed_by_peer);
                        } else if (606 == what) {
                            text = context.getString(R.string.msg_whiteboard_closed_by_host);
                        }
                        sessionView.showWhiteboardClosed(text);
                        break;
                    }
                    case 603:
                        sessionView.setKeyboardMode(false);
                        break;
                    case 604:
                    case 607:
                        break;
                    case 608:
                        new Bundle().putString("Message", (String) message.obj);
                        sessionView.showToast((String) message.obj);
                        break;
                    case 609:
                        new Bundle().putString("Title", (String) message.obj);
                        break;
                    case 610:
                        // The arrow-key widget and its toolbar check box are kept in step.
                        if (sessionModeChecker.isShowing()) {
                            sessionModeChecker.hide();
                            toolbarPresenter.arrowKeyOption().setChecked(false);
                            break;
                        }
                        sessionModeChecker.show();
                        toolbarPresenter.arrowKeyOption().setChecked(true);
                        break;
                    case 611: {
                        // The manager is cleared first, so the four widgets are rebuilt for the
                        // current orientation without duplicates.
                        widgetView.clear();
                        int orientation = context.getResources().getConfiguration().orientation;
                        widgetView.add(sessionModeChecker.createView(orientation));
                        widgetView.add(scrollBar.createView(orientation));
                        widgetView.add(trackpad.getMouseButtons().getLeftButton().createView(orientation));
                        widgetView.add(trackpad.getMouseButtons().getRightButton().createView(orientation));
                        overlayController.hide();
                        break;
                    }
                    case 612: {
                        List positions = (List) message.obj;
                        // A null or empty list is ignored. Coordinates are truncated to int, and
                        // unlisted widget types are skipped.
                        if (positions != null && positions.size() > 0) {
                            for (WidgetPosition position : (List<WidgetPosition>) positions) {
                                switch (position.type) {
                                    case ARROWKEY:
                                        sessionModeChecker.moveTo((int) position.x, (int) position.y);
                                        break;
                                    case SCOLLBAR:
                                        scrollBar.moveTo((int) position.x, (int) position.y);
                                        break;
                                    case MOUSELEFT:
                                    case MOUSERIGHT:
                                        trackpad.moveWidget(position.type, (int) position.x, (int) position.y);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                        break;
                    }
                    case 613:
                        // The scroll bar and its toolbar check box are kept in step.
                        if (scrollBar.isShowing()) {
                            scrollBar.hide();
                            toolbarPresenter.scrollBarOption().setChecked(false);
                            break;
                        }
                        scrollBar.show();
                        toolbarPresenter.scrollBarOption().setChecked(true);
                        break;
                    case 614: {
                        boolean scrollOnly = message.arg1 == 1;
                        playerView.getGesturePad().setScrollOnly(scrollOnly).apply();
                        break;
                    }
                    case 615:
                        if (toolbarPresenter != null) {
                            boolean bottom = toolbarPresenter.isBottom();
                            boolean expanded = toolbarPresenter.isExpanded();
                            // The offset equals the toolbar height only when the toolbar is
                            // expanded. The overlay is offset only when the toolbar is both at the
                            // bottom and expanded. For example, bottom, expanded and height 120
                            // gives BOTTOM with 120 everywhere, while top and expanded gives TOP
                            // with 120 but an overlay offset of 0.
                            sessionView.setToolbarOffset(bottom ? Gravity.BOTTOM : Gravity.TOP,
                                    expanded ? sessionObserver.getHeight() : 0);
                            trackpad.setToolbarOffset(bottom ? Gravity.BOTTOM : Gravity.TOP,
                                    expanded ? sessionObserver.getHeight() : 0);
                            playerView.getGesturePad().setToolbarOffset(bottom ? Gravity.BOTTOM : Gravity.TOP,
                                    expanded ? sessionObserver.getHeight() : 0);
                            if (bottom && expanded) {
                                overlayController.setOffset(101, sessionObserver.getHeight());
                            } else {
                                overlayController.setOffset(101, 0);
                            }
                        }
                        break;
                    default:
                        logger.warn("[{}] unsupported msg:{}", getLogTag(), message.what);
                        break;
                }
                return true;
            }
        };
        // These getters read the state fields when they are called, not when the provider is
        // built. That is why the provider can exist before the fields below are assigned. A call
        // made before those assignments finish would return null.
        toolbarStateProvider = new ToolbarView.StateProvider() {
            @Override
            public ToolbarStates.StateLiveData<ToolbarStates.AudioState> getAudioState() {
                return audioState;
            }

            @Override
            public ToolbarStates.StateLiveData<ToolbarStates.DisplayState> getDisplayState() {
                return displayState;
            }

            @Override
            public ToolbarStates.StateLiveData<ToolbarStates.VideoQualityState> getVideoQualityState() {
                return videoQualityState;
            }

            @Override
            public ToolbarStates.StateLiveData<ToolbarStates.ViewStateItem> getViewState() {
                return viewState;
            }

            @Override
            public ToolbarStates.StateLiveData<Long> getDurationState() {
                return durationState;
            }

            @Override
            public ToolbarStates.StateLiveData<ToolbarStates.LoadModeState> getLoadModeState() {
                return loadModeState;
            }

            @Override
            public ToolbarStates.StateLiveData<ToolbarStates.TouchModeState> getTouchModeState() {
                return touchModeState;
            }

            @Override
            public ToolbarStates.StateLiveData<ToolbarStates.UsbState> getUsbState() {
                return usbState;
            }

            @Override
            public ToolbarStates.StateLiveData<Boolean> getKeyboardEnabledState() {
                return keyboardEnabledData;
            }

            @Override
            public ToolbarStates.StateLiveData<ToolbarStates.PolicyState> getPolicyState() {
                return policyState;
            }

            @Override
            public ToolbarStates.StateLiveData<ToolbarStates.FpsState> getFpsState() {
                return fpsState;
            }

            @Override
            public ToolbarStates.StateLiveData<ToolbarStates.LockState> getLockState() {
                return lockState;
            }

            @Override
            public ToolbarStates.StateLiveData<ToolbarStates.SessionInfoState> getSessionInfoState() {
                return sessionInfoState;
            }

            @Override
            public ToolbarStates.StateLiveData<ToolbarStates.AnnotationItemState> getAnnotationState() {
                return annotationState;
            }
        };
        lockState = new ToolbarStates.StateLiveData<>();
        viewState = new ToolbarStates.StateLiveData<>();
        keyboardEnabledData = new ToolbarStates.StateLiveData<>();
        fpsState = new ToolbarStates.StateLiveData<>();
        audioState = new ToolbarStates.StateLiveData<>();
        annotationState = new ToolbarStates.StateLiveData<>();
        videoQualityState = new ToolbarStates.StateLiveData<>();
        durationState = new ToolbarStates.StateLiveData<>();
        touchModeState = new ToolbarStates.StateLiveData<>();
        policyState = new ToolbarStates.StateLiveData<>();
        sessionInfoState = new ToolbarStates.StateLiveData<>();
        displayState = new ToolbarStates.StateLiveData<>();
        loadModeState = new ToolbarStates.StateLiveData<>();
        usbState = new ToolbarStates.StateLiveData<>();
        // Lock errors 2 to 5 each show an alert. An idle result with no error and current TRUE
        // counts stat 1. The toolbar lock state is published for every non-null resource, errors
        // included.
        lockObserver = resource -> {
            if (resource == null) {
                return;
            }
            if (resource.status == LockRequest.Status.IDLE) {
                int error = resource.getError();
                if (error == 2) {
                    sessionView.showAlert(R.string.title_lock_request, R.string.msg_request_failed);
                } else if (error == 3) {
                    sessionView.showAlert(R.string.title_lock_request, R.string.msg_request_denied);
                } else if (error == 4) {
                    sessionView.showAlert(R.string.title_lock_request, R.string.msg_request_timeout);
                } else if (error == 5) {
                    sessionView.showAlert(R.string.title_lock_request, R.string.msg_request_busy);
                } else if (Boolean.TRUE == resource.current) {
                    Session session = getController();
                    if (session != null) {
                        session.stats.count(1);
                    }
                }
            }
            ToolbarStates.LockState state = new ToolbarStates.LockState(
                    resource.status == LockRequest.Status.LOADING, resource.current, resource.requested);
            lockState.setState(state);
        };
        // View-request error codes start at 1, one lower than the lock request codes. A success
        // counts stat 2 instead of 1.
        viewStateObserver = resource -> {
            if (resource == null) {
                return;
            }
            if (resource.status == ViewState.Status.IDLE) {
                int error = resource.getError();
                if (error == 1) {
                    sessionView.showAlert(R.string.title_view_request, R.string.msg_request_failed);
                } else if (error == 2) {
                    sessionView.showAlert(R.string.title_view_request, R.string.msg_request_denied);
                } else if (error == 3) {
                    sessionView.showAlert(R.string.title_view_request, R.string.msg_request_timeout);
                } else if (error == 4) {
                    sessionView.showAlert(R.string.title_view_request, R.string.msg_request_rejected);
                } else if (Boolean.TRUE == resource.current) {
                    Session session = getController();
                    if (session != null) {
                        session.stats.count(2);
                    }
                }
            }
            ToolbarStates.ViewStateItem state = new ToolbarStates.ViewStateItem(
                    resource.status == ViewState.Status.LOADING, resource.current, resource.requested);
            viewState.setState(state);
        };
        fpsObserver = new Observer<FpsController.Resource>() {
            @Override
            public void onChanged(FpsController.Resource resource) {
                logger.debug("[{}] fpsObs changed:{}", getLogTag(), resource);
                // The resource is read without a null check, so it must never be delivered null.
                int error = resource.getError();
                // Errors are reported only for manual changes: automatic must be FALSE, and null
                // counts as not manual. The title gets the level label when the requested value
                // maps to a level.
                if (error != 0 && Boolean.FALSE.equals(resource.automatic)) {
                    Resources resources = context.getResources();
                    FpsToolbarItem.Level level = FpsToolbarItem.Level.from(resource.requested, null);
                    String title;
                    if (level != null) {
                        title = resources.getString(R.string.title_frame_rate) + " - " + resources.getString(level.labelRes);
                    } else {
                        title = resources.getString(R.string.title_frame_rate);
                    }
                    if (error == 1) {
                        sessionView.showMessage(title, resources.getString(R.string.msg_option_unsupported));
                    } else if (error == 2) {
                        sessionView.showMessage(title, resources.getString(R.string.msg_option_denied));
                    } else if (error == 3) {
                        sessionView.showBrief(title);
                    }
                }
                // The toolbar frame rate is saved only for a settled manual change, where
                // requested equals a non-null current.
                if (resource.status == FpsController.Status.IDLE && ObjectsExt.isEqual(resource.requested, resource.current)
                        && resource.current != null && Boolean.FALSE.equals(resource.automatic)) {
                    toolbarPresenter.setFps(resource.current);
                }
                // Personal sessions always report an fps policy of 0. Other sessions take it from
                // the global feature policy.
                int fpsPolicy = !sessionBuilder.isPersonal() ? FeatureManager.getInstance().getPolicy().getFpsPolicy() : 0;
                fpsState.setState(new ToolbarStates.FpsState(FpsController.Status.LOADING == resource.status,
                        resource.requested, resource.current, resource.limit, resource.supported, fpsPolicy));
                // A current rate above the policy limit is forced down to the limit. For example,
                // limit 30 and current 60 calls setFps(30, true). An equal, lower or null current
                // is left alone.
                if (resource.limit != null) {
                    Integer current = resource.current;
                    if (current != null && current.intValue() > resource.limit.intValue()) {
                        SessionDesktop session = (SessionDesktop) getController();
                        if (session != null) {
                            logger.info("[{}] Try to force downgrade the FPS from {} to {} due to policy limitation",
                                    getLogTag(), resource.current, resource.limit);
                            session.getViewModel().setFps(resource.limit, true);
                        }
                    }
                }
            }
        };
        // Every change to the restriction set is forwarded to deviceInfo's policy flags.
        policyRestrictions = new FeatureSet(value -> deviceInfo.setPolicyFlags(value));
        // This observer reconciles audio quality with policy limits and saved preferences. The
        // toolbar audio state is refreshed only once the session's audio policy is known. While a
        // change is loading, nothing else happens.
        audioQualityObserver = new Observer<PolicyConstants.QualityResource>() {
            @Override
            @SuppressLint("SwitchIntDef")
            public void onChanged(PolicyConstants.QualityResource resource) {
                if (resource != null) {
                    logger.trace("on audio quality changed:{}", resource);
                    boolean loading = resource.isLoading();
                    SessionDesktop session = (SessionDesktop) getController();
                    AudioQuality target = null;
                    PolicyConstants.Policy policy;
                    if (session != null) {
                        policy = session.getViewModel().audioPolicy.getValue();
                    } else {
                        policy = null;
                    }
                    if (policy != null) {
                        FeaturePolicy featurePolicy = FeatureManager.getInstance().getPolicy();
                        int audioPolicy = featurePolicy != null ? featurePolicy.getAudioPolicy() : 0;
                        audioState.setState(new ToolbarStates.AudioState(loading, resource.requested, resource.current, policy, audioPolicy));
                    }
                    if (!loading) {
                        // On error, a failure is explained only for a manual change: automatic
                        // must be FALSE, and null shows nothing. The session's audio is then reset
                        // and nothing more is applied.
                        if (resource.hasError()) {
                            int error = resource.getError();
                            if (Boolean.FALSE.equals(resource.automatic)) {
                                AudioQuality quality = AudioQuality.from(resource.requested, null);
                                Resources resources = context.getResources();
                                if (error == 1) {
                                    String title = quality != null
                                            ? resources.getString(R.string.title_audio_quality) + " - " + resources.getString(quality.labelRes)
                                            : resources.getString(R.string.title_audio_quality);
                                    sessionView.showMessage(title, resources.getString(R.string.msg_option_unsupported));
                                } else if (error == 2) {
                                    String title = quality != null
                                            ? resources.getString(R.string.title_audio_quality) + " - " + resources.getString(quality.labelRes)
                                            : resources.getString(R.string.title_audio_quality);
                                    sessionView.showMessage(title, resources.getString(R.string.msg_option_denied));
                                } else if (error == 3) {
                                    sessionView.showAlert(R.string.title_audio_quality, R.string.msg_audio_unavailable);
                                } else if (error == 4) {
                                    sessionView.showAlert(R.string.title_audio_quality, R.string.policy_audio_limited);
                                }
                            }
                            if (session != null) {
                                session.getViewModel().resetAudio();
                                return;
                            }
                        } else {
                            if (policy != null) {
                                Integer limit = policy.getMaxQuality();
                                Integer teamLimit = policy.getTeamMaxQuality();
                                // The effective cap is the lower of the two limits, or whichever
                                // one is set. For example, max 3 and team 2 gives 2; max null and
                                // team 2 gives 2; both null gives no cap.
                                if (limit != null && teamLimit != null) {
                                    limit = Math.min(limit.intValue(), teamLimit.intValue());
                                } else if (limit == null) {
                                    limit = teamLimit;
                                }
                                if (limit != null) {
                                    AudioFormat current = resource.current;
                                    if (current != null) {
                                        AudioQuality currentQuality = AudioQuality.from(current, null);
                                        // A current level above the cap makes the capped level the
                                        // target. An unknown current format, or a cap with no
                                        // matching level, leaves target null.
                                        if (currentQuality != null && currentQuality.level > limit.intValue()) {
                                            target = AudioQuality.fromLevel(limit, null);
                                            if (target != null) {
                                                logger.info("[{}] Try to force downgrade the Audio Quality from {} to {} due to policy limitation",
                                                        getLogTag(), currentQuality.level, target.level);
                                            }
                                        }
                                    }
                                }
                            }
                            // A null request means nothing has been asked for yet. Once the
                            // current format is valid, the saved toolbar quality (MEDIUM when
                            // unknown) and the saved mute are applied. When a cap target already
                            // exists, the saved level replaces it only if it is lower. The saved
                            // quality needs feature 6 support on the server.
                            if (resource.requested == null) {
                                AudioFormat current = resource.current;
                                if (current != null && current.isValid()) {
                                    int savedQuality = toolbarPresenter.getAudioQuality();
                                    boolean hasAudio2 = serverInfo.getFeatOp().isSupported(6);
                                    if (hasAudio2 && session != null) {
                                        AudioQuality saved = AudioQuality.fromLevel(savedQuality, AudioQuality.MEDIUM);
                                        if (target == null || saved != null && saved.level < target.level) {
                                            logger.debug("Try to apply the TobPrefs in-session audio quality settings: audioQuality:{}, hasAudio2:{}",
                                                    savedQuality, hasAudio2);
                                            target = saved;
                                        }
                                    }
                                    boolean muted = toolbarPresenter.isMuted();
                                    logger.trace("Try to apply the in-session audio mute settings: isMute:{}", muted);
                                    if (muted && session != null) {
                                        session.getViewModel().setMuted(true);
                                    }
                                }
                            }
                            // Once a request has settled, with requested equal to current, its
                            // level is saved to the toolbar preferences if it differs from the
                            // saved one.
                            if (ObjectsExt.isEqual(resource.requested, resource.current)) {
                                AudioQuality quality = AudioQuality.from(resource.current, AudioQuality.MEDIUM);
                                if (quality != null && quality.level != toolbarPresenter.getAudioQuality()) {
                                    logger.info("TobPrefs save AudioQuality option:{}", quality.level);
                                    toolbarPresenter.setAudioQuality(quality.level);
                                }
                            }
                            // The chosen target is applied with the true flag, the same flag the
                            // fps downgrade uses.
                            if (session != null && target != null) {
                                session.getViewModel().setAudioQuality(target.format, target.level, true);
                            }
                        }
                    }
                }
            }
        };
        // Restriction 2 follows policy.isRestricted(). The toolbar audio state is refreshed on
        // every non-null policy. Loading, requested and current come from the session's quality
        // when there is one, otherwise false and null.
        audioPolicyObserver = policy -> {
            if (policy == null) {
                return;
            }
            SessionDesktop session = (SessionDesktop) getController();
            if (policy.isRestricted()) {
                policyRestrictions.add(2);
            } else {
                policyRestrictions.remove(2);
            }
            PolicyConstants.QualityResource quality;
            if (session != null) {
                quality = session.getViewModel().audioQuality.getValue();
            } else {
                quality = null;
            }
            FeaturePolicy featurePolicy = FeatureManager.getInstance().getPolicy();
            int audioPolicy = featurePolicy != null ? featurePolicy.getAudioPolicy() : 0;
            audioState.setState(new ToolbarStates.AudioState(quality != null ? quality.isLoading() : false,
                    quality != null ? quality.requested : null, quality != null ? quality.current : null, policy, audioPolicy));
            if (quality != null) {
                // The cap is computed with the same rule as in the audio quality observer. A
                // downgrade happens only when the quality has settled, is not loading, and sits
                // above the cap.
                Integer limit = policy.getMaxQuality();
                Integer teamLimit = policy.getTeamMaxQuality();
                if (limit != null && teamLimit != null) {
                    limit = Math.min(limit.intValue(), teamLimit.intValue());
                } else if (limit == null) {
                    limit = teamLimit;
                }
                if (limit != null && quality.current != null && !quality.isLoading()) {
                    AudioQuality current = AudioQuality.from(quality.current, null);
                    if (current != null && current.level > limit.intValue() && session != null) {
                        AudioQuality target = AudioQuality.fromLevel(limit, null);
                        if (target != null) {
                            logger.info("[{}] AudioPolicyChanged, Try to force downgrade the Audio Quality from {} to {} due to policy limitation",
                                    getLogTag(), current.level, target.level);
                            session.getViewModel().setAudioQuality(target.format, target.level, true);
                        }
                    }
                }
            }
        };
        videoQualityObserver = new Observer<SessionApi.VideoQualityResource>() {
            @Override
            public void onChanged(SessionApi.VideoQualityResource resource) {
                logger.trace("on video quality changed:{}", resource);
                if (resource != null) {
                    int error = resource.getError();
                    if (error == 1) {
                        sessionView.showAlert(R.string.title_video_quality, R.string.msg_option_unsupported);
                    } else if (error == 2) {
                        sessionView.showAlert(R.string.title_video_quality, R.string.msg_option_denied);
                    }
                    // A settled request, with requested equal to current, is saved to the toolbar
                    // preferences if it differs from the saved value.
                    if (resource.status == SessionApi.Status.IDLE) {
                        Integer requested = resource.requested;
                        if (requested != null && ObjectsExt.isEqual(requested, resource.current)) {
                            int defaultQuality = (Integer) preferenceStore.get(9, 0);
                            int savedQuality = toolbarPresenter.getVideoQuality(defaultQuality);
                            if (resource.requested.intValue() != savedQuality) {
                                toolbarPresenter.setVideoQuality(resource.requested);
                            }
                        }
                    }
                    FeaturePolicy policy = FeatureManager.getInstance().getPolicy();
                    QualityPolicyBuilder builder = new QualityPolicyBuilder(policy)
                            .setPersonal(sessionBuilder.isPersonal())
                            .setTeamType(sessionBuilder.getTeamType());
                    boolean allowed = FeatureManager.getInstance().getPolicy().isAllowed(9);
                    boolean adjustable = builder.getFlags().isSet(0);
                    int qualityPolicy;
                    int videoPolicy;
                    // Personal sessions report both video policies as 0. Business sessions report
                    // the quality policy only when quality is not adjustable.
                    if (!sessionBuilder.isPersonal()) {
                        videoPolicy = policy.getVideoPolicy();
                        if (!adjustable) {
                            qualityPolicy = policy.getVideoQualityPolicy();
                        } else {
                            qualityPolicy = 0;
                        }
                    } else {
                        videoPolicy = 0;
                        qualityPolicy = 0;
                    }
                    videoQualityState.setState(new ToolbarStates.VideoQualityState(resource.status == SessionApi.Status.LOADING,
                            resource.requested, resource.current, allowed, videoPolicy, qualityPolicy));
                    // With no request yet, the saved quality is applied when it differs from
                    // current, quality is adjustable, and the service quality flags allow it. The
                    // saved quality defaults to preference 9, which itself defaults to 0. Flags
                    // that cannot be read count as allowing. resource.current is unboxed here, so
                    // it must be non-null whenever requested is null.
                    if (resource.requested == null) {
                        int defaultQuality = (Integer) preferenceStore.get(9, 0);
                        int savedQuality = toolbarPresenter.getVideoQuality(defaultQuality);
                        if (savedQuality != resource.current.intValue()) {
                            QualityFlags flags = null;
                            try {
                                flags = ClientServiceHolder.getInstance().getPolicyManager().getQuality()
                                        .forMode(sessionBuilder.isPersonal());
                            } catch (Exception e) {
                                // ignored
                            }
                            if ((flags == null || flags.isSet(0)) && adjustable) {
                                logger.trace("Try to apply the in-session video quality settings: videoQuality:{}", savedQuality);
                                SessionDesktop session = (SessionDesktop) getController();
                                if (session != null) {
                                    session.getViewModel().setVideoQuality(savedQuality);
                                }
                            }
                        }
                    }
                }
            }
        };
        statusObserver = new SessionStatusObserver(this);
        // Any error shows a long toast and resets the session's video settings.
        errorObserver = new Observer<Exception>() {
            @Override
            public void onChanged(Exception error) {
                if (error != null) {
                    Toast.makeText(activity, R.string.msg_operation_failed, Toast.LENGTH_LONG).show();
                    if (getController() != null) {
                        ((SessionDesktop) getController()).getViewModel().resetVideo();
                    }
                }
            }
        };
        loadModeObserver = new Observer<LoadMode.Resource>() {
            @Override
            public void onChanged(LoadMode.Resource resource) {
                if (resource == null) {
                    return;
                }
                ToolbarStates.LoadModeState state = new ToolbarStates.LoadModeState(
                        resource.status == LoadMode.Status.LOADING, resource.current, resource.requested);
                loadModeState.setState(state);
            }
        };
        // Option 21 is captured at the first callback, before this observer overwrites it, and the
        // capture happens even for a null resource. A completed blocked status forces the option
        // to 4. Any other completed status with a value restores the captured value.
        usbObserver = new Observer<SessionStates.UsbResource>() {
            private Integer savedUsbState = null;

            @Override
            public void onChanged(SessionStates.UsbResource resource) {
                if (savedUsbState == null) {
                    savedUsbState = (Integer) getSessionOptions().get(21);
                    logger.trace("sessionOb resource:{}, usb state:{}", resource, savedUsbState);
                }
                if (resource != null) {
                    ToolbarStates.UsbState state = new ToolbarStates.UsbState(
                            resource.status == SessionStates.Status.LOADING, resource.value);
                    usbState.setState(state);
                    if (resource.isCompleted()) {
                        Protocol.Usb.Status status = resource.usbStatus;
                        if (status != null) {
                            if (status.isBlocked()) {
                                getSessionOptions().set(21, 4);
                                return;
                            }
                            getSessionOptions().set(21, savedUsbState);
                        }
                    }
                }
            }
        };
        // Confirming reopens the xpad dialog through message 508 with arg1 2 and arg2 1.
        // Cancelling sends 109, which toggles the xpad bar.
        xpadEditListener = new XpadDialogListener() {
            @Override
            public void onConfirm(int which, int value) {
                Message message = eventHandler.obtainMessage(508);
                message.arg1 = 2;
                message.arg2 = 1;
                message.sendToTarget();
            }

            @Override
            public void onDismiss() {
            }

            @Override
            public void onCancel() {
                eventHandler.obtainMessage(109).sendToTarget();
            }
        };
        // Both confirm and cancel send 109 to toggle the xpad bar.
        xpadDialogListener = new XpadDialogListener() {
            @Override
            public void onConfirm(int which, int value) {
                eventHandler.obtainMessage(109).sendToTarget();
            }

            @Override
            public void onDismiss() {
            }

            @Override
            public void onCancel() {
                eventHandler.obtainMessage(109).sendToTarget();
            }
        };
        // eventHandler is created after every callback that posts to it. Those callbacks read the
        // field when they run, not when they are built.
        eventHandler = new SessionEventHandler(handlerCallback);
        toolbarHeightListener = new ToolbarView.HeightListener() {
            @Override
            public void onHeightChanged(ToolbarView view, boolean visible) {
                view.getHeight();
            }
        };
        featureAvailability = new FeatureAvailability();
        // Account type decides which features are available, in this order: RMM accounts, then
        // personal sessions, then business teams. Extended features are off for RMM accounts and
        // personal sessions. Observers are notified before the policy limit is pushed to the
        // session. A null quality policy clears that limit.
        featurePolicyObserver = new Observer<FeaturePolicy>() {
            @Override
            public void onChanged(FeaturePolicy policy) {
                boolean personal = sessionBuilder.isPersonal();
                if (policy != null) {
                    if (LoginManager.getInstance(null).isRmmAccount()) {
                        featureAvailability.setExtendedEnabled(false);
                        featureAvailability.setPrimaryEnabled(policy.isTeamFeatureEnabled("rmm_team", 4, false));
                    } else if (personal) {
                        featureAvailability.setExtendedEnabled(false);
                        featureAvailability.setPrimaryEnabled(policy.hasFeature(4));
                    } else {
                        featureAvailability.setExtendedEnabled(policy.isTeamFeatureEnabled("business_team", 22, false));
                        featureAvailability.setPrimaryEnabled(policy.isTeamFeatureEnabled("business_team", 4, false));
                    }
                    logger.trace(featureAvailability.toString());
                    featureAvailability.notifyObservers();
                    SessionDesktop session = (SessionDesktop) getController();
                    if (session != null) {
                        QualityPolicy qualityPolicy = new QualityPolicyBuilder(policy)
                                .setPersonal(sessionBuilder.isPersonal())
                                .setTeamType(sessionBuilder.getTeamType())
                                .build();
                        session.getViewModel().setPolicyLimit(qualityPolicy != null ? qualityPolicy.limit : null);
                    }
                }
            }
        };
        streamObserver = new StreamObserver();
        videoViewListener = new VideoViewListener() {
            @Override
            @androidx.annotation.m0_2
            public void onViewReleased(VideoView view) {
                logger.trace("");
                if (view != null) {
                    sessionView.removeVideoView(view.getView());
                }
            }

            @Override
            @androidx.annotation.m0_2
            public void onViewReady(VideoView view) {
                logger.trace("");
                if (view == null) {
                    return;
                }
                // The view is added to the layout before it is bound.
                sessionView.addVideoView(view.getView());
                view.bind(backend, context);
            }

            @Override
            public Context getContext() {
                return context;
            }
        };
        serviceSessionListener = new ServiceSessionListener();
        sessionCallback = new SessionCallback();
        statusListener = new SessionStatusListener();
        playerCallback = new PlayerCallback(this);
        pendingRecording = false;
        serviceBinder = new ServiceBinder() {
            @Override
            public void onConnected(SessionService service) {
                // The listeners and the command and input channels are attached for the current
                // sessionId before the session is looked up. If the lookup finds nothing, they
                // stay attached until onDisconnected or onUnbind removes them.
                service.addSessionListener(serviceSessionListener);
                service.addStatusListener(statusListener);
                channel.attach(sessionId, service);
                inputHandler.attach(sessionId, service);
                SessionDesktop session = (SessionDesktop) getSession(sessionId);
                logger.trace("this:{}, session:{}", SessionPresenter.this, session);
                if (session != null) {
                    // The mobile-network toast needs hasAudioPermission and neither Wi-Fi nor
                    // Ethernet connected. It is posted to eventHandler instead of being shown
                    // inside this callback.
                    if (!NetworkUtils.isWifiConnected(context) && hasAudioPermission
                            && !NetworkUtils.isEthernetConnected(context)) {
                        eventHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(context, context.getResources().getString(R.string.msg_mobile_network),
                                        Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                    // The network tip needs Wi-Fi, feature flag 34 and networkTipShown still
                    // false.
                    if (!networkTipShown && NetworkUtils.isWifiConnected(context) && (Boolean) featureFlags.get(34)) {
                        eventHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                sessionView.showNetworkTip();
                            }
                        });
                    }
                    // Wi-Fi settings are applied only on Wi-Fi without Ethernet.
                    if (NetworkUtils.isWifiConnected(context) && !NetworkUtils.isEthernetConnected(context)) {
                        serviceBinder.applyWifiSettings(sessionId);
                    }
                    // From here on, sessionBuilder is the connected session's state and replaces
                    // any earlier value. The fps, video and feature policy observers read it
                    // through this field.
                    sessionBuilder = session.state;
                    BitSet options = sessionBuilder.options;
                    // Restriction 1 stays in policyRestrictions unless both option 18 and option
                    // 19 are set. Message 233 turns it into the limited-feature line.
                    if (SessionOptions.isSet(options, 18, true) && SessionOptions.isSet(options, 19, true)) {
                        policyRestrictions.remove(1);
                    } else {
                        policyRestrictions.add(1);
                    }
                    policyState.setState(new ToolbarStates.PolicyState(SessionOptions.isSet(options, 18, true),
                            SessionOptions.isSet(options, 19, true)));
                    if (usbManager != null) {
                        setupUsb(session);
                    }
                }
                // The saved frame rate falls back to preference 8, which defaults to 30. The frame
                // rate and the cursor setting reach the session only when a session was found.
                if (toolbarPresenter != null) {
                    int defaultFps = (Integer) preferenceStore.get(8, 30);
                    int fps = toolbarPresenter.getFps(defaultFps);
                    logger.trace("Try to apply the in-session video FPS settings FPS:{}, show cursor:{}",
                            fps, toolbarPresenter.isShowCursor());
                    if (session != null) {
                        session.getViewModel().setFps(fps, true);
                        session.getViewModel().setShowCursor(toolbarPresenter.isShowCursor());
                    }
                }
                logger.trace("session:{}, mSessionId:{}", session, sessionId);
                // A sessionId of 0 with no session raises no error. Any other id that finds no
                // session, including the initial -1, reports NOT_FOUND.
                if (session == null && sessionId != 0L) {
                    sessionView.onSessionError(sessionId, null, SessionError.NOT_FOUND);
                }
                if (session != null) {
                    WatermarkInfo watermark = session.getWatermarkInfo();
                    FeaturePolicy policy = FeatureManager.getInstance().getPolicy();
                    boolean watermarkEnabled = session.state.isPersonal()
                            ? policy.hasFeature(37) : policy.isTeamFeatureEnabled("business_team", 36, false);
                    // The watermark layer is added at most once per presenter, because rootLayout
                    // is both the layer and the guard. It goes in at child index 0 of playerView
                    // so that later children draw above it. Personal sessions need feature 37,
                    // other sessions need business_team feature 36, and flag 18 must be on. If an
                    // exception happens after rootLayout is assigned, it stays non-null and the
                    // watermark is never retried.
                    if ((Boolean) featureFlags.get(18) && watermark != null && watermarkEnabled && rootLayout == null) {
                        try {
                            rootLayout = new RelativeLayout(context);
                            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                            playerView.addView(rootLayout, 0, params);
                            TiledTextDrawable drawable = new TiledTextDrawable(context, -30, watermark);
                            rootLayout.setBackgroundDrawable(drawable);
                        } catch (Exception e) {
                            logger.error("draw watermark error:\n", e);
                        }
                    }
                    SessionRecOption recOption = connectionStatus2.get();
                    boolean recordingAllowed = server.hasFlag(4);
                    // Auto-start needs both the recording option's autoStart and server flag 4.
                    if (recOption.autoStart && recordingAllowed) {
                        eventHandler.sendMessage(eventHandler.obtainMessage(116, Boolean.TRUE));
                    }
                    // A recording asked for before the service connected is started here.
                    if (pendingRecording) {
                        startPendingRecording();
                    }
                }
                // A session that is missing or already stopped is handled now through
                // onSessionUpdate rather than by waiting for a later update. The log message gives
                // the reason: waiting would race with the stop.
                if (session == null || session.status == Session.Status.STATUS_SESSION_STOP) {
                    logger.warn("[{}] session already removed or stopped, not need to wait onSessionUpdate avoid race condition",
                            getLogTag());
                    statusListener.onSessionUpdate(sessionId, session);
                }
            }

            @Override
            public void onDisconnected(SessionService service) {
                logger.trace("this:{}", SessionPresenter.this);
                if (service != null) {
                    service.removeSessionListener(serviceSessionListener);
                    service.removeStatusListener(statusListener);
                    channel.detach(sessionId, service);
                    inputHandler.detach(sessionId, service);
                }
            }

            // Unlike onDisconnected, unbinding also detaches the session from this presenter
            // through onSessionDetached.
            @Override
            public void onUnbind(SessionService service) {
                logger.trace("");
                if (service != null) {
                    service.removeSessionListener(serviceSessionListener);
                    service.removeStatusListener(statusListener);
                    channel.detach(sessionId, service);
                    inputHandler.detach(sessionId, service);
                    onSessionDetached(sessionId, getSession(sessionId));
                }
            }
        };
        channelListener = new ChannelCallback(this);
        displayInfoListener = new SessionListeners.DisplayListener() {
            @Override
            public void onDisplayInfo(Protocol.DisplayInfo info) {
                logger.trace("");
            }
        };
        layoutInfoListener = new SessionListeners.LayoutListener() {
            @Override
            public void onLayoutInfo(Protocol.LayoutInfo info) {
                logger.trace("");
            }
        };
        commandModeListener = new WhiteboardController.CommandModeListener() {
            @Override
            public void onMouseCommandMode(boolean enabled) {
                Session session = getController();
                if (session == null) {
                    return;
                }
                session.setOption(ClientService.SessionOption.OPT_ENABLE_MOUSE_CMD_MODE, enabled ? 1 : 0);
            }

            @Override
            public void onKeyboardCommandMode(boolean enabled) {
                Session session = getController();
                if (session == null) {
                    return;
                }
                session.setOption(ClientService.SessionOption.OPT_ENABLE_KBD_CMD_MODE, enabled ? 1 : 0);
            }
        };
        videoObserver = new Observer<VideoOutputResource>() {
            @Override
            public void onChanged(VideoOutputResource resource) {
                logger.trace("[{}] videoObserver, resource:{}", getLogTag(), resource);
                if (resource != null) {
                    // Both a failure to read the source id and a missing player end the callback
                    // without any change.
                    SessionDesktop session = (SessionDesktop) getController();
                    if (session != null) {
                        try {
                            int sourceId;
                            try {
                                sourceId = multiVideoPlayer.getSourceId();
                            } catch (RuntimeException e) {
                                logger.warn("[{}] videoObserver, getSourceId exception", getLogTag());
                                return;
                            }
                            VideoPlayer player = session.getVideoPlayer(sourceId);
                            if (player == null) {
                                logger.warn("[{}] videoObserver, VideoPlayer had already been removed or not exist",
                                        getLogTag());
                                return;
                            }
                            switch (resource.state) {
                                // INIT and STOPPED keep an existing renderer and create the
                                // default one only when the player has none.
                                case INIT:
                                case STOPPED: {
                                    Renderer renderer = player.getRenderer();
                                    player.setRenderer(renderer == null ? Renderers.createDefault(context) : renderer);
                                    return;
                                }
                                // STARTED attaches the video view once and then stops observing,
                                // so later state changes are not seen by this observer.
                                case STARTED:
                                    attachVideoView(sessionId, sourceId, videoViewListener);
                                    player.get().removeObserver(this);
                                    return;
                                default:
                                    return;
                            }
                        } catch (RuntimeException e) {
                            logger.warn("[{}] videoObserver, exception:\n", getLogTag(), e);
                        }
                    }
                }
            }
        };
        // lastMode holds the last settled annotation mode. A callback acts only when an idle
        // current value differs from it, so a repeated delivery changes nothing but the stats and
        // toolbar state.
        annotationObserver = new Observer<AnnotationState.Resource>() {
            private int lastMode = 0;

            @Override
            public void onChanged(AnnotationState.Resource resource) {
                logger.debug("[{}] annotationObs changed:{}", getLogTag(), resource);
                if (resource == null) {
                    return;
                }
                Integer requested = resource.requested;
                Integer current = resource.current;
                SessionDesktop session = (SessionDesktop) getController();
                Integer viewOnlyMode;
                if (session != null) {
                    viewOnlyMode = session.getViewModel().viewOnlyMode.getValue();
                } else {
                    viewOnlyMode = null;
                }
                if (current != null && resource.status == AnnotationState.Status.IDLE && current.intValue() != lastMode) {
                    int mode = current;
                    // Modes 1 and 2 are drawing and whiteboard annotation. Both move the gesture
                    // state to 5.
                    if (mode == 1 || mode == 2) {
                        if (2 == current.intValue()) {
                            toaster.showResHint(R.drawable.ic_annotation_whiteboard, R.drawable.ic_hint);
                        } else {
                            toaster.showResHint(R.drawable.ic_annotation_draw, R.drawable.ic_hint);
                        }
                        if (sessionState != null) {
                            sessionState.setMode(5);
                        }
                    } else if (mode == -1 || mode == 0) {
                        if (mode == -1) {
                            // the feature became unavailable: tell the user which one was lost
                            String text;
                            String title;
                            // Which feature is named depends on the mode that was active before.
                            // If that mode was neither 1 nor 2, both strings stay empty and no
                            // message is shown.
                            if (1 == lastMode) {
                                text = activity.getString(R.string.feature_unavailable_message, activity.getString(R.string.feature_annotation));
                                title = activity.getString(R.string.feature_unavailable_title, activity.getString(R.string.feature_annotation));
                            } else if (2 == lastMode) {
                                text = activity.getString(R.string.feature_unavailable_message, activity.getString(R.string.feature_whiteboard));
                                title = activity.getString(R.string.feature_unavailable_title, activity.getString(R.string.feature_whiteboard));
                            } else {
                                logger.warn("[{}] annotationObs unhandled UNAVAILABLE due to lastMode:{}",
                                        getLogTag(), lastMode);
                                text = "";
                                title = "";
                            }
                            if (!TextUtils.isEmpty(text) || !TextUtils.isEmpty(title)) {
                                sessionView.showMessage(title, text);
                            }
                        }
                        // After annotation ends, a view-only session goes to gesture mode 4.
                        // Otherwise the mode in use before 5 is restored, but only 1 or 2, and
                        // only while the current mode is still 5. Anything else is just logged.
                        if (sessionState != null) {
                            if (IntegerChecks.isViewOnly(viewOnlyMode)) {
                                sessionState.setMode(4);
                            } else {
                                Integer previousMode = sessionState.getLastMode();
                                Integer currentMode = (Integer) sessionState.getMode().getValue();
                                if (Integer.valueOf(5).equals(currentMode)) {
                                    if (previousMode != null && 1 == previousMode.intValue()) {
                                        sessionState.setMode(1);
                                    } else if (previousMode != null && 2 == previousMode.intValue()) {
                                        sessionState.setMode(2);
                                    }
                                } else {
                                    logger.warn("What touchMode should to set");
                                }
                            }
                        }
                    }
                    lastMode = current;
                }
                // Input tracking (stat 12) and the toolbar annotation state are refreshed on every
                // non-null callback, even when the mode did not change.
                if (session != null) {
                    session.stats.put(12, getInputTrackingValue(session, false));
                }
                ToolbarStates.AnnotationItemState state = new ToolbarStates.AnnotationItemState(
                        resource.status == AnnotationState.Status.LOADING, requested, current, viewOnlyMode);
                annotationState.setState(state);
            }
        };
        viewOnlyObserver = new Observer<Integer>() {
            @Override
            public void onChanged(Integer status) {
                logger.trace("viewOnlyObs: status:{}", status);
                SessionDesktop session = (SessionDesktop) getController();
                if (session != null) {
                    // A null status means no view-only mode has been set yet. The app default is
                    // used instead: preference 13 for personal sessions, 12 otherwise, defaulting
                    // to TRUE. Its negation becomes view-only, and a simple-mode server is never
                    // view-only by default. The gesture state, stats and toast are left untouched
                    // in that case.
                    if (status == null) {
                        boolean viewOnly = !server.isSimpleMode()
                                ? !((Boolean) preferenceStore.get(sessionBuilder.isPersonal() ? 13 : 12, Boolean.TRUE)).booleanValue()
                                : false;
                        session.getViewModel().setViewOnly(viewOnly);
                        logger.trace("viewOnlyObs: null viewonly mode, Load app's default setting");
                        return;
                    }
                    boolean viewOnly = IntegerChecks.isViewOnly(status);
                    if (sessionState != null) {
                        // Leaving view-only restores the previous gesture mode, but only 1 or 2.
                        // Entering view-only sets mode 4.
                        if (!viewOnly) {
                            Integer previousMode = sessionState.getLastMode();
                            if (previousMode != null && 1 == previousMode.intValue()) {
                                sessionState.setMode(1);
                            } else if (previousMode != null && 2 == previousMode.intValue()) {
                                sessionState.setMode(2);
                            } else {
                                logger.warn("What touchMode should set for SessionGesture");
                            }
                        } else {
                            sessionState.setMode(4);
                        }
                    }
                    deviceInfo.setViewOnly(viewOnly);
                    session.stats.put(12, getInputTrackingValue(session, false));
                    AnnotationState.Resource annotation = session.getViewModel().annotation.getValue();
                    // The annotation state is republished with the new status so the toolbar sees
                    // a view-only change even when annotation itself did not change.
                    if (annotation != null) {
                        ToolbarStates.AnnotationItemState state = new ToolbarStates.AnnotationItemState(
                                annotation.status == AnnotationState.Status.LOADING, annotation.requested, annotation.current, status);
                        annotationState.setState(state);
                    } else {
                        annotationState.setState(new ToolbarStates.AnnotationItemState(false, null, null, status));
                    }
                    if (viewOnly) {
                        toaster.showResHint(R.drawable.ic_view_only, R.drawable.ic_hint);
                    }
                }
            }
        };
        gestureObserver = new Observer<Integer>() {
            @Override
            public void onChanged(Integer mode) {
                logger.trace("gestureObs: mode:{}", mode);
                // A null mode restores a default touch mode. Simple-mode servers always get
                // gesture mode. Otherwise the saved toolbar mode is used, where trackpad maps to 2
                // and every other touch mode maps to 1.
                if (mode == null) {
                    SessionEventHandler.TouchMode touch;
                    if (server.isSimpleMode()) {
                        touch = SessionEventHandler.TouchMode.GESTURE_MODE;
                    } else {
                        touch = toolbarPresenter.getTouchMode();
                    }
                    logger.info("[{}] gestureObs: null annotation mode, try to restore the last default gesture:{}",
                            getLogTag(), touch);
                    if (sessionState != null) {
                        sessionState.setMode(SessionEventHandler.TouchMode.TRACKPAD_MODE != touch ? 1 : 2);
                    }
                } else {
                    // Any non-null mode hides the overlay first. Only modes 1 and 2 change,
                    // persist and publish the touch mode. Mode 4 hides the mode toggle, mode 5
                    // shows it, and other values do nothing more.
                    overlayController.hide();
                    int value = mode;
                    if (value == 1) {
                        SessionEventHandler.TouchMode touch = SessionEventHandler.TouchMode.GESTURE_MODE;
                        setTouchMode(touch);
                        toolbarPresenter.setTouchMode(touch);
                        // In gesture mode the toggle stays hidden while only mouse gestures are
                        // allowed.
                        sessionSetter.setModeToggleVisible(!deviceInfo.isMouseGestureOnly());
                        applyGestureMode(mode);
                        touchModeState.setState(new ToolbarStates.TouchModeState(touch));
                    } else if (value == 2) {
                        SessionEventHandler.TouchMode touch = SessionEventHandler.TouchMode.TRACKPAD_MODE;
                        setTouchMode(touch);
                        toolbarPresenter.setTouchMode(touch);
                        sessionSetter.setModeToggleVisible(false);
                        applyGestureMode(mode);
                        touchModeState.setState(new ToolbarStates.TouchModeState(touch));
                    } else if (value == 4) {
                        sessionSetter.setModeToggleVisible(false);
                    } else if (value == 5) {
                        sessionSetter.setModeToggleVisible(true);
                    }
                }
            }
        };
        sessionGestureListener = new SessionGesture.ModeListener() {
            @Override
            protected void onModeChanged(int mode) {
                logger.debug("[{}] SessionGesture set gesture mode:{}", getLogTag(), mode);
                // The gesture pad settings for each mode: 1 is gesture, 2 is trackpad, 3 is
                // drawing, 4 is view-only with mouse only, and 5 is annotation. All of them except
                // 2 hide the trackpad.
                switch (mode) {
                    case 1:
                        trackpad.hide();
                        playerView.getGesturePad().setMouseOnly(deviceInfo.isMouseGestureOnly()).setViewOnly(false)
                                .setTrackpad(false).setAnnotation(false).apply();
                        return;
                    case 2:
                        trackpad.show();
                        playerView.getGesturePad().setViewOnly(false).setTrackpad(true).setAnnotation(false).apply();
                        return;
                    case 3:
                        trackpad.hide();
                        playerView.getGesturePad().setTrackpad(false).setViewOnly(false).setDrawing(true)
                                .setAnnotation(false).apply();
                        return;
                    case 4:
                        trackpad.hide();
                        playerView.getGesturePad().setMouseOnly(true).setViewOnly(true).setTrackpad(false)
                                .setAnnotation(false).apply();
                        return;
                    case 5:
                        trackpad.hide();
                        playerView.getGesturePad().setViewOnly(true).setAnnotation(true).apply();
                        return;
                    // Mode 6 points the xpad bar at whichever touch surface is active, the
                    // trackpad when it is showing and the gesture pad otherwise. It does nothing
                    // while there is no xpad bar.
                    case 6:
                        if (xpadBar != null) {
                            View.OnTouchListener listener = trackpad.isShowing() ? trackpad.getTouchListener()
                                    : playerView.getGesturePad().getTouchListener();
                            xpadBar.setTouchListener(listener);
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        gestureInputListener = new GestureInputHandler();
        benchmarkListener = new BenchmarkDetector.Listener() {
            @Override
            public void onBenchmark(BenchmarkBean bean) {
                // Only the ping value is fed to the quality detector, and a null bean is ignored.
                if (bean != null && detector != null) {
                    detector.update(bean.ping.value);
                }
            }
        };
        monitorCallback = new MonitorSwitcher.Callback() {
            @Override
            public boolean onMonitorChanged(Integer monitor, Boolean selected) {
                SessionDesktop session = (SessionDesktop) getController();
                if (session == null) {
                    return false;
                }
                // A null mask leaves the monitor selection unchanged. The callback returns false
                // whether or not a switch happened.
                Long mask = SessionPresenter.computeMonitorMask(session.monitors.getLayout(), monitor, selected, deviceId);
                if (mask != null) {
                    switchMonitor(mask.intValue());
                }
                return false;
            }
        };
        // The callbacks above use the constructor parameters context and sessionView directly, so
        // assigning the fields this late does not change what they see.
        this.context = context;
        this.sessionView = sessionView;
        inputHandler.setListener(new InputCallback());
        // sessionId still holds its initial -1 here, so the worker starts with that id.
        handlerThread.setSessionId(sessionId);
    }
}
