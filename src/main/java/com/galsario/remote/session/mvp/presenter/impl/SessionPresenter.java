package com.galsario.remote.session.mvp.presenter.impl;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.galsario.remote.ActivitySizeChangeObserver;
import com.galsario.remote.RemotePreferences;
import com.galsario.remote.ViewInfo;
import com.galsario.remote.audio.AudioCapture;
import com.galsario.remote.audio.AudioSink;
import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.ServerInfoBean;
import com.galsario.remote.bean.SessionArgs;
import com.galsario.remote.bean.SessionConfig;
import com.galsario.remote.bean.SessionFlags;
import com.galsario.remote.bean.TransferChatState;
import com.galsario.remote.bean.ViewState;
import com.galsario.remote.bean.feature.FeatureManager;
import com.galsario.remote.detector.BenchmarkDetector;
import com.galsario.remote.detector.DefaultQualityDetector;
import com.galsario.remote.detector.QualityDetector;
import com.galsario.remote.detector.ReminderMode;
import com.galsario.remote.hotkey.PointerPosition;
import com.galsario.remote.permission.PermissionResource;
import com.galsario.remote.permission.PermissionViewModel;
import com.galsario.remote.player.RecordingViewUpdater;
import com.galsario.remote.player.RemoteInputView;
import com.galsario.remote.player.SessionEventHandler;
import com.galsario.remote.player.SessionEventHandler.TouchMode;
import com.galsario.remote.player.TouchLayout;
import com.galsario.remote.preference.PreferenceStore;
import com.galsario.remote.service.ClientService;
import com.galsario.remote.service.SessionController;
import com.galsario.remote.session.ConnectionModel;
import com.galsario.remote.session.FeatureSet;
import com.galsario.remote.session.GestureState;
import com.galsario.remote.session.HintStore;
import com.galsario.remote.session.LoadMode;
import com.galsario.remote.session.LoginOverlay;
import com.galsario.remote.session.MessageOverlay;
import com.galsario.remote.session.OrientationHelper;
import com.galsario.remote.session.PolicyModel;
import com.galsario.remote.session.ResultModel;
import com.galsario.remote.session.SessionApi;
import com.galsario.remote.session.SessionManager;
import com.galsario.remote.session.SessionSettings;
import com.galsario.remote.session.SessionStates;
import com.galsario.remote.session.SessionView;
import com.galsario.remote.session.builder.AudioControl;
import com.galsario.remote.session.builder.SessionState;
import com.galsario.remote.session.channel.CmdChannelImpl;
import com.galsario.remote.session.input.InputEventSender;
import com.galsario.remote.session.input.InputHandlerSelector;
import com.galsario.remote.session.mvp.model.impl.SessionCmdModelImpl;
import com.galsario.remote.session.mvp.model.impl.SessionDataModelImpl;
import com.galsario.remote.session.mvp.presenter.SessionEvent;
import com.galsario.remote.session.mvp.presenter.SessionViewCallback;
import com.galsario.remote.session.mvp.view.PanIconImageView;
import com.galsario.remote.session.remote.RemoteController;
import com.galsario.remote.xpad.bar.ToolbarController;
import com.galsario.remote.session.toolbar.ToolbarMenu;
import com.galsario.remote.session.toolbar.ToolbarPanel;
import com.galsario.remote.session.toolbar.ToolbarRequests;
import com.galsario.remote.session.toolbar.ToolbarState;
import com.galsario.remote.session.trackpad.TrackpadController;
import com.galsario.remote.session.widgetview.ChatInputView;
import com.galsario.remote.session.widgetview.NetworkTipView;
import com.galsario.remote.session.widgetview.TipIconView;
import com.galsario.remote.session.widgetview.WidgetViewManager;
import com.galsario.remote.session.widgetview.scrollbar.ScrollbarPanel;
import com.galsario.remote.usb.UsbService;
import com.galsario.remote.utils.ObjectsExt;
import com.galsario.remote.utils.SparseCounter;
import com.galsario.remote.utils.Toaster;
import com.galsario.remote.video.VideoClient;
import com.galsario.remote.video.VideoStreamMap;
import com.galsario.remote.video.VideoViewContainer;
import com.galsario.remote.video.recorder.SessionRecOption;
import com.galsario.remote.video.recorder.mvvm.RecorderResult;
import com.galsario.remote.whiteboard.WhiteboardController;
import com.galsario.remote.xpad.XpadController;
import com.galsario.remote.xpad.bar.XpadBar;
import com.galsario.remote.xpad.dialog.HelpItemListener;

import zoom.ZoomPoints;
import app.keyboard.KeyboardHost;
import lock.LockListener;
import lock.LockMonitor;
import lock.LockState;
import app.session.command.SessionCommandHandler;
import model.SessionDataHandler;
import motion.DefaultMotionDispatcher;
import app.touch.MotionListeners;
import motion.MotionTracker;
import app.touch.StylusMotionListener;
import panel.PanelHost;
import session.annotation.ResourceContract;
import app.zoom.ZoomController;
import app.zoom.ZoomModel;

import java.lang.ref.WeakReference;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SessionPresenter
        implements com.galsario.remote.session.mvp.presenter.SessionPresenter, com.galsario.remote.session.mvp.view.SessionView.ViewActions {
    /**
     * Builds a cache key from a fixed prefix, a sequence and a display id. The key is rebuilt only
     * when a setter changes its field; until then it is the bare prefix.
     */
    static class CacheKeyBuilder {
        private final String prefix;
        /**
         * Starts at 0, so setSequence(0) on a fresh builder changes nothing and the key stays the
         * bare prefix.
         */
        private long sequence;
        private @Nullable Integer displayId;
        private @NonNull String key;

        public CacheKeyBuilder(@NonNull String prefix) {
            this.prefix = prefix;
            this.key = prefix;
        }

        /**
         * The getter and both setters lock the same instance, so a reader never sees a key built
         * from one new field and one stale one.
         */
        public synchronized String getKey() {
            return key;
        }

        public synchronized CacheKeyBuilder setSequence(long sequence) {
            if (this.sequence != sequence) {
                this.sequence = sequence;
                // The display id is always part of the key, even when null. For example, prefix
                // "SessionPresenter-", sequence 5 and no display id give
                // "SessionPresenter-5-null".
                this.key = prefix + sequence + "-" + displayId;
            }
            return this;
        }

        /**
         * Compared null-tolerantly, so passing a new null or non-null value updates the key, while
         * passing the current value leaves it alone.
         */
        public synchronized CacheKeyBuilder setDisplayId(Integer displayId) {
            if (!ObjectsExt.nullSafeEquals(this.displayId, displayId)) {
                this.displayId = displayId;
                this.key = prefix + sequence + "-" + displayId;
            }
            return this;
        }
    }

    private static final boolean VERBOSE_LOG = false;
    /**
     * 6 * 60 * 1000 = 360000 ms, i.e. six minutes.
     */
    private static final int SESSION_TIMEOUT_MS = 6 * 60 * 1000;
    private static final int POLL_INTERVAL_MS = 2000;
    private static final int SHORT_DELAY_MS = 500;
    private static final int RETRY_DELAY_MS = 3000;
    private final int minWidth;
    private final int longDelayMs;

    final Logger logger = LoggerFactory.getLogger("ST-SessionView");

    @Deprecated
    private int fallbackVideoId;
    private Toaster dialogHelper;
    private WeakReference<WindowManager> windowManagerRef;
    final CmdChannelImpl channel = new CmdChannelImpl();
    /**
     * Must stay declared before inputHandler. Field initializers run in textual order, so moving
     * it below would hand null to the InputEventSender constructor.
     */
    private final InputHandlerSelector inputState2 = new InputHandlerSelector();
    final InputEventSender inputHandler = new InputEventSender(inputState2);
    private final MessageOverlay layoutHelper = new MessageOverlay();
    /**
     * Depends on channel being initialized first, for the same ordering reason as inputHandler.
     */
    private final LoginOverlay channelHandler = new LoginOverlay(channel);
    private final MotionListeners.Dispatcher motionDispatcher = new DefaultMotionDispatcher();
    /**
     * Each call builds a new handler. It reads the backend field at that moment, so handlers made
     * after backend is replaced use the new controller, and a call made before backend is assigned
     * passes null.
     */
    private class InputProviderFactory
            implements MotionListeners.HandlerProvider {
        @Override
        public MotionListeners.Handler provideHandler() {
            return new StylusMotionListener(inputHandler, backend);
        }
    }
    final RecordingViewUpdater gestureHandler = new RecordingViewUpdater();
    final ToolbarState cursorState = new ToolbarState();

    private ServerInfoBean serverInfo;
    private boolean isSmoothVideo = false;
    private boolean dialogShown = false;
    private boolean hasStopped = false;
    final SessionFlags deviceInfo = new SessionFlags();
    private final ViewState connectionStatus = new ViewState();
    /**
     * -1 until assigned elsewhere. sendListener passes whatever value it holds at send time as the
     * first argument of doSendSessionChatMessage.
     */
    long startTime = -1L;
    private final SessionCommandHandler sessionModel = new SessionCmdModelImpl();
    private final SessionDataHandler deviceModel = new SessionDataModelImpl();
    private final QualityDetector detector = new DefaultQualityDetector();
    private ReminderMode reminderMode = ReminderMode.ST_INIT;
    private ZoomController backend;
    private final ActivitySizeChangeObserver resolutionHelper = new ActivitySizeChangeObserver();
    private int displayMode = Configuration.ORIENTATION_PORTRAIT;
    final ViewInfo displayInfo = new ViewInfo();
    final CacheKeyBuilder keyBuilder = new CacheKeyBuilder("SessionPresenter-");
    private final VideoStreamMap.StreamCallback videoListener = new VideoClientCallback(this);
    /**
     * Request codes 101 to 104 must stay distinct from each other, because each returned result is
     * matched to its request by this number.
     */
    public static final int REQUEST_CAMERA = 101;
    public static final int REQUEST_AUDIO_PERMISSION = 102;
    public static final int REQUEST_AUDIO = 103;
    public static final int REQUEST_OVERLAY = 104;
    private final AudioCapture.Listener audioListener;
    private final AudioSink.StatusListener audioCallback;
    /**
     * Only onRelease does work. onPress is intentionally empty.
     */
    private final KeyboardHost.PressListener keyboardListener = new KeyboardHost.PressListener() {
        @Override
        public void onPress(int viewId, int height) {

        }

        @Override
        public void onRelease(int viewId, int width, int height) {

            logger.trace("onKeyboard viewId:{}, width:{}, height:{}", viewId, width, height);
            // The offsets and trackpad margin are updated for every viewId and for a zero height,
            // before the pan logic below, which only applies to viewIds 1 and 2.
            gestureWidget.setOffset(viewId, height);
            sessionObserver.setOffset(viewId, height);
            trackpad.setBottomMargin(viewId, height);

            if (1 == viewId || 2 == viewId) {
                // A height of 0 means nothing covers the bottom of the screen, so no panning is
                // needed.
                if (height > 0) {
                    float pxWidth = 0;
                    float pxHeight = 0;
                    DisplayMetrics metrics = new DisplayMetrics();
                    windowManagerRef.get().getDefaultDisplay().getMetrics(metrics);
                    // When the layout extends under the navigation bar, real metrics include that
                    // area. Without this the visible-area bounds would be short by the bar's
                    // height.
                    if ((playerView.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION) != 0) {
                        windowManagerRef.get().getDefaultDisplay().getRealMetrics(metrics);
                    }
                    // Pan the remote view so that the pointer stays visible beside the keyboard
                    ZoomModel model = backend.getModel();
                    PointF position = PointerPosition.getInstance().getPosition();
                    // With no known pointer, target becomes (-1, -1). That is harmless because
                    // both pan branches below also require a non-null position.
                    android.graphics.PointF target = position != null ? ZoomPoints.toPointF(model.mapToSurface(position.x, position.y)) : new PointF(-1, -1);
                    // width / 2 is integer division, e.g. width 1081 gives 540 before the
                    // subtraction.
                    pxWidth = target.x - (width / 2) + 0;
                    // Vertical offset of the pointer from the centre of the area above the
                    // keyboard. For example, screen height 2000, keyboard 800 and pointer at y
                    // 1700: the visible area is 1200, its centre is 600, and the result is 1100.
                    pxHeight = target.y - ((metrics.heightPixels - height) / 2) + 0;
                    float dx = 0;
                    float dy = 0;
                    // Caps the horizontal shift by the room left beside the keyboard width and the
                    // right padding of the zoom model.
                    float firstMaxDx = Math.min(pxWidth, metrics.widthPixels - width - model.getPaddingRight());
                    // Caps the vertical shift by the keyboard height less the model's maximum
                    // vertical pan. In the example above, dy = min(1100, 800 - maxPanY).
                    float secondMaxDx = Math.min(pxHeight, height - model.getMaxPanY());

                    // Panning happens only when the pointer is actually off screen horizontally. A
                    // pointer already inside [0, widthPixels] keeps dx at 0.
                    if (position != null && (target.x < 0 || target.x > metrics.widthPixels)) {
                        dx = firstMaxDx;
                    }
                    // The vertical test uses the area above the keyboard. In the example, 1700 >
                    // 2000 - 800 = 1200, so dy is applied.
                    if (position != null && (target.y < 0 || target.y > metrics.heightPixels - height)) {
                        dy = secondMaxDx;
                    }
                    // Skips the pan call entirely when neither axis needs to move.
                    if (dx != 0 || dy != 0) {
                        // Negated so the content moves toward the pointer and brings it back into
                        // view.
                        backend.pan(-dx, -dy);
                    }
                }
            }
        }
    };

    private ChatInputView.HeightListener heightCallback = new ChatInputView.HeightListener() {
        @Override
        public void onHeightChanged(int type, int height) {
            sessionObserver.setOffset(type, height);
        }
    };

    private final ChatInputView.SendListener sendListener = new ChatInputView.SendListener() {
        @Override
        public void onSend(String text) {
            sessionService.doSendSessionChatMessage(startTime, text);
        }
    };

    private final ActivitySizeChangeObserver.Listener activitySizeListener = new ActivitySizeChangeObserver.SimpleListener() {
        @Override
        public void onSizeChanged(int before, int after, int target) {
            // The trackpad and pan icon may not exist yet when a size change arrives, so each is
            // updated only if present.
            if (trackpad != null) {
                trackpad.setSize(before, after);
            }
            if (panIconView != null) {
                panIconView.setSurfaceSize(before, after);
                // Run after setSurfaceSize so the icon is placed against the new surface size.
                placePanIcon(before, after);
            }
        }

        @Override
        public void onFrameChanged(@NonNull Rect windowRect) {
            // The window rect is recorded even when gestureWidget is still null, so displayInfo
            // always holds the latest frame.
            displayInfo.setWindowRect(windowRect);
            if (gestureWidget != null) {
                gestureWidget.setKeyboardBounds(windowRect);
            }
        }
    };

    private final LockListener controlListener = new LockListener() {
        @Override
        public void onLockChanged(boolean locked) {
            // Lock changes arriving before sessionObserver is assigned are dropped, not queued.
            if (sessionObserver != null) {
                sessionObserver.setLocked(locked);
            }
        }
    };

    private final Observer<PermissionResource<Integer>> permissionObserver;
    private final Handler.Callback handlerCallback;
    private final SessionController sessionService;
    private final SessionViewCallback accountPresenter;
    private final SessionEvent keyPresenter;
    private final SessionEvent eventPresenter;
    final VideoViewContainer videoOutput;
    private final DisplayInfoObserver observer;
    private final AudioControl.StateListener builderCallback;
    private final VideoClient.Callback recorderCallback;
    private final SessionStateListener sessionStateListener;

    private final Observer<Integer> counterObserver;
    final Observer<com.galsario.remote.video.output.Resource> outputObserver;
    private final Observer<ResourceContract.Resource> resourceObserver;
    private final Observer<Integer> indexObserver;
    private final Observer<com.galsario.remote.video.recorder.mvvm.Resource<RecorderResult>> recorderObserver;
    final SessionEventHandler eventHandler;
    private final TransferChatState transferState;
    private final WhiteboardController.InputStateListener whiteboardCallback;

    private SessionView sessionObserver;
    private final SessionView.VisibilityListener visibilityListener;
    private final FeatureSet sessionAdapter;
    private final SessionSettings sessionConfig;
    private final ClientService.ClientCallback serviceConnection;

    private Observer<Exception> errorObserver;
    private Observer<LoadMode.LoadSnapshot> loadSnapshotObserver;
    private Observer<ResultModel.Result> resultObserver;
    private final BenchmarkDetector.BenchmarkListenerAdapter detectorCallback;

    private final ToolbarRequests.RequestObserver<ToolbarRequests.CursorRequest> cursorObserver;
    private final ToolbarRequests.RequestObserver<ToolbarRequests.OverlayRequest> overlayObserver;
    private final ToolbarRequests.RequestObserver<Boolean> keyboardEnabledObserver;
    private final ToolbarRequests.RequestObserver<ToolbarRequests.ScrollRequest> scrollObserver;
    private final ToolbarRequests.RequestObserver<ToolbarRequests.InputRequest> inputObserver;
    private final ToolbarRequests.RequestObserver<ToolbarRequests.AnnotationRequest> annotationObserver;
    private final ToolbarRequests.RequestObserver<ToolbarRequests.NavigationRequest> navigationObserver;
    final ToolbarRequests.RequestObserver<Long> sessionIdObserver;
    private final ToolbarRequests.RequestObserver<ToolbarRequests.KeyboardRequest> keyboardObserver;
    private final ToolbarRequests.RequestObserver<ToolbarRequests.GestureModeRequest> gestureModeObserver;
    private final ToolbarRequests.RequestObserver<ToolbarRequests.EraserRequest> eraserObserver;
    private final ToolbarRequests.RequestObserver<ToolbarRequests.KeyRequest> keyObserver;
    private final ToolbarRequests.RequestObserver<ToolbarRequests.LayoutRequest> layoutObserver;
    private final ToolbarRequests.RequestObserver<ToolbarRequests.DockRequest> dockObserver;

    private final Observer<ConnectionModel.State> connectionStateObserver;
    private final Observer<OrientationHelper.Orientation> orientationObserver;
    @SuppressLint("SwitchIntDef")
    private final Observer<SessionStates.State> sessionStateObserver;
    private final Observer<SessionApi.Event> apiEventObserver;
    private final Observer<SessionApi.Command> apiCommandObserver;
    @SuppressLint("SwitchIntDef")
    private final Observer<PolicyModel.Policy> policyObserver;
    private final Observer<FeatureManager> featureObserver;

    private ToolbarController toolbarController;
    private ToolbarMenu toolbarMenu;

    private final PermissionViewModel permissionManager;
    private WhiteboardController whiteboard;

    @Nullable
    private GestureState gestureState;
    private VideoStreamMap multiVideoPlayer;
    private SessionManager sessionManager;
    private RemotePreferences featureFlags;

    private SparseCounter appUtils;

    private MotionTracker motionTracker;
    private final MotionTracker.Callback motionTrackerCallback;
    private final InputProviderFactory inputProviderFactory;
    private LockMonitor lockMonitor;
    private LockState lockState;

    ToolbarPanel actionBar;
    private PanelHost panelHost;
    private ChatInputView gestureWidget;
    private TrackpadController trackpad;
    RemoteInputView playerView;
    TipIconView overlayView;
    private RemoteController remoteController;
    private boolean hasPendingLoad;
    private boolean sessionQuit;
    private boolean finishing;
    private ScrollbarPanel scrollBar;
    private XpadBar xpadBar;
    private HintStore hintStore;
    private NetworkTipView networkTipView;
    private HelpItemListener xpadDialog;
    private HelpItemListener keyDialog;
    private XpadController xpadController;
    private TouchLayout playerController;
    private PanIconImageView panIconView;
    private UsbService usbManager;
    private boolean isMain;
    private RelativeLayout rootLayout;
    private WidgetViewManager widgetView;
    private Activity activity;
    private boolean isPaused;
    Integer deviceId;
    boolean killed;
    private SharedPreferences preferences = null;
    SessionArgs model;
    private Map<Integer, SessionConfig> actionOptions;
    /**
     * Never null; it starts as UNDEFINED_MODE until a real mode is chosen.
     */
    private @NonNull TouchMode touchMode = TouchMode.UNDEFINED_MODE;

    private PreferenceStore preferenceStore;
    SessionState sessionBuilder;

    ServerBean server;
    final Context context;

    private final SessionView.ToolbarStateSource sessionCallback;
    private boolean hasPendingAuthLoad;
    SessionRecOption.OptionProvider recOptionProvider;

    com.galsario.remote.session.mvp.view.SessionView sessionView;
}
