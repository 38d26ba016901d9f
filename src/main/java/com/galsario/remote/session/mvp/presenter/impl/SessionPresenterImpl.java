/*
 * Presents one remote-desktop session screen. It binds to the client service, wires the session's
 * request holders, notifiers and video streams to the toolbar, keyboard, trackpad, whiteboard and
 * overlay widgets, and turns their input into session requests and channel commands. Nearly every
 * user or session event becomes a numbered Message on eventHandler, handled in the constructor's
 * handlerCallback switch. The expected call order is setPresenterBundle (session id, server,
 * stream map), initView (widgets), onStart (activity, permission model), then onAttach (service
 * bind). The service's resume status then runs bindSession, while pause, stop and unbinding run
 * unbindSession, and every access to the live session goes through getController(), which may
 * return null.
 */
package com.galsario.remote.session.mvp.presenter.impl;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;
import session.annotation.ResourceContract;
import app.capability.AudioQuality;
import app.selrimex.UsbFilterConfig;
import app.session.command.SessionCommandHandler;
import app.session.command.SessionEventHandler2;
import app.touch.HoverMotionListener;
import app.touch.MotionListeners;
import app.touch.RemoteKeyListener;
import app.touch.StylusMotionListener;
import app.voice.VoiceCall;
import app.zoom.FillZoomLayout;
import app.zoom.FitZoomLayout;
import app.zoom.ZoomController;
import android.graphics.PointF;
import android.util.DisplayMetrics;
import app.keyboard.KeyboardHost;
import app.zoom.ZoomModel;
import com.galsario.remote.hotkey.PointerPosition;
import zoom.ZoomPoints;
import arrowkey.ArrowKeyView;
import com.galsario.media.audio.CaptureSource;
import com.galsario.recorder.Recorder;
import com.galsario.remote.ActivitySizeChangeObserver;
import com.galsario.remote.AccountItem;
import com.galsario.remote.AppComponent;
import com.galsario.remote.RemotePreferences;
import com.galsario.remote.ViewInfo;
import com.galsario.remote.audio.AudioFormat;
import com.galsario.remote.audio.AudioSink;
import com.galsario.remote.audio.RedirectMic;
import com.galsario.remote.bean.BenchmarkBean;
import com.galsario.remote.bean.DataCommandJson;
import com.galsario.remote.bean.FeatureAvailability;
import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.ServerInfoBean;
import com.galsario.remote.bean.SessionArgs;
import com.galsario.remote.bean.SessionCmdBean;
import com.galsario.remote.bean.SessionConfig;
import com.galsario.remote.bean.SessionMessage;
import com.galsario.remote.bean.TransferChatState;
import com.galsario.remote.bean.ViewState;
import com.galsario.remote.bean.feature.FeatureManager;
import com.galsario.remote.detector.BenchmarkDetector;
import com.galsario.remote.detector.DefaultBenchmarkDetector;
import com.galsario.remote.detector.DefaultQualityDetector;
import com.galsario.remote.detector.QualityDetector;
import com.galsario.remote.detector.SampleSource;
import com.galsario.remote.detector.ReminderMode;
import com.galsario.remote.feature.FeatureViewModel;
import com.galsario.remote.permission.PermissionRequest;
import com.galsario.remote.permission.PermissionResource;
import com.galsario.remote.permission.PermissionViewModel;
import com.galsario.remote.permission.PermissionViewModelFactory;
import com.galsario.remote.permission.RuntimePermissionRequester;
import com.galsario.remote.player.RecordingViewUpdater;
import com.galsario.remote.player.RemoteInputView;
import com.galsario.remote.player.SessionEventHandler.TouchMode;
import com.galsario.remote.player.SessionEventHandler;
import com.galsario.remote.player.TouchLayout;
import com.galsario.remote.preference.PreferenceStore;
import com.galsario.remote.service.ClientService;
import com.galsario.remote.service.ClientServiceApi;
import com.galsario.remote.service.ClientServiceProxy;
import com.galsario.remote.service.EmptyClientServiceStub;
import com.galsario.remote.SessionService;
import com.galsario.remote.session.BenchmarkOverlay;
import com.galsario.remote.session.BitSetHelper;
import com.galsario.remote.session.FeatureSet;
import com.galsario.remote.session.GestureMode;
import com.galsario.remote.session.GestureState;
import com.galsario.remote.session.GestureViewModel;
import com.galsario.remote.session.IntegerChecks;
import com.galsario.remote.session.LoadMode;
import com.galsario.remote.session.LoginOverlay;
import com.galsario.remote.session.MessageOverlay;
import com.galsario.remote.session.OrientationHelper;
import com.galsario.remote.session.PolicyConstants;
import com.galsario.remote.session.ResourceConstants;
import com.galsario.remote.session.ResourceUtils;
import com.galsario.remote.session.SessionData;
import com.galsario.remote.session.SessionFlags;
import com.galsario.remote.session.SessionInfoBuilder;
import com.galsario.remote.session.SessionStates;
import com.galsario.remote.session.TrackingEntryFactory;
import com.galsario.remote.session.TrackingHelper;
import com.galsario.remote.session.builder.AudioControl;
import com.galsario.remote.session.builder.Session;
import com.galsario.remote.session.builder.SessionDesktop;
import com.galsario.remote.session.builder.SessionEof;
import com.galsario.remote.session.builder.SessionState;
import com.galsario.remote.session.builder.SessionTimeLimit;
import com.galsario.remote.session.channel.CmdChannelImpl;
import com.galsario.remote.session.hints.SessionHintsDialog;
import com.galsario.remote.session.input.InputEventSender;
import com.galsario.remote.session.input.InputHandlerSelector;
import com.galsario.remote.session.input.SessionInputListener;
import com.galsario.remote.session.mvp.model.impl.SessionCmdModelImpl;
import com.galsario.remote.session.mvp.model.impl.SessionDataModelImpl;
import com.galsario.remote.session.mvp.presenter.SessionEvent;
import com.galsario.remote.session.mvp.presenter.SessionPresenter;
import com.galsario.remote.session.mvp.presenter.SessionViewCallback;
import com.galsario.remote.session.mvp.view.PanIconImageView;
import com.galsario.remote.session.mvp.view.SessionView;
import com.galsario.remote.session.receiver.DataMessageReceiver;
import com.galsario.remote.session.remote.CursorModeController;
import com.galsario.remote.session.toolbar.FpsToolbarItem;
import com.galsario.remote.session.toolbar.ToolbarModel;
import com.galsario.remote.session.toolbar.ToolbarPanel;
import com.galsario.remote.session.toolbar.ToolbarRequests;
import com.galsario.remote.session.toolbar.ToolbarSettingsBase;
import com.galsario.remote.session.toolbar.ToolbarState2;
import com.galsario.remote.session.toolbar.ToolbarState;
import com.galsario.remote.session.toolbar.VoiceToolbar;
import com.galsario.remote.session.toolbar.ToolbarStates;
import com.galsario.remote.session.toolbar.ToolbarView;
import com.galsario.remote.session.tracking.ClipboardSyncTracking;
import com.galsario.remote.session.trackpad.TrackpadController;
import com.galsario.remote.session.trackpad.TrackpadPreferences2;
import com.galsario.remote.session.widgetview.ChatInputView;
import com.galsario.remote.session.widgetview.NetworkTipView;
import com.galsario.remote.session.widgetview.TipIconView;
import com.galsario.remote.session.widgetview.WidgetPosition;
import com.galsario.remote.session.widgetview.WidgetViewManager;
import com.galsario.remote.session.widgetview.scrollbar.ScrollbarPanel;
import com.galsario.remote.tracking.QualityEntry;
import com.galsario.remote.usb.AutoRedirectDevice;
import com.galsario.remote.usb.AutoRedirectStore;
import com.galsario.remote.usb.BitSetFilterProvider;
import com.galsario.remote.usb.UsbService;
import com.galsario.remote.utils.NetworkUtils;
import com.galsario.remote.utils.ObjectsExt;
import com.galsario.remote.utils.SparseCounter;
import com.galsario.remote.utils.StatusCodes;
import com.galsario.remote.utils.TiledTextDrawable;
import com.galsario.remote.utils.Toaster;
import com.galsario.remote.utils.VersionUtils;
import com.galsario.remote.utils.ViewUtil;
import com.galsario.remote.utils.rolling.RollingFileConfig;
import com.galsario.remote.video.CodecSelector;
import com.galsario.remote.video.VideoClient;
import com.galsario.remote.video.VideoEnginePolicy;
import com.galsario.remote.video.VideoPolicy;
import com.galsario.remote.video.VideoStreamMap;
import com.galsario.remote.video.VideoSurfaceHolder;
import com.galsario.remote.video.VideoViewContainer;
import com.galsario.remote.video.output.VideoPlayer;
import com.galsario.remote.video.recorder.RecordingFileNamePolicy;
import com.galsario.remote.video.recorder.SessionRecOption;
import com.galsario.remote.video.recorder.mvvm.RecorderResult;
import com.galsario.remote.video.recorder.mvvm.RecorderViewModelApi;
import com.galsario.remote.video.recorder.mvvm.Resource;
import com.galsario.remote.whiteboard.WhiteboardConfig;
import com.galsario.remote.whiteboard.WhiteboardController2;
import com.galsario.remote.whiteboard.WhiteboardController;
import com.galsario.remote.xpad.XpadPreferences;
import com.galsario.remote.xpad.bar.ToolbarController;
import com.galsario.remote.xpad.dialog.HelpDialogFragment;
import com.galsario.remote.xpad.dialog.HelpItemListener;
import constants.Flags;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Observable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import quality.QualityPolicy;
import quality.QualityPolicyBuilder;
import res.R;
import session.control.ToolbarControl;

/**
 * Acts both as the screen's presenter and as the view's action source: the view asks it for dialog
 * listeners and forwards back presses, rotations and touches to it. Most widget fields exist only
 * after initView has returned true, and the activity-bound ones only between onStart and onStop.
 */
public class SessionPresenterImpl implements com.galsario.remote.session.mvp.presenter.SessionPresenter, SessionView.ViewActions {

    /**
     * Toolbar state holders, each created in the constructor, fed by one of the observers below
     * and handed to ToolbarView through sessionCallback. The holder names and the
     * ToolbarStateSource method names do not line up: observeRecording returns usbState,
     * observeZoom lockState, observeMuted keyboardEnabledData, observeClipboard displayState and
     * so on. Follow sessionCallback to see which toolbar row a holder drives.
     */
    private ToolbarRequests.ObservableValue<ToolbarRequests.AnnotationResource> annotationState;
    private ToolbarRequests.ObservableValue<ToolbarRequests.VideoResource> videoQualityState;
    private ToolbarRequests.ObservableValue<Long> durationState;
    private ToolbarRequests.ObservableValue<ToolbarRequests.TouchModeResource> touchModeState;
    private ToolbarRequests.ObservableValue<ToolbarRequests.TrialResource> policyState;
    private ToolbarRequests.ObservableValue<ToolbarRequests.QualityResource> sessionInfoState;
    private ToolbarRequests.ObservableValue<ToolbarRequests.ModeResource> displayState;
    private ToolbarRequests.ObservableValue<ToolbarRequests.BooleanStateResource> loadModeState;
    private ToolbarRequests.ObservableValue<ToolbarRequests.ToggleIntResource> usbState;
    /**
     * Active restriction codes listed by message 233. Code 1 is present while session option 18 or
     * 19 (drawing or eraser) is cleared, and code 2 while the audio policy reports a concurrent
     * limit. Each change reaches deviceInfo.setPolicyFlags through the FeatureSet callback built
     * in the constructor, and initView passes the item count to the toolbar as its hidden-action
     * count.
     */
    private FeatureSet policyRestrictions;
    /**
     * Listeners for the game-pad help dialogs opened by showXpadHint. The edit dialog's selection
     * asks for hint 2 (message 508 with arg1 2 and arg2 1) and its cancel toggles the bar with
     * message 109. The finish dialog's selection and its cancel both send 109.
     */
    private HelpItemListener xpadEditListener;
    private HelpItemListener xpadDialogListener;
    /**
     * Given to the toolbar in initView as its visibility listener; its callback only reads the
     * view's height.
     */
    private com.galsario.remote.session.SessionView.VisibilityListener toolbarHeightListener;
    private FeatureAvailability featureAvailability;
    /**
     * Video output container. The player adds and removes its surface view through sessionView and
     * initializes it with the zoom controller. It is handed to attachVideoOutput and
     * detachVideoOutput.
     */
    VideoViewContainer videoViewListener;
    /**
     * Applies the gesture modes that gestureState reports to the trackpad and the gesture pad.
     * Mode 1 is the gesture-pad mode and 2 the trackpad mode (message 101 maps the touch modes to
     * them). Modes 3 to 5 hide the trackpad with the pan, view-only and annotation settings shown
     * in onModeChanged, and mode 6 refreshes the game pad's touch listener. GestureViewModel calls
     * it whenever its mode changes.
     */
    private GestureMode.GestureModeBase sessionGestureListener;



    /**
     * Set in onStart. Dialogs, permission requests, string lookups and LiveData lifecycle owners
     * all go through it, so those paths need onStart to have run.
     */
    private Activity activity;




    /**
     * Taken from the presenter bundle; initView returns false while either this or server is null.
     */
    private ServerInfoBean serverInfo;


    /**
     * Server description from the bundle. Most handlers read it without a null check, so they rely
     * on setPresenterBundle having run.
     */
    ServerBean server;


    /**
     * Display used by the Ctrl+Alt monitor shortcut as the current one and by hover source 9 as
     * the monitor to switch to. The shortcut unboxes it into an int parameter, so that path needs
     * it non-null.
     */
    Integer deviceId;


    /**
     * Remote picture view built in initView. The watermark, touch layer, pan icon, overlays, chat
     * bar and keyboard popups are all attached to it.
     */
    RemoteInputView playerView;


    private RelativeLayout rootLayout;


    /**
     * The session toolbar (a ToolbarView). It observes the session notifiers while a session is
     * bound, and deviceInfo, connectionStatus and transferChatState between onAttach and onDetach.
     */
    private ToolbarView sessionObserver;


    private ToolbarController toolbarController;


    /**
     * Pan icon whose position is stored as margin-to-size ratios; placePanIcon places it whenever
     * the activity size changes.
     */
    private PanIconImageView inputPanel;


    /**
     * Trackpad controller built in initView; the gesture modes show or hide it and its touch
     * listener can be handed to the game pad.
     */
    private TrackpadController trackpad;


    /**
     * Game-pad bar, created on the first message 109 or when a saved state had it shown. Message
     * 501 with false and onDestroy release it and set it back to null.
     */
    private ToolbarController xpadBar;


    /**
     * Per-account preference store created in initView; its numbered values hold saved quality,
     * frame rate and tip settings.
     */
    private PreferenceStore preferenceStore;


    /**
     * Whiteboard, created on the first message 110 or on restore. While drawable it holds
     * registrations on the session's command and data receivers.
     */
    private WhiteboardController2 whiteboard;


    /**
     * Zoom and pan controller of the picture, created once by getPointerHandler and observed by
     * DisplayInfoObserver.
     */
    private ZoomController pointerHandler;


    private SparseCounter counter;


    /**
     * App preferences read by numeric index. This class reads flags such as 5 (touch hints), 25,
     * 29 (network reminder), 34 (network dialog) and the toolbar item flags in initView from it.
     */
    private RemotePreferences featureFlags;


    /**
     * Maps this window to a video stream id (vid); a new map is built by setPresenterBundle on
     * each rebind. Its vid lookups can throw RuntimeException, so each caller wraps them in
     * try/catch and skips its step on failure.
     */
    private VideoStreamMap multiVideoPlayer;


    /**
     * Benchmark overlay, created in initView only for servers whose lowercase name starts with a
     * fixed prefix. It is null otherwise, so every use checks for null.
     */
    private BenchmarkOverlay sessionManager;



    /**
     * All log lines carry getLogTag() so several windows of the same session can be told apart.
     */
    final Logger logger = LoggerFactory.getLogger("ST-SessionView");

    final RecordingViewUpdater gestureHandler = new RecordingViewUpdater();



    /**
     * Command channel to the remote computer. onBound and bindSession attach it to the service for
     * sessionId; onUnbound, onUnbinding and unbindSession detach it.
     */
    final CmdChannelImpl channel = new CmdChannelImpl();


    /**
     * Chooses how input is sent (manual keyboard mode, stylus eraser mode). inputHandler wraps it,
     * so a setting made here applies to every event inputHandler sends.
     */
    private final InputHandlerSelector inputSelector = new InputHandlerSelector();

    final InputEventSender inputHandler = new InputEventSender(inputSelector);


    /**
     * Voice-call bar. bindSession attaches it and makes it observe the session's voice info;
     * unbindSession removes that observer and hides it.
     */
    final VoiceToolbar cursorState = new VoiceToolbar();


    /**
     * -1 until setPresenterBundle supplies the session id. Session callbacks compare their id
     * against it before acting.
     */
    long sessionId = -1L;



    /**
     * Command model; bindSession hands it the session's command receiver and accountPresenter, and
     * unbindSession stops it.
     */
    private final SessionCommandHandler sessionModel = new SessionCmdModelImpl();


    /**
     * Data model; it attaches the session's data receiver to the trackpad's cursor presenter while
     * a session is bound.
     */
    private final SessionEventHandler2 deviceModel = new SessionDataModelImpl();


    /**
     * Round-trip detector. detectorCallback feeds it each benchmark ping and it calls
     * handleConnectionStatus, which drives reminderMode and the network tip.
     */
    private final QualityDetector detector = new DefaultQualityDetector();



    /**
     * Routes permission results by request code to onStoragePermissionResult or
     * onPermissionResult, then resets the permission model if onStart has set one.
     */
    private final androidx.lifecycle.Observer<PermissionResource<Integer>> permissionLiveData;


    /**
     * Mic callbacks set on the redirect mic client when the session resumes and cleared when it
     * pauses (see SessionEventListener).
     */
    private final AudioSink.StatusListener audioListener;


    /**
     * Blank-screen request observer; turns the request's state and errors into lockState for the
     * toolbar.
     */
    private final androidx.lifecycle.Observer<SessionFlags.SessionFlagState> overlayLiveData;


    /**
     * Keyboard-lock request observer that feeds viewState.
     */
    private final androidx.lifecycle.Observer<com.galsario.remote.session.ViewState.Snapshot> fileLiveData;


    /**
     * Frame-rate observer. It shows request errors, saves a confirmed rate, publishes fpsState and
     * forces the rate down to a policy maximum.
     */
    @SuppressLint("SwitchIntDef")
    private final Observer<ResourceConstants.ResourceState> recordLiveData;


    /**
     * Audio-quality observer. It feeds audioState, enforces the audio policy limit and applies the
     * saved quality.
     */
    private final androidx.lifecycle.Observer<PolicyConstants.AudioResource> connectLiveData;


    /**
     * Audio-policy (muteState) observer. It keeps restriction 2 and runs the same limit check as
     * the quality observer.
     */
    private final androidx.lifecycle.Observer<PolicyConstants.AudioPolicy> closeLiveData;


    /**
     * Video-quality observer. It reports errors, saves a settled quality, publishes
     * videoQualityState and applies the saved quality.
     */
    @SuppressLint("SwitchIntDef")
    private final androidx.lifecycle.Observer<ResourceUtils.Resource> networkLiveData;


    /**
     * Recorder status observer (RecordingStatusObserver), attached to a recorder's LiveData
     * whenever one is found or created.
     */
    private final androidx.lifecycle.Observer<Resource<RecorderResult>> recorderLive;


    /**
     * Error observer: it shows a toast, then clears the session's error state.
     */
    private androidx.lifecycle.Observer<Exception> errorLive;


    /**
     * Cursor-state observer that feeds loadModeState.
     */
    private androidx.lifecycle.Observer<LoadMode.LoadSnapshot> sessionStateLive;


    /**
     * Session-switch observer that feeds usbState.
     */
    private androidx.lifecycle.Observer<SessionStates.SessionStateHolder> resultLiveData;






    /**
     * Handler that runs handlerCallback. Every widget and callback sends its numbered messages
     * here, and the worker-thread service callbacks post their UI and LiveData work to it.
     */
    final SessionEventHandler eventHandler;


    /**
     * Feature-set observer. It recomputes feature availability and the session's maximum frame
     * rate whenever the account's features change.
     */
    private final androidx.lifecycle.Observer<FeatureManager> featureLiveData;

    /** The answer to the upgrade offer's Start trial. */
    private final androidx.lifecycle.Observer<com.galsario.remote.Resource<com.galsario.remote.trial.TrialInfo>> trialLiveData = this::showTrial;


    /**
     * Session controller state listener (TransferReasonCallback), added by bindSession and removed
     * by unbindSession.
     */
    private final AudioControl.StateListener builderCallback;


    /**
     * Proxy to the client service. onAttach binds it and onDetach unbinds it; its onBound,
     * onUnbound and onUnbinding hooks set up and tear down the session wiring.
     */
    private final ClientServiceProxy sessionService;
    private SessionEventListener serviceSessionListener;




    /**
     * Video player status observer. It starts a stopped player, and once the player has started it
     * attaches the output and removes itself.
     */
    final Observer<com.galsario.remote.video.output.Resource> outputLiveData;




    /**
     * View-only state observer.
     */
    private final androidx.lifecycle.Observer<Integer> counterLiveData;


    /**
     * Gesture-mode observer that maps gestureState's mode to the touch mode and the toolbar's
     * touch row.
     */
    private final androidx.lifecycle.Observer<Integer> indexLiveData;


    /**
     * Forwards each benchmark's ping to detector as a sample.
     */
    private final BenchmarkDetector.BenchmarkListenerAdapter detectorCallback;



    final Context context;



    /**
     * Toast-style hint helper created in initView.
     */
    private Toaster dialogHelper;





    /**
     * Touch layer over the picture; its touches go to dispatchTouchEvent. The toolbar, login
     * prompt and voice bar attach to it.
     */
    private TouchLayout playerController;





    /**
     * Permission model, present only between onStart and onStop; the permission requests below
     * dereference it.
     */
    private PermissionViewModel permissionManager;



    /**
     * Current touch mode; changed only through setTouchMode, which reports whether it changed.
     */
    @NonNull
    private SessionEventHandler.TouchMode touchMode = SessionEventHandler.TouchMode.UNDEFINED_MODE;



    /**
     * Request codes for the permission model; permissionLiveData routes results by these values.
     */
    private static final int REQUEST_STORAGE_PERMISSION = 101;



    private static final int REQUEST_AUDIO_PERMISSION = 102;




    private static final int REQUEST_VOICE_PERMISSION = 103;



    private static final int REQUEST_MIC_PERMISSION = 104;
    /**
     * Public codes that share the values 101, 103 and 104 with the private codes above, so a
     * result with one of these values is handled by the storage, voice or mic case.
     */
    public static final int REQUEST_CAMERA = 101;
    public static final int REQUEST_AUDIO = 103;
    public static final int REQUEST_OVERLAY = 104;
    private static final boolean VERBOSE_LOG = false;
    private static final int SESSION_TIMEOUT_MS = 6 * 60 * 1000;
    private static final int POLL_INTERVAL_MS = 2000;
    private static final int SHORT_DELAY_MS = 500;
    private static final int RETRY_DELAY_MS = 3000;
    // Other pieces' names of fields above (kept; their users point at the names above).
    private boolean stateFlag;
    private XpadPreferences xpadPreferences;
    private WidgetViewManager widgetViewManager;
    private TouchLayout touchLayout;
    private SharedPreferences sharedPreferences = null;
    private ScrollbarPanel scrollbarPanel;
    private PermissionViewModel permissionViewModel;
    private CursorModeController cursorModeController;
    private boolean initialized = false;
    private boolean hasStopped;
    private ToolbarPanel toolbarPanel;
    private SparseCounter sparseCounter;
    private session.control.SessionControl sessionControl;
    private int displayMode = android.content.res.Configuration.ORIENTATION_PORTRAIT;
    private boolean hasPendingAuthLoad;
    private boolean dialogShown = false;
    private PanIconImageView panIconView;
    private Observer<LoadMode.LoadSnapshot> loadSnapshotObserver;
    private ChatInputView gestureWidget;
    boolean killed;
    boolean recStopHide;
    private KeyboardHost keyboardHost;
    RemoteInputView remoteInputView;
    private Map<Integer, SessionArgs> argsMap;




    SessionView sessionView;









    /**
     * Scrollbar widget created in initView. Message 613 toggles it, and messages 611 and 612 read
     * and set its position.
     */
    private ScrollbarPanel scrollBar;


    /**
     * Manager of the movable widgets used by the layout editor (messages 611 and 612).
     */
    private WidgetViewManager widgetView;




    /**
     * Zoom model observer that refreshes displayInfo and the input mapping on every pan or zoom.
     */
    private final DisplayInfoObserver observer;


    /**
     * Session options. Their selection BitSet is read through BitSetHelper.getOrDefault, where an
     * absent bit takes the given default; for example, bit 2 defaults to set.
     */
    SessionState sessionBuilder;


    /**
     * Session flags observed by the toolbar and the action bar between onAttach and onDetach.
     * Session callbacks update it through the handler.
     */
    final com.galsario.remote.bean.SessionFlags deviceInfo = new com.galsario.remote.bean.SessionFlags();


    /**
     * Connection state (paused, zoom level, audio connected). It is observed by the toolbar and
     * saved with the instance state.
     */
    private final ViewState connectionStatus = new ViewState();


    ToolbarPanel actionBar;



    /**
     * Saved and restored with the instance state. isActive reports false once either of these is
     * set, and onDestroy skips its cleanup while finishing is set.
     */
    private boolean finishing;


    private boolean sessionQuit;




    /**
     * Chooses the recording file index in startRecording: 1 while set, otherwise the window's
     * display.
     */
    private boolean isPaused;



    /**
     * Pending privileged actions keyed by SessionArgs.sessionId (1 elevate privilege, 2 switch
     * user, 3 reboot). registerBean stores them; handleSessionAction reads them back when the
     * service reports a failure.
     */
    private Map<Integer, SessionArgs> actionOptions;










    /**
     * Callback handed to the command model by bindSession.
     */
    private final SessionViewCallback accountPresenter;


    /**
     * When set, onPause leaves the session running instead of pausing it.
     */
    private boolean isMain;


    /**
     * This window's display from the bundle. It goes into displayInfo, the log tag and the TMM
     * auth ack.
     */
    Integer displayId;


    /**
     * Geometry of the picture on screen (zoom ratio, surface, pan offsets, window rect), kept
     * current by DisplayInfoObserver and onFrameChanged. Each zoom change adds it to the session's
     * pending options, where InputCallback looks input targets up.
     */
    final ViewInfo displayInfo = new ViewInfo();


    private SharedPreferences preferences = null;


    private final RedirectMic.StatusListener audioCallback;



    /**
     * Key listener installed on playerView in initView and again in onPause; keyEventListener
     * handles its Ctrl+Alt monitor shortcuts.
     */
    private RemoteKeyListener keyListener;
    private RemoteKeyListener.ActionHandler keyEventListener;


    /**
     * Listener for generic motion (hover, wheel, stylus buttons); initView sets its delegate and
     * its hover handler.
     */
    private final MotionListeners.DelegatingGenericMotionListener genericMotionListener = new HoverMotionListener();



    /**
     * Login prompt overlay; message 114 with arg1 1 shows it and any other arg1 removes it.
     */
    private final LoginOverlay channelHandler = new LoginOverlay(channel);



    /**
     * Set by message 118 (arg1 > 0) and saved with the instance state; it changes how
     * DisplayInfoObserver computes the zoom ratio.
     */
    private boolean isSmoothVideo = false;






    /**
     * Set to TRUE when the session's log id arrives while a load is pending.
     */
    private final ToolbarRequests.ObservableValue<Boolean> keyboardEnabledData;


    /**
     * Receives drawing and eraser availability from onSelectionChanged.
     */
    private final ToolbarRequests.ObservableValue<ToolbarRequests.TrialResource> eraserState;






    /**
     * VideoSourceListener; it is added to the stream manager when the session resumes and removed
     * on pause.
     */
    private final VideoClient.VideoClientCallback recorderCallback;




    /**
     * USB service, fetched in initView only when the USB item is visible. observeUsbDevices and
     * the stop handler check it for null.
     */
    private UsbService usbManager;


    /**
     * Checked when a pending stream's recorder becomes available; if set, recording starts at that
     * point.
     */
    private boolean recordingPending;




    private final int minWidth;


    private final int longDelayMs;



    /**
     * Target sent in the TMM auth ack by the main window in onResume; set through
     * setTouchModeIndex.
     */
    @Deprecated
    private int fallbackVideoId;


    /**
     * Held weakly, so this presenter does not keep the window manager reachable. Set in onStart
     * and cleared in onStop; the keyboard listener reads it.
     */
    private WeakReference<WindowManager> windowManagerRef;


    /**
     * Overlay for the remote secure-desktop (UAC) messages shown by message 119.
     */
    private final MessageOverlay layoutHelper = new MessageOverlay();


    long startTime = -1L;


    /**
     * Network reminder state. ST_INIT waits for a slow round trip, ST_TOAST waits for recovery,
     * and ST_DISABLE keeps the reminder off for this session.
     */
    private ReminderMode reminderMode = ReminderMode.ST_INIT;


    // The network tip's dialog buttons (the tip shown on a Wi-Fi connect and on a click on the tip).
    private final DialogInterface.OnClickListener networkTipListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Only the negative button acts. It turns the reminder off, stops the detector and
            // records the choice per session in SessionData, which bindSession reads so the
            // reminder stays off after a rebind.
            if (which == DialogInterface.BUTTON_NEGATIVE) {
                SessionPresenterImpl.this.reminderMode = ReminderMode.ST_DISABLE;
                SessionPresenterImpl.this.detector.stop();
                SessionData.INSTANCE.putBool(SessionPresenterImpl.this.sessionId, true);
            }
        }
    };
    private final ActivitySizeChangeObserver resolutionHelper = new ActivitySizeChangeObserver();
    /**
     * Keyboard size changes. The chat bar, toolbar and trackpad margins move with the keyboard,
     * and for views 1 and 2 the picture is panned so the remote pointer stays above the keyboard.
     */
    private final KeyboardHost.PressListener keyboardListener = new KeyboardHost.PressListener() {
        @Override
        public void onPress(int viewId, int height) {

        }

        @Override
        public void onRelease(int viewId, int width, int height) {

            logger.trace("onKeyboard viewId:{}, width:{}, height:{}", viewId, width, height);
            chatInput.setOffset(viewId, height);
            sessionObserver.setOffset(viewId, height);
            trackpad.setBottomMargin(viewId, height);

            // Only views 1 and 2 with a positive height trigger the pan; any other release only
            // moves the widgets.
            if (1 == viewId || 2 == viewId) {
                if (height > 0) {
                    float pxWidth = 0;
                    float pxHeight = 0;
                    DisplayMetrics metrics = new DisplayMetrics();
                    // windowManagerRef is set in onStart; the default display's metrics give the
                    // screen size in pixels.
                    windowManagerRef.get().getDefaultDisplay().getMetrics(metrics);
                    // When the layout is drawn under a hidden navigation bar, the real metrics of
                    // the full display replace the usable-area metrics.
                    if ((playerView.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION) != 0) {
                        windowManagerRef.get().getDefaultDisplay().getRealMetrics(metrics);
                    }
                    // Pan the remote view so that the pointer stays visible beside the keyboard
                    ZoomModel model = pointerHandler.getModel();
                    PointF position = PointerPosition.getInstance().getPosition();
                    // The pointer's remote position mapped to surface pixels. With no known
                    // position the target is (-1, -1), but the checks below also require a
                    // position, so nothing pans.
                    android.graphics.PointF target = position != null ? ZoomPoints.toPointF(model.mapToSurface(position.x, position.y)) : new PointF(-1, -1);
                    pxWidth = target.x - (width / 2) + 0;
                    pxHeight = target.y - ((metrics.heightPixels - height) / 2) + 0;
                    float dx = 0;
                    float dy = 0;
                    // Worked example: screen 1080 x 2340, keyboard height 900, pointer at surface
                    // y 2000, maxPanY 200. The visible bottom is 2340 - 900 = 1440 and 2000 lies
                    // beyond it, so dy = min(2000 - 1440 / 2, 900 - 200) = min(1280, 700) = 700
                    // and the view pans by (0, -700). Horizontal panning happens only when the
                    // pointer is off the screen's width.
                    float firstMaxDx = Math.min(pxWidth, metrics.widthPixels - width - model.getPaddingRight());
                    float secondMaxDx = Math.min(pxHeight, height - model.getMaxPanY());

                    if (position != null && (target.x < 0 || target.x > metrics.widthPixels)) {
                        dx = firstMaxDx;
                    }
                    if (position != null && (target.y < 0 || target.y > metrics.heightPixels - height)) {
                        dy = secondMaxDx;
                    }
                    if (dx != 0 || dy != 0) {
                        pointerHandler.pan(-dx, -dy);
                    }
                }
            }
        }
    };

    /**
     * Chat bar height changes shift the toolbar by the same offset.
     */
    private ChatInputView.HeightListener heightCallback = new ChatInputView.HeightListener() {
        @Override
        public void onHeightChanged(int type, int height) {
            sessionObserver.setOffset(type, height);
        }
    };

    // The chat bar's text goes to the session as a chat message.
    private final ChatInputView.SendListener sendListener = new ChatInputView.SendListener() {
        @Override
        public void onSend(String text) {
            sessionService.doSendSessionChatMessage(sessionId, text);
        }
    };

    /**
     * Activity size changes. The first two arguments are used as the new width and height of the
     * player area for the trackpad and the pan icon.
     */
    private final ActivitySizeChangeObserver.ActivitySizeListener activitySizeListener = new ActivitySizeChangeObserver.ActivitySizeListenerAdapter() {
        @Override
        public void onSizeChanged(int before, int after, int target) {
            if (trackpad != null) {
                trackpad.setSize(before, after);
            }
            if (inputPanel != null) {
                inputPanel.setSurfaceSize(before, after);
                placePanIcon(before, after);
            }
        }

        @Override
        public void onFrameChanged(@NonNull Rect windowRect) {
            // The window rect is recorded even when chatInput is still null, so displayInfo
            // always holds the latest frame.
            displayInfo.setWindowRect(windowRect);
            if (chatInput != null) {
                chatInput.setKeyboardBounds(windowRect);
            }
        }
    };


    /**
     * Stream callback given to each VideoStreamMap created in setPresenterBundle.
     */
    private final VideoStreamMap.StreamCallback videoListener = new VideoClientCallback(this);


    /**
     * The switch over all numbered event messages, built in the constructor.
     */
    private final Handler.Callback handlerCallback;




    /**
     * Whiteboard input state; it toggles the session's mouse and keyboard command modes as session
     * options.
     */
    private final WhiteboardController2.InputStateListener whiteboardCallback;







    /**
     * Annotation (desktop load) observer.
     */
    private final Observer<ResourceContract.Resource> annotationObserver;



    /**
     * Created once in bindSession and reused on later binds.
     */
    @Nullable
    private GestureState gestureState;





    /**
     * Blank-screen toolbar state.
     */
    private ToolbarRequests.ObservableValue<ToolbarRequests.FlagResource> lockState;


    /**
     * Tip icon; the first touch that reaches dispatchTouchEvent while it is shown hides it.
     */
    TipIconView overlayView;


    private CursorModeController remoteController;


    /**
     * Set in onBound once a session exists. isLoadPending exposes it, and onSessionLogId acts only
     * while it is set.
     */
    private boolean hasPendingLoad;


    /**
     * Network tip built in initView; clicking it re-arms the reminder and shows the option dialog.
     */
    private NetworkTipView networkTipView;


    /**
     * Game-pad preferences; the first-run flag decides whether message 109 shows the guide instead
     * of the bar.
     */
    private XpadPreferences xpadController;


    SessionArgs model;



    private final com.galsario.remote.session.SessionView.ToolbarStateSource sessionCallback;


    /**
     * Recording options (storage path, relative path, auto start), created in initView.
     */
    SessionRecOption.OptionProvider recOptionProvider;




    /**
     * Connection settings; message 106 checks whether a codec is configured.
     */
    SessionConfig sessionConfig;




    /**
     * Checked in onBound before the network dialog is shown.
     */
    private boolean networkTipShown;


    /**
     * Gates the mobile-network toast in onBound and the vid reset in message 106.
     */
    boolean hasAudioPermission;


    private ArrowKeyView sessionModeChecker;






    /**
     * Chat bar; message 213 shows it and sendListener sends its text to the session.
     */
    private ChatInputView chatInput;








    /**
     * Builds the key returned by getLogTag() from the session id and display id.
     */
    final CacheKeyBuilder handlerThread = new CacheKeyBuilder("SessionPresenter-");




    private final ToolbarRequests.ObservableValue<ToolbarRequests.ToggleResource> viewState;


    private final ToolbarRequests.ObservableValue<ToolbarRequests.FpsResource> fpsState;


    private final ToolbarRequests.ObservableValue<ToolbarRequests.AudioResource> audioState;


    /**
     * Set by startRecording when no recorder could be found and cleared when one starts; onBound
     * retries recording while it is set.
     */
    private boolean pendingRecording;





    /**
     * Keyboard mode reported to tracking. It defaults to 1, initView reads it from the keyboard
     * settings, and it stays 2 only when the server supports the second input mode.
     */
    private int keyboardMode = 1;




    /**
     * Window role from the bundle. mainWindow and multiWindow decide stream binding, the TMM auth
     * ack target and whether onResume resumes the session.
     */
    private boolean mainWindow;


    private boolean multiWindow;


    /**
     * TMM flag; a change forces a rebind in setPresenterBundle.
     */
    boolean tmmEnabled;


    /**
     * Orientation lock helper created in onStart; setTouchEnabled does nothing before it exists.
     */
    private OrientationHelper orientationHelper;


    /**
     * Toolbar preferences (ToolbarPreferences), created in initView.
     */
    private ToolbarState2 toolbarSettings;




    /**
     * Saved and restored with the instance state.
     */
    private boolean windowHasFocus = false;


    private boolean resumeAudioWhenHasFocus = false;




    /**
     * Chat transfer state observed by the toolbar between onAttach and onDetach.
     */
    private final TransferChatState transferChatState;


    /**
     * Pointer overlay widget, toggled by message 610.
     */
    private overlay.PointerOverlay pointerOverlay;




    /**
     * Toolbar model built in initView from the server's capabilities, the policy and the
     * preferences.
     */
    private com.galsario.remote.session.toolbar.ToolbarStates toolbarModel;
    // The session toolbar's state (ToolbarView's ToolbarStates): created here, read back by getToolbarState().
    private final ToolbarStates.ToolbarStatesImpl toolbarStates = new ToolbarStates.ToolbarStatesImpl();








    /**
     * Whether the plan itself grants the print item, before initView's commercial-team fallback.
     */
    private boolean printPlanEnabled;




    /**
     * Counter over the zoom controller, handed to the trackpad.
     */
    private SparseCounter zoomHelper;




    private com.galsario.remote.keyboard.mvp.presenter.impl.KeyboardPreferences keyboardSettings;






    /**
     * Keyboard presenter built in initView. It also listens to activity size changes between
     * onStart and onStop.
     */
    private com.galsario.remote.keyboard.mvp.presenter.impl.KeyboardPresenter keyboardPresenter;


    private SharedPreferences sessionPreferences = null;










    /**
     * The keyboard's visibility reaches deviceInfo only once the toolbar exists.
     */
    private final control.VisibilityListener keyboardVisibilityListener = new control.VisibilityListener() {
        @Override
        public void onVisibilityChanged(boolean visible) {
            if (SessionPresenterImpl.this.sessionObserver != null) {
                SessionPresenterImpl.this.deviceInfo.setKeyboardEnabled(visible);
            }
        }
    };









    /**
     * Input target lookup for InputEventSender. A change of target is acknowledged on the channel,
     * and a point is resolved to a target through the session's pending options and displayInfo.
     */
    private class InputCallback implements SessionInputListener.TargetListener {
        @Override
        public void onTargetChanged(int targetId) {
            channel.sendAuthAck(targetId);
        }

        @Nullable
        @Override
        public ViewInfo getTargetAt(int x, int y) {
            // Without a session there is no target, so null is returned.
            SessionDesktop session = (SessionDesktop) getController();
            if (session != null) {
                return session.getPendingOptions().findTargetInfo(displayInfo, x, y);
            }
            return null;
        }
    }



    /**
     * Gives the game-pad bar the touch listener of the active surface: the trackpad when it is
     * shown, otherwise the gesture pad. Nothing happens before the bar exists.
     */
    private void updateTouchListener() {
        if (xpadBar == null) {
            return;
        }
        View.OnTouchListener touchListener = trackpad.isShown() ? trackpad.getTouchListener() : playerView.getGesturePad().getTouchListener();
        xpadBar.setTouchListener(touchListener);
    }



    final ToolbarStates.ObjectState getToolbarState() {
        return toolbarStates.getObjectState();
    }



    /**
     * Stops recording of the current stream. The recorder is stopped, the channel's mouse flag
     * that startRecording set is turned off, and the recorder is removed as a sink. A failing
     * stream lookup ends the call silently.
     */
    final void stopRecording() {
        logger.trace("");
        SessionDesktop desktop = (SessionDesktop) getController();
        try {
            int vid = multiVideoPlayer.getVid();
            RecorderViewModelApi videoRecorder = desktop != null ? desktop.getVideoRecorder(vid) : null;
            if (videoRecorder != null) {
                videoRecorder.stop();
                channel.setMouseEnabled(false);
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
        // Worked example: monitors [all displays, A=10, B=11, C=12] with displayId 11 leave the
        // real list [A, B, C]. Position 1 gives 10. isOrientedNext true finds B at index 1 and
        // returns C (12); false returns A, and stepping back from A wraps to C. When both
        // arguments are given, the direction result replaces the position result. Fewer than two
        // entries, or a choice equal to the current display, yields null.
        Long selectedDeviceId = null;
        if (results != null && results.size() > 1) {
            List<SessionMessage.DisplayMonitorBean> realMonitors = new ArrayList<>();
            for (SessionMessage.DisplayMonitorBean monitor : results) {
                if (monitor.isAllDisplays() || monitor.isVirtualDisplay()) {
                    continue;
                }
                realMonitors.add(monitor);
            }
            try {
                // position is 1-based. Position 0 makes get(-1) throw, which the catch turns into
                // no selection.
                if (position != null && realMonitors.size() >= position) {
                    SessionMessage.DisplayMonitorBean resultBean = realMonitors.get(position - 1);
                    if (resultBean != null && resultBean.displayId.intValue() != displayId)
                        selectedDeviceId = resultBean.displayId;
                }
                if (isOrientedNext != null) {
                    int dId = 0;
                    // A displayId missing from the list leaves dId at 0, so next goes to index 1
                    // and previous wraps to the last monitor.
                    for (int i = 0; i < realMonitors.size(); i++) {
                        SessionMessage.DisplayMonitorBean resultBean = realMonitors.get(i);
                        if (resultBean != null && resultBean.displayId.intValue() == displayId) {
                            dId = i;
                            break;
                        }
                    }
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
        return selectedDeviceId;
    }



    /**
     * Tracking value for feature 12 from the view-only state; the clipboard mode argument is
     * passed as null.
     */
    private int computeTrackingKey(SessionDesktop desktop, boolean enabled) {
        // This version's session model holds no clipboard policy: its mode is missing.
        return ClipboardSyncTracking.resolveClipboardMode(null,
                desktop.getSessionRequests().viewOnlyState.getValue(), enabled);
    }



    /**
     * Creates the zoom controller on first use: tablets get a FillZoomLayout, other devices a
     * FitZoomLayout.
     */
    private synchronized ZoomController getPointerHandler() {
        if (pointerHandler == null) {
            pointerHandler = new ZoomController(ViewUtil.isTablet(context) ? new FillZoomLayout() : new FitZoomLayout());
        }
        return pointerHandler;
    }



    /**
     * Attaches the player of videoKey to the container and makes it a sink of the session. The
     * benchmark overlay, if any, is bound to the stream with the detector's interval, and both it
     * and detectorCallback become detector listeners before the output is attached. A missing
     * session or player does nothing.
     */
    @androidx.annotation.WorkerThread
    private void attachVideoOutput(long sessionKey, int videoKey, final VideoViewContainer videoContainer) {
        final Runnable attachRunnable = () -> {
            SessionDesktop desktop = (SessionDesktop) getController();
            if (desktop != null) {
                VideoPlayer videoOutput = desktop.getVideoPlayer(videoKey);
                if (videoOutput != null) {
                    DefaultBenchmarkDetector dbd = desktop.detector;
                    BenchmarkOverlay sessionManager = SessionPresenterImpl.this.sessionManager;
                    if (sessionManager != null) {
                        sessionManager.bindSession(desktop, videoKey, dbd.getInterval());
                        dbd.addListener(SessionPresenterImpl.this.sessionManager);
                    }

                    dbd.addListener(detectorCallback);
                    logger.debug("[{}] VideoOutputPlayer attach for vid:{}", getLogTag(), videoKey);

                    videoOutput.attach(videoContainer);
                    desktop.addVideoSink(videoKey, videoOutput);
                }
            }
        };

        // The main thread is recognized by the thread of the main looper; on any other thread the
        // work is posted to eventHandler.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            attachRunnable.run();
        } else {
            eventHandler.post(attachRunnable);
        }
    }



    /**
     * Reverse of attachVideoOutput: detaches the output, removes it as a sink, then removes the
     * detector listeners. It can be called from any thread; off the main thread the work is posted
     * to eventHandler.
     */
    @androidx.annotation.AnyThread
    final void detachVideoOutput(long sessionKey, int videoKey, final VideoViewContainer videoContainer) {
        logger.trace("session id:{}, vid:{}, this:{}", sessionKey, videoKey, this);
        final Runnable attachRunnable = () -> {
            SessionDesktop desktop = (SessionDesktop) getController();
            if (desktop != null) {
                VideoPlayer videoOutput = desktop.getVideoPlayer(videoKey);
                if (videoOutput != null) {
                    logger.debug("[{}] VideoOutputPlayer detach for vid:{}", getLogTag(), videoKey);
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

        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            attachRunnable.run();
        } else {
            eventHandler.post(attachRunnable);
        }
    }



    /**
     * Tears down what bindSession set up. It stops the detector, detaches the models and notifier
     * observers at once, removes the LiveData observers on the UI thread (LiveData requires
     * observer removal on the main thread), and detaches input and channel. It returns true in
     * every case, so handleStop always goes on to reconnect.
     */
    @androidx.annotation.WorkerThread
    private boolean unbindSession(long sessionKey, @Nullable final Session session) {
        logger.trace("sid:{} session:{}", sessionKey, session);
        detector.stop();
        if (session != null) {
            sessionModel.onSessionStopped(((SessionDesktop) session).cmdReceiver);
            DataMessageReceiver dataMessageReceiver = ((SessionDesktop) session).dataReceiver;
            deviceModel.detachHandler(dataMessageReceiver);
            deviceModel.detachHandler(dataMessageReceiver);
            deviceModel.detachListener(dataMessageReceiver);

            ((SessionDesktop) session).sessionEventNotifier.deleteObserver(sessionObserver);
            ((SessionDesktop) session).sessionEventNotifier.deleteObserver(multiVideoPlayer);
            ((SessionDesktop) session).sessionInfoHolder.deleteObserver(sessionObserver);
            ((SessionDesktop) session).benchmarkNotifier.deleteObserver(sessionObserver);
            ((SessionDesktop) session).sessionController.removeStateListener(builderCallback);

            // The voice bar stops observing the call and is hidden through the handler.
            if (((SessionDesktop) session).sessionController.getVoiceInfo() != null) {
                ((SessionDesktop) session).sessionController.getVoiceInfo().deleteObserver(cursorState);
                eventHandler.post(cursorState::hide);
            }

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (session == null) {
                        return;
                    }
                    try {
                        // A failing vid lookup skips only the recorder and player observers; the
                        // request observers below are still removed.
                        int vid = multiVideoPlayer.getVid();
                        RecorderViewModelApi videoRecorder = ((SessionDesktop) session).getVideoRecorder(vid);
                        if (videoRecorder != null) {
                            videoRecorder.get().removeObserver(recorderLive);
                        }

                        VideoPlayer videoOutput = ((SessionDesktop) session).getVideoPlayer(vid);
                        if (videoOutput != null) {
                            videoOutput.get().removeObserver(outputLiveData);
                        }
                    } catch (RuntimeException e) {
                    }

                    ((SessionDesktop) session).getSessionRequests().viewOnlyState.removeObserver(counterLiveData);
                    ((SessionDesktop) session).getSessionRequests().desktopLoadState.removeObserver(annotationObserver);
                    ((SessionDesktop) session).getSessionRequests().blankScreenState.removeObserver(overlayLiveData);
                    ((SessionDesktop) session).getSessionRequests().lockKbdState.removeObserver(fileLiveData);
                    ((SessionDesktop) session).getSessionRequests().fpsState.removeObserver(recordLiveData);
                    ((SessionDesktop) session).getSessionRequests().audioQualityState.removeObserver(connectLiveData);
                    ((SessionDesktop) session).getSessionRequests().muteState.removeObserver(closeLiveData);
                    // gestureState is nullable and may be absent, so its mode holder is handled
                    // only when present.
                    if (gestureState != null) {
                        gestureState.getModeLiveData().removeObserver(indexLiveData);
                    }
                    ((SessionDesktop) session).getSessionRequests().videoQualityState.removeObserver(networkLiveData);

                    ((SessionDesktop) session).getSessionRequests().errorState.removeObserver(errorLive);
                    ((SessionDesktop) session).getSessionRequests().cursorState.removeObserver(sessionStateLive);
                    ((SessionDesktop) session).getSessionRequests().sessionSwitchState.removeObserver(resultLiveData);

                    // The feature-set observer is removed too; bindSession adds it again.
                    FeatureViewModel.getInstance().get().removeObserver(featureLiveData);
                }
            });
        }

        // Input and channel are detached even when session is null.
        inputHandler.unbind(sessionId, sessionService);
        channel.detachService(sessionId, sessionService);

        return true;
    }



    /**
     * Restarts the stream's player with a freshly built policy when that policy differs from the
     * one in use; equal policies leave the player running. onVideoStreamReattach calls it between
     * detach and attach.
     */
    @androidx.annotation.WorkerThread
    private void refreshVideoPolicy(long sessionKey, int videoKey) {
        logger.trace("did:{}, vid:{}", deviceId, videoKey);
        SessionDesktop desktop = (SessionDesktop) getController();
        if (desktop == null) {
            return;
        }
        VideoPlayer videoOutput = desktop.getVideoPlayer(videoKey);
        if (videoOutput != null) {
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
        // measure(0, 0) passes unspecified specs, so the icon reports its natural size. Worked
        // example: player 1000 x 600, icon 100 x 80, stored ratios 0.95 and 0.5. Left 950 exceeds
        // 1000 - 100, so it becomes 900; top 300 stays below 600 - 80. Both ratios default to 0.5.
        inputPanel.measure(0, 0);
        final int measuredHeight = inputPanel.getMeasuredHeight();
        final int measuredWidth = inputPanel.getMeasuredWidth();

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        float leftPercent = preferenceStore.getSharedPreferences().getFloat("LEFT_MARGIN_TO_WIDTH_RATIO", 0.5F);
        float topPercent = preferenceStore.getSharedPreferences().getFloat("TOP_MARGIN_TO_HEIGHT_RATIO", 0.5F);

        params.topMargin = (int) (playerViewHeight * topPercent);
        params.leftMargin = (int) (playerViewWidth * leftPercent);

        int leftSideMargin = playerViewWidth - measuredWidth;
        if (params.leftMargin > leftSideMargin) {
            params.leftMargin = leftSideMargin;
        }

        int topSideMargin = playerViewHeight - measuredHeight;
        if (params.topMargin > topSideMargin) {
            params.topMargin = topSideMargin;
        }

        // The unclamped ratios are stored back on the icon, so clamping on a small view leaves
        // them unchanged.
        inputPanel.setLeftMarginToWidthRatio(leftPercent);
        inputPanel.setTopMarginToHeightRatio(topPercent);
        inputPanel.setTag("PAN_ICON_IMAGEVIEW_TAG");

        // The tag lookup decides between update and add, so the icon is added to playerView at
        // most once: below the toolbar's layer, so the toolbar's panels are drawn over it.
        if (playerView.findViewWithTag("PAN_ICON_IMAGEVIEW_TAG") != null) {
            playerView.updateViewLayout(inputPanel, params);
        } else {
            playerView.addView(inputPanel, playerView.indexOfChild(playerController), params);
        }
    }



    /**
     * Applies the stored auto-redirect USB devices for this server to the session; it needs both
     * the USB service and the app's redirect store. The list observer removes itself on its first
     * value, so it runs once. A non-empty list starts the USB service, and when the service
     * reports READY, the session is configured with a filter built from its option bits and the
     * list is set as auto redirects.
     */
    private void observeUsbDevices(Session session) {
        logger.trace("");
        @Nullable AutoRedirectStore usbManager = AppComponent.AppComponentLocator.find(context.getApplicationContext()).getUsbManager();
        if (this.usbManager == null || usbManager == null) {
            return;
        }

        BitSet features = null;
        if (session != null) {
            features = session.sessionOptions.selection;
        }
        UsbFilterConfig config = new BitSetFilterProvider(features, featureFlags).get();

        LiveData<List<AutoRedirectDevice>> devices = usbManager.getDevices(server.getHost());
        if (devices == null) {
            return;
        }
        devices.observeForever(new androidx.lifecycle.Observer<List<AutoRedirectDevice>>() {
            @Override
            public void onChanged(List<AutoRedirectDevice> list) {
                devices.removeObserver(this);
                logger.trace("UsbPersister Observer onChange, list:{}", list);
                if (list == null || list.isEmpty()) {
                    return;
                }

                SessionPresenterImpl.this.usbManager.init(context, null);
                SessionPresenterImpl.this.usbManager.observeDialog()
                        .observe((LifecycleOwner) activity, new androidx.lifecycle.Observer<UsbService.AvailabilityState>() {
                            @Override
                            public void onChanged(UsbService.AvailabilityState availabilityState) {
                                logger.trace("ObsUsbManagerState, state:{}", availabilityState);
                                if (availabilityState == null) {
                                    return;
                                }

                                if (UsbService.AvailabilityState.READY == availabilityState) {
                                    // The session is looked up again when READY arrives and is
                                    // skipped if it is gone.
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



    /**
     * Requests an annotation mode on the session. Mode 1 also sets display index 3 and mode 2
     * display index 4; any other mode leaves the index alone.
     */
    @androidx.annotation.UiThread
    private void switchAnnotation(int mode) {
        logger.debug("[{}]request switch annotation to:{}", getLogTag(), mode);
        SessionDesktop desktop = (SessionDesktop) getController();
        if (desktop == null) {
            logger.warn("[{}] illegal state session is null, skip handle annotation", getLogTag());
            return;
        }
        desktop.getSessionRequests().requestDesktopLoad(mode);
        if (1 == mode) {
            desktop.getSessionRequests().setDisplayIndex(3);
        } else if (2 == mode) {
            desktop.getSessionRequests().setDisplayIndex(4);
        }
    }



    /**
     * Checks, in order: no voice call between calling and in-call, a single-stream server, toolbar
     * state 9 other than 8, plan permission (support 41 for primary sessions, team 40 otherwise)
     * and option bit 6. Each failure shows its own reason. If all pass, a voice-capable server
     * with feature option 3 asks for the record-audio permission, whose grant is handled under
     * REQUEST_AUDIO_PERMISSION in onPermissionResult; any other server is told recording is
     * disabled.
     */
    @UiThread
    private void startRecording(@NonNull Session session) {
        final SessionDesktop sessionDesktop = (SessionDesktop) session;

        if (sessionDesktop.sessionController.getVoiceInfo() != null
                && sessionDesktop.sessionController.getVoiceInfo().getCallState() >= app.voice.VoiceCallState.CALL_STATE_CALLING
                && sessionDesktop.sessionController.getVoiceInfo().getCallState() <= app.voice.VoiceCallState.CALL_STATE_IN_CALL) {
            sessionView.setPosition(0, R.string.failed_record_on_dvc);
        } else if (serverInfo.multiVideoStream) {
            sessionView.setPosition(0, R.string.failed_record_on_mm);
        } else if ((((Integer) toolbarStates.getObjectState().get(9)).intValue()) == 8) {
            sessionView.setPosition(0, R.string.failed_record_on_recording);
        } else {
            FeatureManager featureManager = FeatureViewModel.getInstance().getFeatureSet();
            boolean canRecord = sessionBuilder.isPrimary() ? featureManager.hasSupportPermission(41) : featureManager.checkTeamPermission("business_team", 40, false);
            if (!canRecord) {
                sessionView.setPosition(0, R.string.failed_record_on_disabled_by_admin);
            } else if (!(BitSetHelper.getOrDefault(sessionBuilder.selection, 6, false))) {
                sessionView.setPosition(0, R.string.failed_record_on_fullscreen);
            } else if (server.isVoiceSupported() && sessionDesktop.featOption.isSet(3)) {
                session.trackingCollector.incrementCount(5);
                final String[] perms = new String[1];
                perms[0] = "android.permission.RECORD_AUDIO";
                permissionManager.requestPermission(activity, REQUEST_AUDIO_PERMISSION, new RuntimePermissionRequester(perms, REQUEST_AUDIO_PERMISSION), false)
                        .observe((LifecycleOwner) activity, permissionLiveData);

            } else {
                sessionView.setPosition(0, R.string.failed_record_on_disabled);
            }
        }

    }



    /**
     * Enabling asks for the record-audio permission; the grant opens audio device 1 and sends
     * audio command 1. Disabling sends command 0 and closes device 1.
     */
    @UiThread
    private void setAudioRecording(boolean enable) {
        logger.trace("enable:{}", enable);

        SessionDesktop sessionDesktop = (SessionDesktop) getController();
        if (sessionDesktop == null) {
            return;
        }
        if (enable) {
            String[] perms = {"android.permission.RECORD_AUDIO"};
            permissionManager.requestPermission(activity, REQUEST_VOICE_PERMISSION, new RuntimePermissionRequester(perms, REQUEST_VOICE_PERMISSION), false)
                    .observe((LifecycleOwner) activity, permissionLiveData);
        } else {
            sendAudioCommand(0);
            // Stop
            AudioSink rs = sessionDesktop.sessionController.getAudioDevice(1);
            if (rs != null) {
                rs.close();
            }
        }
    }



    /**
     * Locks or unlocks the screen orientation and stores the choice. Before onStart has created
     * the helper nothing changes, not even the stored flag.
     */
    private void setTouchEnabled(boolean enable) {
        logger.trace("");

        if (orientationHelper == null) {
            return;
        }
        if (enable) {
            orientationHelper.lockOrientation();
        } else {
            orientationHelper.unlockOrientation();
        }
        toolbarSettings.setFullscreen(enable);
    }



    /**
     * Result of a privileged action. Options that ask for video are shown to the user; the others
     * are registered and sent to the service through registerBean.
     */
    private void onSessionActionResult(@Nullable Bundle resultData) {
        logger.trace("");
        if (resultData == null) return;

        SessionArgs options = SessionArgs.fromBundle(resultData);
        if (options.withVideo) {
            sessionView.showSessionInfo(options);
        } else {
            registerBean(options);
        }
    }



    /**
     * Same handling as onSessionActionResult, reached through message 205.
     */
    private void onSessionActionRetry(@Nullable Bundle resultData) {
        logger.trace("");
        if (resultData == null) return;

        SessionArgs options = SessionArgs.fromBundle(resultData);

        if (options.withVideo) {
            sessionView.showSessionInfo(options);
        } else {
            registerBean(options);
        }
    }



    /**
     * Observes the current stream's recorder (created if needed) first, so its status reaches
     * recorderLive. From API level Q recording starts at once; older levels first ask for storage
     * read and write. Disabling stops recording only when a recorder was found.
     */
    @UiThread
    private void setRecording(boolean enable) {
        logger.trace("enable:{}", enable);
        SessionDesktop session = (SessionDesktop) getController();

        int targetPlayer;
        RecorderViewModelApi targetPlayerRecorder = null;
        try {
            targetPlayer = multiVideoPlayer.getVid();
            if (session != null) {
                targetPlayerRecorder = session.getOrCreateVideoRecorder(targetPlayer, context);
            }

            if (targetPlayerRecorder != null) {
                targetPlayerRecorder.get().observeForever(recorderLive);

            } else {
                logger.warn("[{}] handleRecording failed, can't find recorder with vid:{}", getLogTag(), targetPlayer);
            }

        } catch (RuntimeException ignore) {

        }
        if (enable) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                startRecording();
            } else {
                String[] perms = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
                permissionManager.requestPermission(activity, REQUEST_STORAGE_PERMISSION, new RuntimePermissionRequester(perms, REQUEST_STORAGE_PERMISSION), false)
                        .observe((LifecycleOwner) activity, permissionLiveData);
            }
        } else {

            if (targetPlayerRecorder != null) {
                stopRecording();
            }
        }

    }



    /**
     * Turning the mic on asks for the record-audio permission, and the grant opens device 2 as a
     * mic source. Turning it off mutes device 2.
     */
    @UiThread
    private void setMicrophoneEnabled(boolean enable) {
        logger.trace("enable:{}", enable);

        SessionDesktop sessionDesktop = (SessionDesktop) getController();
        if (sessionDesktop == null) {
            return;
        }
        // While a call is active both turning the mic on and turning it off are refused (no call
        // state yet: no call).
        if (sessionDesktop.sessionController.getVoiceInfo() != null && sessionDesktop.sessionController.getVoiceInfo().isCallActive()) {
            sessionView.setPosition(0, R.string.failed_mic_on_disabled);
            return;
        }
        if (enable) {
            String[] perms = {"android.permission.RECORD_AUDIO"};
            permissionManager.requestPermission(activity, REQUEST_MIC_PERMISSION, new RuntimePermissionRequester(perms, REQUEST_MIC_PERMISSION), false)
                    .observe((LifecycleOwner) activity, permissionLiveData);
        } else {
            AudioSink rs = sessionDesktop.sessionController.getAudioDevice(2);
            if (rs != null) {
                rs.setMuted(true);
            }
        }
    }



    /**
     * On rotation, a quality record waiting on the network tip is reported with its action
     * adjusted for the new orientation and the session's info.
     */
    @Override
    public void onOrientationChanged(int newOrientation) {
        Session session = getController();
        final SessionInfoBuilder builder = session != null ? session.sessionCallback : null;
        QualityEntry data = networkTipView.takePendingInfo();
        if (data != null) {
            data.setAction(TrackingEntryFactory.adjustSessionType(newOrientation, builder));
            TrackingHelper.report(data);
        }

    }



    /**
     * Sets the stylus eraser mode on the input selector and the stored toolbar flag; turning it on
     * also marks tracked feature 8.
     */
    @UiThread
    private void setSoundEnabled2(boolean enable) {
        inputSelector.setStylusEraserMode(enable);
        toolbarSettings.setSoundEnabled(enable);

        if (enable) {
            Session session = getController();
            if (session != null) {
                session.trackingCollector.markEnabled(8);
            }
        }
    }



    /**
     * Dialog item picks become message 508 carrying the item and the option, which showXpadHint
     * handles.
     */
    @Override
    public HelpDialogFragment.HelpMenuListener getDialogType() {
        return new HelpDialogFragment.HelpMenuListener() {
            @Override
            public void onItemSelected(int itemId, int optionId) {
                eventHandler.obtainMessage(508, itemId, optionId).sendToTarget();
            }

        };

    }



    /**
     * Undoes onAttach: unbinds the service and stops the toolbar and action bar observing the
     * state objects.
     */
    @Override
    public void onDetach(Context context) {
        logger.trace("this:{}", this);
        sessionService.unbind(context);
        transferChatState.deleteObserver(sessionObserver);
        deviceInfo.deleteObserver(sessionObserver);
        connectionStatus.deleteObserver(sessionObserver);
        deviceInfo.deleteObserver(actionBar);
    }



    /**
     * Posts message 106 with the value as the codec id (see the handler).
     */
    public void postSessionEvent(int value) {
        eventHandler.obtainMessage(106, Integer.valueOf(value)).sendToTarget();
    }



    /**
     * Shows why a privileged action failed. The command selects the stored options and, for reboot
     * and switchUser, a title and fallback message; elevatePrivilege has neither, so its unlisted
     * codes show nothing. Codes 1, 2, 6 and 7 show the options again with the code as priority.
     * Codes 3, 4 and 5 show fixed reasons, and 4 has its own text for switchUser.
     */
    @SuppressLint("SwitchIntDef")
    private void handleSessionAction(String command, int errorCode) {
        logger.trace("{}, {}", command, errorCode);

        if (actionOptions == null) {
            return;
        }
        SessionArgs options = null;
        int titleId = -1;
        String message = null;
        switch (command) {
            case "reboot":
                options = actionOptions.get(3);

                titleId = R.string.status_reboot;
                message = activity.getString(R.string.switch_user_dialog_ctrl_alt_del);

                break;
            case "switchUser":
                options = actionOptions.get(2);

                titleId = R.string.status_switch_user;
                message = activity.getString(R.string.switch_user_dialog_failed_message, activity.getString(R.string.serial_switch));

                break;
            case "elevatePrivilege":
                options = actionOptions.get(1);
                break;
        }

        if (options == null) {
            logger.warn("[{}] Skip to handle null SessionActionOption result", getLogTag());
            return;
        }
        switch (errorCode) {
            case 1:
            case 2:
            case 6:
            case 7: {
                options.priority = errorCode;
                sessionView.showSessionInfo(options);

                break;
            }
            case 3: {
                sessionView.setPosition(titleId, R.string.native_on_secure_desktop);
                break;
            }
            case 4: {
                String requestCommand = command;
                int messageId = requestCommand.equals("switchUser") ? R.string.failed_on_timeout_switch_user : R.string.failed_on_timeout;
                sessionView.setPosition(titleId, messageId);

                break;
            }
            case 5: {

                sessionView.setPosition(titleId, R.string.native_session_maybe_disabled);
                break;
            }
            default:
                if (message != null && titleId != -1) {
                    sessionView.showKeyValue(activity.getString(titleId), message);
                }
                break;
        }
    }



    /**
     * Service reply to a privileged action. The paused state set by registerBean is cleared first.
     * Code 0 reports success, and any other code goes to handleSessionAction. A missing reply, an
     * empty command or a missing code ends the call.
     */
    private void handleActionResult(DataCommandJson dataCommandJson) {
        logger.trace("");
        this.connectionStatus.setPaused(false);

        if (dataCommandJson == null) {
            return;
        }
        String command = dataCommandJson.command;
        if (TextUtils.isEmpty(command)) {
            return;
        }
        Integer errorCode = dataCommandJson.code;
        if (errorCode == null) {
            return;
        }
        if (errorCode == 0) {
            dispatchPrivilegeAction(command);
        } else {
            this.connectionStatus.setPaused(false);
            handleSessionAction(command, errorCode);
        }
    }



    /**
     * Success code for the view: switchUser 1, reboot 2, elevatePrivilege 3, otherwise null. These
     * values differ from the option keys used by handleSessionAction.
     */
    private void dispatchPrivilegeAction(String command) {
        Integer operation;
        switch (command) {
            case "reboot":
                operation = 2;
                break;
            case "switchUser":
                operation = 1;
                break;
            case "elevatePrivilege":
                operation = 3;
                break;
            default:
                operation = null;
        }
        sessionView.setCount(operation);
    }



    private void onSessionActionFallback(@Nullable Bundle resultData) {
        logger.trace("");
        if (resultData == null) return;
        SessionArgs options = SessionArgs.fromBundle(resultData);
        if (options.withVideo) {

            sessionView.showSessionInfo(options);
        } else {
            registerBean(options);
        }

    }



    /**
     * Enabling sends the view-only request at once. Disabling hands the view getNegativeListener,
     * whose click sends decline(false) to the session.
     */
    @UiThread
    private void setViewOnlyMode(boolean enable) {
        logger.debug("[{}]request viewonly to:{}", getLogTag(), enable);
        SessionDesktop session = (SessionDesktop) getController();
        if (session == null) {
            logger.warn("[{}] illegal state session is null, skip handle viewonly", getLogTag());
            return;
        }
        if (enable) {
            session.getSessionRequests().setPointerEnabled(true);
        } else {
            sessionView.setNegativeListener(getNegativeListener());
        }

    }



    /**
     * Maps a recorder failure state to its message: 3 busy, 4 denied, 6 error, 8 multi-stream.
     * Other states show nothing.
     */
    @SuppressLint("SwitchIntDef")
    @UiThread
    final void showRecordFailure(int state) {
        switch (state) {
            case 3:
                sessionView.setPosition(0, R.string.failed_record_on_busy);
                break;
            case 4:
                sessionView.setPosition(0, R.string.failed_record_on_denied);
                break;
            case 6:
                sessionView.setPosition(0, R.string.failed_record_on_error);
                break;
            case 8:
                sessionView.setPosition(0, R.string.failed_record_on_mm);
                break;
            default:
                break;
        }
    }



    /**
     * Back first ends any voice call (802) and then quits (200). Both messages go on the same
     * handler queue, so they run in that order.
     */
    @Override
    public void onBackPressed() {
        eventHandler.sendEmptyMessage(802);
        eventHandler.sendEmptyMessage(200);
    }



    // Top of the content view's third ancestor; 0 in multi-window mode or when the hierarchy is incomplete.
    int getContentTopOffset() {
        // In multi-window mode from API 25 the offset is 0. Otherwise it is the top of the content
        // view's third ancestor, or 0 when the chain is shorter; dispatchTouchEvent passes it with
        // each touch to the toolbar.
        if (Build.VERSION.SDK_INT > 24 && activity.isInMultiWindowMode()) {
            return 0;
        }
        View view = activity.getWindow().getDecorView().findViewById(android.R.id.content);
        if (view == null) {
            return 0;
        }
        View parent = (View) view.getParent();
        if (parent == null) {
            return 0;
        }
        View parent1 = (View) parent.getParent();
        if (parent1 == null) {
            return 0;
        }
        View parent2 = (View) parent1.getParent();
        if (parent2 == null) {
            return 0;
        }
        return parent2.getTop();
    }



    /**
     * Looks the session up in the service on each call. It returns null before binding and after
     * the session is removed, which every caller has to handle.
     */
    @Override
    public Session getController() {
        return sessionService.getSession(sessionId);
    }



    /**
     * Releases the benchmark overlay, keyboard, trackpad, game pad, zoom observer and pending
     * handler messages. All of it is skipped while finishing is set.
     */
    @Override
    public void onDestroy(Context context) {
        logger.trace("this:{}, mIsFinishing:{}, mIsSessionQuit:{}", this, finishing, sessionQuit);
        if (!finishing) {
            if (sessionManager != null) {
                sessionManager.hide();
            }
            if (keyboardPresenter != null) {
                keyboardPresenter.release(context);
            }
            if (trackpad != null) {
                trackpad.destroy();
            }
            if (xpadBar != null) {
                xpadBar.release();
                xpadBar = null;
            }
            if (pointerHandler != null) {
                pointerHandler.removeObserver(observer);
            }
            Handler handler = this.eventHandler;
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
        }
    }



    /**
     * Passes the rotation to the scrollbar, widgets, toolbar and keyboard, each only if it has
     * been created.
     */
    @Override
    public void setDisplayRotation(int rotation) {
        if (scrollBar != null) {
            scrollBar.updateLayout(rotation);
        }
        if (widgetView != null) {
            widgetView.updateForOrientation(rotation);
        }
        if (sessionObserver != null) {
            sessionObserver.reset();
        }
        if (keyboardPresenter != null) {
            keyboardPresenter.onOrientationChanged(rotation);
        }
    }



    private void onStartNoop() {

    }



    /**
     * Applies a record-audio permission answer for the voice device (device 1, command 1), the mic
     * (device 2) or the voice call. A permanent refusal also hands the code to the view's
     * setProgress, and a voice refusal sends command 0. The toolbar and action bar then receive
     * the status whichever branch ran; a null status or a missing desktop session returns early.
     */
    private void onPermissionResult(@Nullable PermissionResource.PermissionStatus permissionStatus, int requestId) {
        if (permissionStatus == null || getController() == null || !(getController() instanceof SessionDesktop)) {
            return;
        }
        SessionDesktop session = (SessionDesktop) getController();

        switch (permissionStatus) {
            case GRANT: {
                if (requestId == REQUEST_VOICE_PERMISSION) {
                    AudioSink rs = session.sessionController.getAudioDevice(1);
                    rs.prepare(new AudioFormat(48000, 16, 960, 1, 2), CaptureSource.SOURCE_VOICE_COMMUNICATION);
                    rs.open();
                    sendAudioCommand(1);
                } else if (requestId == REQUEST_MIC_PERMISSION) {
                    AudioSink rs = session.sessionController.getAudioDevice(2);
                    rs.prepare(new AudioFormat(48000, 16, 960, 1, 2), CaptureSource.SOURCE_MIC);
                    rs.open();
                } else if (requestId == REQUEST_AUDIO_PERMISSION) {

                    // (no call state yet: no call, so one is started)
                    if (session.sessionController.getVoiceInfo() != null && session.sessionController.getVoiceInfo().isCallActive()) {
                        // A call in progress is ended; otherwise the voice bar starts observing
                        // the audio call's context.
                        session.sessionController.setVoiceEnabled(false);
                    } else {
                        VoiceCall context = session.sessionController.getAudioInfo();
                        if (context != null) {
                            context.getContext().addObserver(cursorState);
                        }
                    }
                }
            }
            break;
            case DENY_NEVER_ASK: {
                if (requestId == REQUEST_VOICE_PERMISSION) {
                    sendAudioCommand(0);
                }
                sessionView.setProgress(requestId);
            }
            break;

            case DENY: {
                if (requestId == REQUEST_VOICE_PERMISSION) {
                    sendAudioCommand(0);
                }
            }
            break;

        }
        sessionObserver.updatePermission(permissionStatus);
        if (actionBar != null) actionBar.onPermissionStatus(permissionStatus);
    }



    // Shows the round-trip warning above 2000 and hides it again below 500, then re-arms the detector.
    private void handleConnectionStatus(int count, int ratio) {
        // Worked example: a count of 2500 in ST_INIT switches to ST_TOAST, shows the tip through
        // message 217 and restarts the detector for 3000. A later count of 400 switches back,
        // sends 218 and restarts it for 3600 * 100 = 360000. Flag 29 set to false turns the
        // reminder off; a missing flag leaves it on.
        Boolean value = (Boolean) featureFlags.get(29);
        if (value != null && !value) {
            return;
        }
        if (reminderMode == ReminderMode.ST_INIT && count > 2000) {
            reminderMode = ReminderMode.ST_TOAST;
            detector.stop();
            networkTipView.setStatus(NetworkUtils.isWifiWeak(context), NetworkUtils.getWifiRssi(context));
            eventHandler.sendMessage(eventHandler.obtainMessage(217, Integer.valueOf(count)));

            long rtdMaxDuration = 3000L;
            detector.start(this::handleConnectionStatus, rtdMaxDuration);

        } else if (reminderMode == ReminderMode.ST_TOAST && count < 500) {
            reminderMode = ReminderMode.ST_INIT;
            detector.stop();
            eventHandler.sendEmptyMessage(218);

            long rtdMaxDuration = 3600 * 100L;
            detector.start(this::handleConnectionStatus, rtdMaxDuration);
        }

    }



    /**
     * A storage grant starts recording, and a permanent refusal hands the code to the view; a
     * plain refusal does nothing.
     */
    private void onStoragePermissionResult(@Nullable PermissionResource.PermissionStatus permissionStatus) {
        if (permissionStatus != null) {
            switch (permissionStatus) {
                case DENY_NEVER_ASK: {
                    sessionView.setProgress(REQUEST_STORAGE_PERMISSION);
                    break;
                }
                case GRANT: {
                    startRecording();
                    break;
                }
            }
        }
    }



    /**
     * Builds a type-29 session command with action as wparam and option as lparam. Messages 703
     * (0, 0), 705 (4, 1), 706 (5, 1) and the cancel listener (0, 1) use it.
     */
    private void sendSessionCommand(int action, int option) {
        SessionCmdBean bean = new SessionCmdBean();
        bean.setPluginId((short) 0);
        bean.setMsgType((short) 29);
        bean.setWparam(action);
        bean.setLparam(option);
        channel.sendCommand(bean);
    }



    /**
     * Type-32 command with wparam 5. Option 1 is sent after the voice device opens, and 0 when
     * voice is turned off or refused.
     */
    private void sendAudioCommand(int option) {
        SessionCmdBean bean = new SessionCmdBean();
        bean.setPluginId((short) 0);
        bean.setMsgType((short) 32);
        bean.setWparam(5);
        bean.setLparam(option);
        channel.sendCommand(bean);
    }


    /**
     * Service session listener. Its hooks run off the UI thread, so UI and LiveData work is posted
     * to eventHandler, and most hooks first check that the session id is this presenter's.
     */
    private class SessionEventListener extends EmptyClientServiceStub {
        /**
         * Unbinds the session, removes the stream callback and clears the redirect mic's
         * listeners. With flag 25 set, the mic step applies only to servers that support the mic;
         * otherwise it applies to every server.
         */
        @androidx.annotation.WorkerThread
        private void handlePause(final Session session) {
            logger.trace("PAUSE, session:{}", session);
            if (session != null) {
                SessionPresenterImpl.this.unbindSession(session.sessionId, session);
                final SessionDesktop desktop = (SessionDesktop) session;
                desktop.getVideoStreamManager().removeCallback(SessionPresenterImpl.this.recorderCallback);

                if ((boolean) featureFlags.get(25) ? server.isMicSupported() : true) {
                    AudioSink sink = desktop.sessionController.getAudioDevice(2);
                    if (sink != null) {
                        RedirectMic.Client redirectMic = (RedirectMic.Client) sink;
                        redirectMic.setAudioListener(null);
                        redirectMic.setStatusListener(null);
                    }
                }
            } else {
                logger.warn("[{}] onSessionPause Illegal Argument session", SessionPresenterImpl.this.getLogTag());
            }
        }

        /**
         * Reverse of handlePause: tells the view, queues the layout refresh (615), binds the
         * session, then adds the stream callback and the mic listeners.
         */
        @androidx.annotation.WorkerThread
        private void handleResume(final Session session) {
            logger.trace("RESUME, session:{}", session);
            if (session != null) {
                sessionView.onSessionResume(session.sessionId, session.deviceId);
                sendRefreshMessage();
                bindSession(session.sessionId, session);
                final SessionDesktop desktop = (SessionDesktop) session;
                desktop.getVideoStreamManager().addCallback(SessionPresenterImpl.this.recorderCallback);

                if ((boolean) featureFlags.get(25) ? server.isMicSupported() : true) {
                    AudioSink sink = desktop.sessionController.getAudioDevice(2);
                    if (sink != null) {
                        RedirectMic.Client redirectMic = (RedirectMic.Client) sink;
                        redirectMic.setAudioListener(audioListener);
                        redirectMic.setStatusListener(audioCallback);
                    }
                }
            }
        }

        /**
         * An auto-connect desktop session resets the toolbar through message 227.
         */
        private void handleStart(Session session) {
            logger.trace("START session:{}", session);
            if (session != null && session instanceof SessionDesktop) {
                if (session.server.isAutoConnect()) {
                    eventHandler.obtainMessage(227).sendToTarget();
                }
            }
        }

        /**
         * Unbinds (which always returns true) and has the view reconnect with the session's
         * disconnect reason, or with DISCONNECTED when the session is gone; the USB service then
         * forgets the session.
         */
        @androidx.annotation.WorkerThread
        private void handleStop(long sessionId, final Session session) {
            logger.trace("this:{}, STOP, session:{}, mSessionId:{}", this, session, SessionPresenterImpl.this.sessionId);
            if (SessionPresenterImpl.this.unbindSession(sessionId, session)) {
                if (session != null) {
                    sessionView.startConnect(
                            sessionId,
                            session.deviceId,
                            session.getDisconnectReason());
                } else {
                    sessionView.startConnect(
                            sessionId,
                            null,
                            SessionEof.DISCONNECTED);
                }
            }
            if (usbManager != null) {
                usbManager.resetSession(sessionId);
            }
        }

        /**
         * Zoom level changes for this session are copied into connectionStatus on the handler.
         */
        @Override
        public void onSessionQualityChanged(final Session session, final int zoomLevel) {
            super.onSessionQualityChanged(session, zoomLevel);
            if (session != null
                    && session.sessionId == sessionId) {
                eventHandler.post(() -> outer().connectionStatus.setZoomLevel(zoomLevel));
            }
        }

        /**
         * Lifecycle driver for this session. INITILIZED asks the service to start, START handles
         * auto-connect and asks the service to resume, RESUME binds, PAUSED unbinds and STOP
         * reconnects, so a new session runs through initialize, start and resume. A matching id
         * with no session is handled as STOP.
         */
        @Override
        @androidx.annotation.WorkerThread
        public void onSessionEventChanged(long sessionId, final Session.SessionStatus status, Session session) {
            logger.trace("status:{}", status);
            if (SessionPresenterImpl.this.sessionId != sessionId) {
                logger.warn("[{}] onSessionUpdate mismatch sessionId:{}, mSessionId:{}"
                        , getLogTag()
                        , sessionId
                        , SessionPresenterImpl.this.sessionId);
                return;
            }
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

        /**
         * Keyboard state from the session updates the flags and the gesture pad's touch setting on
         * the handler.
         */
        public void onSessionKeyboardChanged(final Session session, boolean state) {
            if (session != null
                    && session.sessionId == sessionId) {
                eventHandler.post(() -> {
                    outer().deviceInfo.setKeyboardEnabled(state);
                    outer().playerView.getGesturePad()
                            .setTouchEnabled(state)
                            .apply();
                });
            }
        }

        /**
         * Audio connection changes for this session are copied into connectionStatus on the
         * handler.
         */
        @Override
        public void onSessionAudioChanged(final Session session, boolean state) {
            super.onSessionAudioChanged(session, state);
            if (session != null
                    && session.sessionId == sessionId) {
                eventHandler.post(() -> outer().connectionStatus.setConnected(state));
            }
        }

        /**
         * The log id is recorded and keyboardEnabledData set only while a load is pending.
         */
        @Override
        public void onSessionLogId(long sessionId, long logId) {
            logger.trace("sessionId:{}, logId:{}", sessionId, logId);
            if (SessionPresenterImpl.this.sessionId == sessionId && isLoadPending()) {
                keyboardEnabledData.onValueChanged(Boolean.TRUE);
                SessionData.INSTANCE.updateEventId(SessionPresenterImpl.this.sessionId, logId);
            }
        }

        /**
         * Rebuilds the video output of a reattached stream: detach, refresh the policy, attach.
         * Streams other than this window's, or a vid check that throws, are ignored.
         */
        @androidx.annotation.WorkerThread
        public void onVideoStreamReattach(long sessionId, int vid) {
            logger.trace("");

            if (sessionId == SessionPresenterImpl.this.sessionId) {
                try {
                    if (!multiVideoPlayer.matchesVid(vid)) {
                        logger.trace("mismatch vid for reattach");
                        return;
                    }
                } catch (RuntimeException e) {
                    return;
                }

                detachVideoOutput(SessionPresenterImpl.this.sessionId, vid, videoViewListener);
                refreshVideoPolicy(SessionPresenterImpl.this.sessionId, vid);
                attachVideoOutput(SessionPresenterImpl.this.sessionId, vid, videoViewListener);
            }
        }

        /**
         * Privileged action replies for this session go to handleActionResult on the handler.
         */
        @Override
        public void onSessionInfoChanged(final Session session, DataCommandJson dataCommand) {
            super.onSessionInfoChanged(session, dataCommand);
            if (session != null
                    && session.sessionId == sessionId) {
                eventHandler.post(() -> outer().handleActionResult(dataCommand));
            }
        }

        /**
         * Session option changes: key 2 sets visibility, and keys 18 and 19 with value false mark
         * drawing and eraser as disabled. Keys not present count as enabled. Example: keys [18,
         * 19] with values [true, false] disable only the eraser, add restriction 1 and publish
         * TrialResource(true, false).
         */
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
                            drawerEnabled = values[i] ? false : true;
                            break;
                        }
                        case 19: {
                            eraserEnabled = values[i] ? false : true;
                            break;
                        }
                    }
                }

                if (eraserEnabled || drawerEnabled) {
                    outer().policyRestrictions.add(1);
                } else {
                    outer().policyRestrictions.remove(1);
                }

                outer().eraserState.onValueChanged(new ToolbarRequests.TrialResource(!drawerEnabled, !eraserEnabled));
            });
        }

        /**
         * The first video frame is shown, so deviceInfo's hidden flag is cleared; this hook does
         * not check the session id.
         */
        public void onSessionVideoShownUp(Session session) {
            logger.info("onSessionVideoShownUp");
            deviceInfo.setHidden(false);
        }

        /**
         * Pause state from the session sets the flags' audio flag and the gesture pad's no-control
         * mode.
         */
        @Override
        public void onSessionPaused(final Session session, boolean pause) {
            super.onSessionPaused(session, pause);
            if (session != null
                    && session.sessionId == sessionId) {
                eventHandler.post(() -> {
                    outer().deviceInfo.setAudioEnabled(pause);
                    outer().playerView.getGesturePad()
                            .setNoControl(pause)
                            .apply();
                });
            }
        }

        private SessionPresenterImpl outer() {
            return SessionPresenterImpl.this;
        }
    }



    /**
     * Log tag builder. The key is the bare prefix until a sequence or display id is set, then
     * prefix + sequence + "-" + displayId, rebuilt only when a value changes. Example: sequence 7
     * and display 2 give "SessionPresenter-7-2", while the constructor's -1 with no display gives
     * "SessionPresenter--1-null". The methods are synchronized, so the tag can be read from any
     * thread.
     */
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

        public synchronized String getKey() {
            return key;
        }

        public synchronized CacheKeyBuilder setSequence(long sequence) {
            if (this.sequence != sequence) {
                this.sequence = sequence;
                key = prefix + sequence + "-" + displayId;
            }
            return this;
        }

        public synchronized CacheKeyBuilder setDisplayId(Integer displayId) {
            if (!ObjectsExt.nullSafeEquals(this.displayId, displayId)) {
                this.displayId = displayId;
                key = prefix + sequence + "-" + displayId;
            }
            return this;
        }
    }



    /**
     * Keeps displayInfo and the input handler in step with the zoom model on every change. In
     * sharp mode it records the largest video size seen. In smooth mode, when the video is smaller
     * than that size, the ratio is scaled back to it. Example: 1920 x 1080 seen sharp, now 960 x
     * 540 smooth at ratio 2.0, gives 2.0 * 960 / 1920 = 1.0.
     */
    private class DisplayInfoObserver implements java.util.Observer {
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
                if (referenceWidth > model.getVideoWidth() && referenceHeight > model.getVideoHeight()) {
                    if (lastWidth != model.getVideoWidth()) {
                        lastWidth = model.getVideoWidth();
                    }
                    if (lastHeight != model.getVideoHeight()) {
                        lastHeight = model.getVideoHeight();
                    }
                    zoomRatio = model.getRatio() * lastWidth / referenceWidth;
                } else {
                    zoomRatio = model.getRatio();
                }
            } else {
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

            displayInfo
                    .setZoomRatio(zoomRatio)
                    .setSurfaceWidth(surfaceWidth)
                    .setSurfaceHeight(surfaceHeight)
                    .setOffsetLeft(offsetLeft)
                    .setOffsetTop(offsetTop)
                    .setOffsetRight(offsetRight)
                    .setOffsetBottom(offsetBottom)
                    .setDisplayId(displayId == null ? 0 : displayId.intValue());
            // The visible window frame is read from the decor view on each change as well.
            Rect rect = new Rect();
            activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
            displayInfo.setWindowRect(rect);
            SessionDesktop desktop = (SessionDesktop) getController();
            // The updated info is added to the session's pending options, where InputCallback
            // looks targets up.
            if (desktop != null) {
                desktop.getPendingOptions()
                        .add(displayInfo);
            }

            inputHandler.update(displayInfo);
        }

    }



    /**
     * Video stream callbacks. A pending stream is bound to this window if no window holds it, its
     * recorder and player are observed on the handler, and a pending recording starts.
     */
    private class VideoSourceListener implements VideoClient.VideoClientCallback {

        @Override
        @androidx.annotation.AnyThread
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
                // A stream that no window has bound is bound here; streams that are not the active
                // one are ignored, and so are streams for which the check throws.
                if (!multiVideoPlayer.bindVid(streamId) && !multiVideoPlayer.matchesVid(streamId)) {
                    logger.warn("[{}] mismatch vid:{} with displayId:{}"
                            , getLogTag()
                            , streamId
                            , displayId);
                    return;
                }
            } catch (RuntimeException e) {
                return;
            }

            // A stream without a player is only logged.
            final VideoPlayer player = desktop.getVideoPlayer(streamId);
            if (player == null) {
                logger.warn("[{}] onPendingVideoStream can't get player for stream:{}"
                        , getLogTag()
                        , streamId);
            } else {
                // The LiveData observers are added on the handler, and the recorder is created if
                // it is missing.
                eventHandler.post(() -> {
                    Context context = outer().context;
                    RecorderViewModelApi api = desktop.getOrCreateVideoRecorder(streamId, context);
                    if (api != null) {
                        api.get().observeForever(outer().recorderLive);
                        if (outer().recordingPending) {
                            outer().startRecording();
                        }
                    }
                    player.get().observeForever(outer().outputLiveData);
                });
            }
        }

        private SessionPresenterImpl outer() {
            return SessionPresenterImpl.this;
        }
    }



    /**
     * Supplies the generic motion delegate: a stylus listener that sends through inputHandler and
     * the zoom controller current at call time.
     */
    private class InputProviderFactory implements MotionListeners.HandlerProvider {
        @Override
        public MotionListeners.TouchAndMotionListener provideHandler() {
            return new StylusMotionListener(inputHandler, pointerHandler);
        }
    }



    /**
     * Toolbar settings backed by shared preferences, with some rows read from live state instead:
     * the cursor row from recording, visibility from the flags, the inverted mark from the
     * player's visibility and the clipboard row from option 2.
     */
    private class ToolbarPreferences extends ToolbarSettingsBase {
        public ToolbarPreferences(SharedPreferences prefs) {
            super(prefs);
        }

        @Override
        public boolean isCursorShown() {
            return deviceInfo.isRecording();
        }

        /**
         * True when toolbar state 9 is 8, the same value that blocks recording in startRecording.
         */
        public boolean isAdvancedMode() {
            return ((Integer) getToolbarState().get(9)).intValue() == 8;
        }

        // 0: both muted, 1: mic muted, 2: sound muted, 3: none muted
        @Override
        public int getSpacing() {
            final Session session = getController();
            if (session != null) {
                SessionDesktop desktop = (SessionDesktop) session;
                if (desktop.sessionController.getState().isAudioMuted() && desktop.sessionController.getState().isVoiceMuted()) {
                    return 0;
                } else if (desktop.sessionController.getState().isVoiceMuted()) {
                    return 1;
                } else if (desktop.sessionController.getState().isAudioMuted()) {
                    return 2;
                }
            }
            return 3;
        }

        @Override
        public boolean isVisible() {
            return deviceInfo.isVisible();
        }

        /**
         * The screenshot row's mark: the player is hidden (220).
         */
        @Override
        public boolean isInverted() {
            return playerView != null && playerView.getVisibility() == View.GONE;
        }

        /**
         * The clipboard row is usable unless session option 2 is cleared (an unset bit counts as set).
         */
        @Override
        public boolean isRotated() {
            return BitSetHelper.getOrDefault(sessionBuilder.selection, 2, true);
        }

        /**
         * This version's streamer reports no virtual displays for the monitor list.
         */
        @Override
        public boolean isMobileRdsEnabled() {
            return false;
        }
    }




    /**
     * Stops this window's video. It hides keyboards, drops the stream callback and display info,
     * stops and detaches the current player, pauses the session unless this is the main window,
     * pauses the benchmark overlay and the detector, and reinstalls the key listener.
     */
    @Override
    public void onPause(Context context) {
        logger.trace("this:{}", this);
        if (keyboardPresenter != null) {
            keyboardPresenter.hideAllKeyboards();
        }
        final SessionDesktop desktop = (SessionDesktop) getController();
        if (desktop != null) {
            desktop.getVideoStreamManager().removeCallback(recorderCallback);
            desktop.getPendingOptions()
                    .remove(displayInfo);
        }

        try {
            int vid = multiVideoPlayer.getVid();
            VideoPlayer player = desktop != null ? desktop.getVideoPlayer(vid) : null;
            if (player != null) {
                player.stop();
                detachVideoOutput(sessionId, vid, videoViewListener);
            }
        } catch (Exception ignored) {
        }

        if (!isMain) {
            sessionService.doSessionPause(sessionId);
        }

        if (sessionManager != null) {
            sessionManager.pause();
        }

        detector.stop();

        if (playerView != null) {
            playerView.setOnKeyListener(keyListener);
        }
    }





    /**
     * Builds every callback and observer. handlerCallback exists before eventHandler wraps it.
     * context and sessionView are assigned later in the body, which works because the lambdas and
     * listeners read them only when called.
     */
    public SessionPresenterImpl(Context context, SessionView sessionView) {
        minWidth = 5000;
        longDelayMs = 10000;
        permissionLiveData = result -> {
            if (result != null) {
                int requestCode = result.data;
                PermissionResource.PermissionStatus state = result.status;
                switch (requestCode) {
                    case REQUEST_STORAGE_PERMISSION:
                        onStoragePermissionResult(state);
                        break;
                    case REQUEST_AUDIO_PERMISSION:
                    case REQUEST_VOICE_PERMISSION:
                    case REQUEST_MIC_PERMISSION:
                        onPermissionResult(state, requestCode);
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
        audioListener = new MicRecorderStatusCallback(this);
        audioCallback = new AudioStateCallback(this);
        // handles all events sent by the toolbar, keyboard, panels and session listeners
        handlerCallback = new Handler.Callback() {
            // Every message returns true (handled); unknown codes are logged by the default
            // branch.
            @Override
            public boolean handleMessage(Message message) {
                switch (message.what) {
                    // Message 100 shows the introductory touch hint (mode 0) and hides the
                    // keyboards.
                    case 100:
                        showTouchHint(0);
                        keyboardPresenter.hideAllKeyboards();
                        break;
                    // Message 101 carries a TouchMode. Gesture becomes gesture mode 1 and trackpad
                    // mode 2, and the change then runs through indexLiveData and
                    // sessionGestureListener.
                    case 101: {
                        SessionEventHandler.TouchMode mode = (SessionEventHandler.TouchMode) message.obj;
                        if (gestureState != null) {
                            if (SessionEventHandler.TouchMode.GESTURE_MODE == mode) {
                                gestureState.setModeLive(1);
                            } else if (SessionEventHandler.TouchMode.TRACKPAD_MODE == mode) {
                                gestureState.setModeLive(2);
                            }
                        }
                        break;
                    }
                    // Message 102 toggles: with the toolbar keyboard shown, every keyboard hides;
                    // otherwise the toolbar and system keyboards show.
                    case 102:
                        if (keyboardPresenter.isKeyboardShown(ToolbarControl.ToolbarMode.TOOLBAR)) {
                            keyboardPresenter.hideAllKeyboards();
                            break;
                        }
                        keyboardPresenter.showToolbarAndSystem();
                        break;
                    // Message 104 sets the legacy monitor switch option to the monitor's ordinal,
                    // then resets the trackpad speed.
                    case 104: {
                        Session.VideoSwitchMonitor monitor = (Session.VideoSwitchMonitor) message.obj;
                        if (monitor != null) {
                            Session session = getController();
                            if (session != null) {
                                session.setOption(ClientService.SessionOption.OPT_LEGACY_SWITCH_MONITOR, monitor.ordinal());
                            }
                        }
                        trackpad.resetMouseSpeed();
                        break;
                    }
                    // Message 105 gives the view the server's platform code.
                    case 105:
                        sessionView.setPlatform(server.getPlatformCode());
                        break;
                    // Message 106 selects a codec for the session. The override skips the normal
                    // selection when audio permission is held, no codec is configured, the id is
                    // neither -1 nor -2 and the stream map accepts the id as its new vid.
                    case 106: {
                        int codecId = (Integer) message.obj;
                        Session session = getController();
                        if (session != null) {
                            new CodecSelector.Selector(new CodecSelector.SessionSource((SessionDesktop) session)) {
                                @Override
                                public void select(int id) {
                                    if (hasAudioPermission && sessionConfig.codec == null && -1 != id && -2 != id
                                            && multiVideoPlayer.resetVid(id)) {
                                        return;
                                    }
                                    super.select(id);
                                }
                            }.select(codecId);
                        }
                        trackpad.resetMouseSpeed();
                        break;
                    }
                    // Message 108 toggles the toolbar.
                    case 108:
                        sessionObserver.toggle();
                        break;
                    // Message 109 toggles the game pad. An active whiteboard is disabled first and
                    // its receivers unregistered. The first creation brings the touch layer to the
                    // front; on the game pad's first run only the guide shows, and the bar appears
                    // on the next 109.
                    case 109:
                        if (whiteboard != null && whiteboard.isDrawable()) {
                            whiteboard.disableInput();
                            if (getController() != null) {
                                whiteboard.unregisterReceivers(((SessionDesktop) getController()).cmdReceiver);
                            }
                        }
                        if (xpadBar == null) {
                            xpadBar = new ToolbarController(context, playerView, eventHandler, serverInfo, channel, inputHandler);
                            playerController.bringToFront();
                            if (xpadController.getFirstRun(true)) {
                                xpadController.setFirstRun(false);
                                sessionView.showGuide(getXpadIdentifyMessage());
                                break;
                            }
                            updateTouchListener();
                        }
                        if (xpadBar.isBarShown()) {
                            xpadBar.hide();
                        } else {
                            xpadBar.show();
                        }
                        keyboardPresenter.hideAllKeyboards();
                        break;
                    // Message 110 toggles the whiteboard. It hides the game pad and creates and
                    // attaches the whiteboard once. It then either registers the receivers and
                    // resumes, or, when already active, unregisters, restores the toolbar and
                    // shows the trackpad again in trackpad mode.
                    case 110:
                        if (xpadBar != null && xpadBar.isBarShown()) {
                            xpadBar.hide();
                        }
                        if (whiteboard == null) {
                            whiteboard = new WhiteboardController2();
                            whiteboard.attach(playerView, playerController, serverInfo, pointerHandler, channel, inputHandler);
                            whiteboard.setInputListener(whiteboardCallback);
                            whiteboard.setHandler(eventHandler);
                        }
                        if (!whiteboard.isDrawable()) {
                            if (getController() != null) {
                                whiteboard.registerReceivers(((SessionDesktop) getController()).cmdReceiver);
                                whiteboard.registerDataReceiver(((SessionDesktop) getController()).dataReceiver);
                            }
                            whiteboard.resume();
                            if (WhiteboardConfig.hideToolbar) {
                                sessionView.enterWhiteboardMode();
                            }
                        } else {
                            try {
                                if (WhiteboardConfig.hideToolbar) {
                                    sessionView.exitWhiteboardMode();
                                }
                            } catch (Exception e) {
                                // ignored
                            }
                            whiteboard.disableInput();
                            if (getController() != null) {
                                whiteboard.unregisterReceivers(((SessionDesktop) getController()).cmdReceiver);
                                whiteboard.unregisterDataReceiver(((SessionDesktop) getController()).dataReceiver);
                            }
                            sessionObserver.showToolbar();
                            if (SessionEventHandler.TouchMode.TRACKPAD_MODE.equals(touchMode)) {
                                trackpad.show();
                            }
                        }
                        keyboardPresenter.hideAllKeyboards();
                        break;
                    // Message 111 shows the keyboards unless the session is view-only.
                    case 111: {
                        logger.debug("[{}] SESSION_EVENT_SHOW_KEYBOARD arg1:{}, arg2:{}",
                                getLogTag(), message.arg1, message.arg2);
                        Session session = getController();
                        if (session != null
                                && !IntegerChecks.isNonZero(((SessionDesktop) session).getSessionRequests().viewOnlyState.getValue())) {
                            keyboardPresenter.showToolbarAndSystem();
                        }
                        break;
                    }
                    case 112:
                        keyboardPresenter.hideAllKeyboards();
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
                            channelHandler.setLoginListener(null).setCancelListener(null).showLoginView(context, account, playerController);
                            break;
                        }
                        channelHandler.removeLoginView(playerController);
                        break;
                    // Message 116 turns recording on or off through setRecording.
                    case 116: {
                        boolean reconnecting = (Boolean) message.obj;
                        setRecording(reconnecting);
                        break;
                    }
                    // Message 117: keyboard mode 2 is manual input; the mode is also tracked.
                    case 117: {
                        logger.info("[{}] SESSION_EVENT_KBD_MODE_CHANGED, mode:{}", getLogTag(), message.arg1);
                        inputSelector.setManualMode(2 == message.arg1);
                        Session session = getController();
                        if (session != null) {
                            session.trackingCollector.state.setMode(message.arg1);
                        }
                        break;
                    }
                    // Message 118 switches between smooth (arg1 > 0) and sharp video for the zoom
                    // computation.
                    case 118:
                        logger.debug("[{}] SESSION_EVENT_SWITCH_SHARP_SMOOTH, --> {}",
                                getLogTag(), message.arg1 > 0 ? "Smooth" : "Sharp");
                        isSmoothVideo = message.arg1 > 0;
                        break;
                    // Message 119 reports the remote secure-desktop status. Codes 0, 2 and 14 to
                    // 18 show a message, and 1 and 3 hide it. Codes 4 and 6 show the Ctrl+Alt+Del
                    // dialog (kinds 1, 2), and 8 and 12 the blocked dialog (3, 4). Codes 5, 7, 9
                    // and 13 hide and dismiss, and 10 and 11 set the action bar's first icon.
                    case 119: {
                        int status = message.arg1;
                        String account;
                        if (getController() != null) {
                            account = getController().server.getOsAccount();
                        } else {
                            account = "";
                        }
                        logger.trace("SESSION_EVENT_UAC_STATUS_CHANGE, status:{}", status);
                        switch (status) {
                            case 0:
                                layoutHelper.showMessage(context.getString(R.string.uac_no_secure_desktop));
                                break;
                            case 1:
                                layoutHelper.hideMessage();
                                break;
                            case 2:
                                layoutHelper.showMessage(context.getString(R.string.uac_mouse_mode));
                                break;
                            case 3:
                                layoutHelper.hideMessage();
                                break;
                            case 4:
                                sessionView.showCtrlAltDelDialog(server.getDisplayName(), 1, account);
                                break;
                            case 5:
                            case 7:
                            case 9:
                                layoutHelper.hideMessage();
                                sessionView.dismissUacDialogs();
                                break;
                            case 6:
                                sessionView.showCtrlAltDelDialog(server.getDisplayName(), 2, account);
                                break;
                            case 8:
                                sessionView.showBlockedDialog(server.getDisplayName(), 3);
                                break;
                            case 10:
                                if (actionBar != null) {
                                    actionBar.setFirstIcon(true);
                                }
                                break;
                            case 11:
                                if (actionBar != null) {
                                    actionBar.setFirstIcon(false);
                                }
                                break;
                            case 12:
                                sessionView.showBlockedDialog(server.getDisplayName(), 4);
                                break;
                            case 13:
                                layoutHelper.hideMessage();
                                sessionView.dismissUacDialogs();
                                break;
                            case 14:
                                layoutHelper.showMessage(context.getString(R.string.uac_takeover_by_user));
                                break;
                            case 15:
                                layoutHelper.showMessage(context.getString(R.string.uac_takeover_by_other));
                                break;
                            case 16:
                                layoutHelper.showMessage(context.getString(R.string.uac_request_lower_priority));
                                break;
                            case 17:
                                layoutHelper.showMessage(context.getString(R.string.uac_request_rejected));
                                break;
                            case 18:
                                layoutHelper.showMessage(context.getString(R.string.uac_driver_disabled));
                                break;
                            default:
                                break;
                        }
                        break;
                    }
                    // Message 120 names the current touch mode when tips are on.
                    case 120:
                        if (deviceInfo.isTipsEnabled()) {
                            dialogHelper.showTextWithBackground(touchMode.toString(context), R.drawable.ic_hint);
                        }
                        break;
                    // Messages 126 and 127 show notice dialog 1.
                    case 126:
                    case 127:
                        sessionView.showNoticeDialog(1);
                        break;
                    // Message 200 asks the service to stop the session; the stop callback then
                    // hands over to the view.
                    case 200:
                        logger.info("[{}] SESSION_EVENT_QUIT, result:{}", getLogTag(), message.arg2);
                        sessionService.doSessionStop(sessionId);
                        break;
                    // Message 202 tells the view and removes the session from the service.
                    case 202:
                        sessionView.onSessionDisconnected(sessionId);
                        sessionService.doSessionRemove(sessionId);
                        break;
                    // Message 203 opens the server view if option 0 allows it.
                    case 203:
                        launchRemoteView(server, sessionId);
                        break;
                    // Messages 204, 205 and 208 carry a Bundle of action options.
                    case 204:
                        onSessionActionResult((Bundle) message.obj);
                        break;
                    case 205:
                        onSessionActionRetry((Bundle) message.obj);
                        break;
                    case 206:
                        sessionView.setPosition(R.string.title_session_warning, R.string.msg_frame_error);
                        break;
                    case 207:
                        sessionView.setPosition(R.string.title_session_warning, R.string.msg_generic_warning);
                        break;
                    case 208:
                        onSessionActionFallback((Bundle) message.obj);
                        break;
                    case 209:
                        sessionView.setPosition(R.string.title_notice, R.string.msg_internet_required);
                        break;
                    case 210:
                        sessionView.setPosition(R.string.title_notice, R.string.msg_generic_warning);
                        break;
                    case 211:
                        sessionView.setPosition(R.string.title_video_warning, R.string.msg_generic_warning);
                        break;
                    case 212:
                        sessionView.setPosition(R.string.title_notice, R.string.msg_video_driver);
                        break;
                    case 213:
                        chatInput.show();
                        break;
                    // Message 214 gives the view the session and vid; a failing vid lookup is
                    // ignored.
                    case 214:
                        try {
                            sessionView.setSession(multiVideoPlayer.getVid(), getController());
                        } catch (Exception e) {
                            // ignored
                        }
                        break;
                    case 215: {
                        SessionDesktop session = (SessionDesktop) getController();
                        if (session != null) {
                            session.getSessionRequests().setVideoQuality((Integer) message.obj);
                        }
                        break;
                    }
                    case 216: {
                        Session session = getController();
                        if (session != null) {
                            ((SessionDesktop) session).getSessionRequests().setFps((Integer) message.obj, false);
                        }
                        break;
                    }
                    // Message 217 shows the network tip for the current session.
                    case 217: {
                        Session session = getController();
                        if (session != null) {
                            // The network tip stays up for 3000 ms with the session's quality record.
                            networkTipView.showDelayed(3000L, TrackingEntryFactory.createSessionQualityEntry(session.sessionCallback));
                        }
                        break;
                    }
                    case 219: {
                        Session session = getController();
                        if (session != null) {
                            ((SessionDesktop) session).getSessionRequests().setCursorVisible((Boolean) message.obj);
                        }
                        break;
                    }
                    case 220:
                        setFullScreen((Boolean) message.obj);
                        break;
                    case 221:
                        saveScreenshot();
                        break;
                    // Message 501 with false releases the game pad.
                    case 501:
                        if (!(Boolean) message.obj) {
                            xpadBar.release();
                            xpadBar = null;
                        }
                        break;
                    // Message 617 with arg1 1 makes the gesture pad mouse-only.
                    case 617: {
                        boolean mouseOnly = message.arg1 == 1;
                        deviceInfo.setMouseGestureOnly(mouseOnly);
                        boolean showToggle = !mouseOnly && !trackpad.isShown();
                        playerView.getGesturePad().setMouseMode(mouseOnly).apply();
                        break;
                    }
                    // Message 618 switches view-only on or off.
                    case 618: {
                        boolean first = (Boolean) message.obj;
                        setViewOnlyMode(first);
                        break;
                    }
                    // Message 619 mutes or unmutes; the toolbar's inverted mark is set to muted
                    // when muted differs from the stored sound flag.
                    case 619: {
                        boolean muted = (Boolean) message.obj;
                        Session session = getController();
                        if (session instanceof SessionDesktop) {
                            ((SessionDesktop) session).getSessionRequests().setMuted(muted);
                            if (muted != toolbarSettings.isSoundEnabled()) {
                                toolbarSettings.setInverted(muted);
                            }
                        }
                        break;
                    }
                    case 620:
                        setTouchEnabled((Boolean) message.obj);
                        break;
                    case 621:
                        switchAnnotation(message.arg1);
                        break;
                    // Message 622 names annotation as blocked when obj is 0 and whiteboard for any
                    // other value.
                    case 622: {
                        String text;
                        String title;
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
                        sessionView.showKeyValue(title, text);
                        break;
                    }
                    case 623:
                        sessionView.showSummary(getSessionSummary());
                        break;
                    case 624: {
                        boolean analyze = (Boolean) message.obj;
                        setSoundEnabled2(analyze);
                        break;
                    }
                    case 625:
                        showUpgradeOffer((Boolean) message.obj, R.string.title_option);
                        break;
                    case 626:
                        sessionView.setPosition(R.string.title_option, R.string.msg_option_unsupported);
                        break;
                    // Message 700, sent 50 ms after onAttach, starts the time-limit check.
                    case 700:
                        scheduleTimeoutCheck();
                        break;
                    // Message 701 means the time limit was reached: the stream info is marked
                    // expired so later checks stop, and the view shows the message.
                    case 701: {
                        Session session = getController();
                        if (session != null && session.getStreamInfo() != null) {
                            session.getStreamInfo().expired = true;
                        }
                        sessionView.onPairingChanged((String) message.obj);
                        break;
                    }
                    case 702:
                        sessionView.showLoading();
                        break;
                    case 703:
                        sendSessionCommand(0, 0);
                        break;
                    case 704:
                        setMicrophoneEnabled((Boolean) message.obj);
                        break;
                    case 705:
                        sendSessionCommand(4, 1);
                        break;
                    case 706:
                        sendSessionCommand(5, 1);
                        break;
                    // Message 800 asks for the record-audio permission when the mic state equals
                    // Flags.second, and otherwise enables the mic.
                    case 800: {
                        Session session = getController();
                        if (session != null) {
                            SessionDesktop desktop = (SessionDesktop) session;
                            if (Flags.second == desktop.sessionController.getVoiceInfo().getMicState()) {
                                permissionManager.requestPermission(activity, REQUEST_AUDIO_PERMISSION,
                                        new RuntimePermissionRequester(new String[]{"android.permission.RECORD_AUDIO"},
                                                REQUEST_AUDIO_PERMISSION), false)
                                        .observe((LifecycleOwner) activity, permissionLiveData);
                                break;
                            }
                            desktop.sessionController.setMicEnabled(true);
                        }
                        break;
                    }
                    // Message 801 disables audio when the speaker state equals Flags.second or
                    // audio focus is 2, and enables it otherwise.
                    case 801: {
                        Session session = getController();
                        if (session != null) {
                            SessionDesktop desktop = (SessionDesktop) session;
                            boolean muted = Flags.second == desktop.sessionController.getVoiceInfo().getSpeakerState();
                            int focus = desktop.sessionController.getState().getAudioFocus();
                            logger.trace("isMuted:{}, focus:{}", muted, focus);
                            boolean disabled = muted || focus == 2;
                            desktop.sessionController.setAudioEnabled(!disabled);
                        }
                        break;
                    }
                    case 802: {
                        // The voice bar's first button, and Back before the quit (200): the voice call ends.
                        Session session = getController();
                        if (session != null) {
                            ((SessionDesktop) session).sessionController.startAudio();
                        }
                        break;
                    }
                    // Messages 900 and 902 show a swipe start image and, 500 ms later, its end
                    // image (901 and 903).
                    case 900:
                        dialogHelper.showImage(R.drawable.ic_swipe_left_start);
                        eventHandler.sendEmptyMessageDelayed(901, 500L);
                        break;
                    case 901:
                        dialogHelper.showImage(R.drawable.ic_swipe_left_end);
                        break;
                    case 902:
                        dialogHelper.showImage(R.drawable.ic_swipe_right_start);
                        eventHandler.sendEmptyMessageDelayed(903, 500L);
                        break;
                    case 903:
                        dialogHelper.showImage(R.drawable.ic_swipe_right_end);
                        break;
                    case 904:
                        dialogHelper.showImage(R.drawable.ic_swipe_up);
                        break;
                    case 905:
                        dialogHelper.showImage(R.drawable.ic_swipe_down);
                        break;
                    case 906:
                        dialogHelper.showImageWithBackground(R.drawable.ic_mode_locked, R.drawable.ic_hint);
                        break;
                    case 907:
                        dialogHelper.showImageWithBackground(R.drawable.ic_mode_unlocked, R.drawable.ic_hint);
                        break;
                    case 226:
                        refreshView();
                        break;
                    case 227:
                        if (sessionObserver != null) {
                            sessionObserver.reset();
                        }
                        break;
                    // Message 228 warns when option 2 is cleared.
                    case 228:
                        if (!BitSetHelper.getOrDefault(sessionBuilder.selection, 2, true)) {
                            sessionView.setPosition(0, R.string.msg_feature_unavailable);
                        }
                        break;
                    // Message 229: on a business server without team permission 32 and with
                    // business status 1 or 4, the upgrade offer shows (with a trial when the
                    // status is 1). Everything else reports recording as unavailable.
                    case 229:
                        if (!server.isPersonal()) {
                            FeatureManager policy = FeatureViewModel.getInstance().getFeatureSet();
                            if (!policy.checkTeamPermission("business_team", 32, false)
                                    && (policy.getBusinessTeamStatus() == 4 || policy.getBusinessTeamStatus() == 1)) {
                                showUpgradeOffer(policy.getBusinessTeamStatus() == 1, R.string.title_recording);
                                break;
                            }
                        }
                        sessionView.setPosition(R.string.title_recording, R.string.msg_recording_unavailable);
                        break;
                    // Message 230 starts recording unless a recording is already running.
                    case 230: {
                        Session session = getController();
                        if (session != null && !deviceInfo.isRecording()) {
                            startRecording(session);
                        }
                        break;
                    }
                    case 231: {
                        Session session = getController();
                        if (session != null) {
                            ((SessionDesktop) session).getSessionRequests().setBlankScreen(message.arg1 != 0);
                        }
                        break;
                    }
                    case 232: {
                        Session session = getController();
                        if (session != null) {
                            ((SessionDesktop) session).getSessionRequests().setLockKbd(message.arg1 != 0);
                        }
                        break;
                    }
                    // Message 233 lists the active restrictions one per line: code 1 as the
                    // limited feature, code 2 as the audio limit.
                    case 233: {
                        String title = activity.getString(R.string.policy_restriction_title);
                        StringBuffer buffer = new StringBuffer();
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
                        sessionView.showKeyValue(title, buffer.toString());
                        break;
                    }
                    // Message 236 carries the requested audio level and format; the level is
                    // tracked only when feature 6 is supported.
                    case 236: {
                        Session session = getController();
                        if (session != null) {
                            int level = message.arg1;
                            AudioFormat format = (AudioFormat) message.obj;
                            if (session.serverInfo.getFeatOp().isSupported(6)) {
                                session.trackingCollector.addValue(6, level);
                            }
                            ((SessionDesktop) session).getSessionRequests().requestAudioQuality(format, level, false);
                        }
                        break;
                    }
                    // Message 237 offers the trial when arg1 is non-zero; arg2 is the title, or 0
                    // for the frame-rate title.
                    case 237:
                        showUpgradeOffer(message.arg1 != 0, message.arg2 != 0 ? message.arg2 : R.string.title_frame_rate);
                        break;
                    case 238:
                        showUpgradeOffer((Boolean) message.obj, R.string.title_option);
                        break;
                    // Message 239 traced: option 0 mutes voice and audio, 1 only audio, 2 only
                    // voice, and 3 neither.
                    case 239: {
                        int option = message.arg1;
                        Session session = getController();
                        if (session != null) {
                            // The sound row's two checks: 0 both muted, 1 mic muted, 2 sound muted, 3
                            // none (as getSpacing reads them back). It is tracked before being split.
                            session.trackingCollector.addValue(10, ClipboardSyncTracking.modeToValue(option));
                            SessionDesktop desktop = (SessionDesktop) session;
                            desktop.sessionController.setVoiceMute(option == 0 || option == 2);
                            desktop.sessionController.setAudioMute(option == 0 || option == 1);
                        }
                        break;
                    }
                    case 240:
                        showUpgradeOffer((Boolean) message.obj, R.string.title_option);
                        break;
                    case 241:
                        showUpgradeOffer((Boolean) message.obj, R.string.title_audio_quality);
                        break;
                    case 242:
                        showUpgradeOffer((Boolean) message.obj, R.string.title_video_quality);
                        break;
                    // Message 243 switches to another of the computer's sessions, given by id.
                    case 243: {
                        Session session = getController();
                        if (session instanceof SessionDesktop) {
                            int streamerId = (Integer) message.obj;
                            ((SessionDesktop) session).getSessionRequests().switchSession(streamerId);
                        }
                        break;
                    }
                    // Message 244 ignores any failure to open the settings.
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
                    // Messages 246 and 247 only warn when local access or file transfer is not
                    // supported.
                    case 246:
                        if (!server.isRemoteSessionSupported()) {
                            sessionView.setPosition(R.string.title_local_access, R.string.msg_not_supported);
                        }
                        break;
                    case 247:
                        if (!server.hasFileTransferPermission()) {
                            sessionView.setPosition(R.string.title_data_access, R.string.msg_not_supported);
                        }
                        break;
                    // Message 504: 0 shows the toolbar and 1 dismisses its panels.
                    case 504: {
                        int action = message.arg1;
                        if (action == 0) {
                            sessionObserver.showToolbar();
                        } else if (action == 1) {
                            sessionObserver.dismissAll();
                            sessionObserver.isExpanded();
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
                        showXpadHint(message.arg1, message.arg2);
                        break;
                    case 509:
                        break;
                    case 510:
                        sessionView.updateLockStatus(getLockStatus());
                        break;
                    case 600:
                        if (WhiteboardConfig.hideToolbar) {
                            sessionView.enterWhiteboardMode();
                        }
                        break;
                    // Message 601 enters the whiteboard layout: panels dismissed, trackpad hidden,
                    // keyboard mode on.
                    case 601:
                        sessionObserver.dismissAll();
                        sessionObserver.isExpanded();
                        trackpad.hide();
                        if (WhiteboardConfig.hideToolbar) {
                            sessionView.exitWhiteboardMode();
                        }
                        sessionView.setKeyboardMode(true);
                        break;
                    // Messages 602, 605 and 606 end the whiteboard and name who closed it: this
                    // side, the peer or the host.
                    case 602:
                    case 605:
                    case 606: {
                        if (whiteboard != null && whiteboard.isDrawable()) {
                            try {
                                if (WhiteboardConfig.hideToolbar) {
                                    sessionView.exitWhiteboardMode();
                                }
                            } catch (Exception e) {
                                // ignored
                            }
                            whiteboard.disableInput();
                            if (getController() != null) {
                                whiteboard.unregisterReceivers(((SessionDesktop) getController()).cmdReceiver);
                                whiteboard.unregisterDataReceiver(((SessionDesktop) getController()).dataReceiver);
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
                    // Message 608 shows its text as a toast.
                    case 608:
                        new Bundle().putString("Message", (String) message.obj);
                        sessionView.showToast((String) message.obj);
                        break;
                    case 609:
                        new Bundle().putString("Title", (String) message.obj);
                        break;
                    // Message 610 toggles the pointer overlay and enables or disables the
                    // toolbar's cursor row with it.
                    case 610:
                        if (pointerOverlay.isShowing()) {
                            pointerOverlay.hide();
                            toolbarSettings.getCursorWidget().setEnabled(false);
                            break;
                        }
                        pointerOverlay.show();
                        toolbarSettings.getCursorWidget().setEnabled(true);
                        break;
                    // Message 611 opens widget editing with the current positions of the pointer
                    // overlay, scrollbar and mouse buttons for this orientation.
                    case 611: {
                        widgetView.clear();
                        int orientation = context.getResources().getConfiguration().orientation;
                        widgetView.addWidget(pointerOverlay.createView(orientation));
                        widgetView.addWidget(scrollBar.getPosition(orientation));
                        widgetView.addWidget(trackpad.getPanel().getLeftMouse().resolveLayout(orientation));
                        widgetView.addWidget(trackpad.getPanel().getRightMouse().resolveLayout(orientation));
                        widgetView.show();
                        keyboardPresenter.hideAllKeyboards();
                        break;
                    }
                    // Message 612 places each widget at its edited position; the scrollbar takes
                    // top before left.
                    case 612: {
                        List positions = (List) message.obj;
                        if (positions != null && positions.size() > 0) {
                            for (WidgetPosition position : (List<WidgetPosition>) positions) {
                                switch (position.viewType) {
                                    case ARROWKEY:
                                        pointerOverlay.moveTo((int) position.left, (int) position.top);
                                        break;
                                    case SCOLLBAR:
                                        scrollBar.showAt((int) position.top, (int) position.left);
                                        break;
                                    case MOUSELEFT:
                                    case MOUSERIGHT:
                                        trackpad.placeWidget(position.viewType, (int) position.left, (int) position.top);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                        break;
                    }
                    // Message 613 toggles the scrollbar and enables or disables the toolbar's
                    // keyboard row with it.
                    case 613:
                        if (scrollBar.isShown()) {
                            scrollBar.hide();
                            toolbarSettings.getKeyboardWidget().setEnabled(false);
                            break;
                        }
                        scrollBar.show();
                        toolbarSettings.getKeyboardWidget().setEnabled(true);
                        break;
                    // Message 614 with arg1 1 turns on one-finger panning.
                    case 614: {
                        boolean scrollOnly = message.arg1 == 1;
                        playerView.getGesturePad().setOneFingerPan(scrollOnly).apply();
                        break;
                    }
                    // Message 615 worked example: a toolbar locked at the bottom and expanded with
                    // height 120 gives the view, trackpad and gesture pad a BOTTOM offset of 120
                    // and calls setKeyCount(101, 120); when not expanded, the offsets and count
                    // are 0.
                    case 615:
                        if (toolbarSettings != null) {
                            boolean bottom = toolbarSettings.isLocked();
                            boolean expanded = toolbarSettings.isExpanded();
                            sessionView.setToolbarOffset(bottom ? Gravity.BOTTOM : Gravity.TOP,
                                    expanded ? sessionObserver.getHeight() : 0);
                            trackpad.setVerticalMargin(bottom ? Gravity.BOTTOM : Gravity.TOP,
                                    expanded ? sessionObserver.getHeight() : 0);
                            playerView.getGesturePad().setMargin(bottom ? Gravity.BOTTOM : Gravity.TOP,
                                    expanded ? sessionObserver.getHeight() : 0);
                            if (bottom && expanded) {
                                keyboardPresenter.setKeyCount(101, sessionObserver.getHeight());
                            } else {
                                keyboardPresenter.setKeyCount(101, 0);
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
        sessionCallback = new com.galsario.remote.session.SessionView.ToolbarStateSource() {
            @Override
            public ToolbarRequests.ObservableValue<ToolbarRequests.ToggleIntResource> observeRecording() {
                return usbState;
            }

            @Override
            public ToolbarRequests.ObservableValue<ToolbarRequests.FlagResource> observeZoom() {
                return lockState;
            }

            @Override
            public ToolbarRequests.ObservableValue<ToolbarRequests.FpsResource> observeQuality() {
                return fpsState;
            }

            @Override
            public ToolbarRequests.ObservableValue<ToolbarRequests.VideoResource> observeNetwork() {
                return videoQualityState;
            }

            @Override
            public ToolbarRequests.ObservableValue<ToolbarRequests.AudioResource> observeSessionInfo() {
                return audioState;
            }

            @Override
            public ToolbarRequests.ObservableValue<ToolbarRequests.ToggleResource> observeCursor() {
                return viewState;
            }

            @Override
            public ToolbarRequests.ObservableValue<Long> observeElapsed() {
                return durationState;
            }

            @Override
            public ToolbarRequests.ObservableValue<ToolbarRequests.BooleanStateResource> observeSecurity() {
                return loadModeState;
            }

            @Override
            public ToolbarRequests.ObservableValue<ToolbarRequests.TouchModeResource> observeDisplay() {
                return touchModeState;
            }

            @Override
            public ToolbarRequests.ObservableValue<ToolbarRequests.TrialResource> observeFps() {
                return policyState;
            }

            @Override
            public ToolbarRequests.ObservableValue<ToolbarRequests.ModeResource> observeClipboard() {
                return displayState;
            }

            @Override
            public ToolbarRequests.ObservableValue<Boolean> observeMuted() {
                return keyboardEnabledData;
            }

            @Override
            public ToolbarRequests.ObservableValue<ToolbarRequests.AnnotationResource> observeMenu() {
                return annotationState;
            }

            @Override
            public ToolbarRequests.ObservableValue<ToolbarRequests.QualityResource> observeTimeline() {
                return sessionInfoState;
            }
        };
        lockState = new ToolbarRequests.ObservableValue<>();
        viewState = new ToolbarRequests.ObservableValue<>();
        keyboardEnabledData = new ToolbarRequests.ObservableValue<>();
        fpsState = new ToolbarRequests.ObservableValue<>();
        audioState = new ToolbarRequests.ObservableValue<>();
        annotationState = new ToolbarRequests.ObservableValue<>();
        videoQualityState = new ToolbarRequests.ObservableValue<>();
        durationState = new ToolbarRequests.ObservableValue<>();
        touchModeState = new ToolbarRequests.ObservableValue<>();
        policyState = new ToolbarRequests.ObservableValue<>();
        sessionInfoState = new ToolbarRequests.ObservableValue<>();
        displayState = new ToolbarRequests.ObservableValue<>();
        loadModeState = new ToolbarRequests.ObservableValue<>();
        usbState = new ToolbarRequests.ObservableValue<>();
        // For an IDLE result, levels 2 to 5 report the blank-screen request's failure, and a
        // success with first TRUE counts tracking item 1. Every non-null result updates the
        // toolbar with the loading flag and both values.
        overlayLiveData = resource -> {
            if (resource == null) {
                return;
            }
            if (resource.type == SessionFlags.SessionFlagType.IDLE) {
                int error = resource.getLevel();
                if (error == 2) {
                    sessionView.setPosition(R.string.title_lock_request, R.string.msg_request_failed);
                } else if (error == 3) {
                    sessionView.setPosition(R.string.title_lock_request, R.string.msg_request_denied);
                } else if (error == 4) {
                    sessionView.setPosition(R.string.title_lock_request, R.string.msg_request_timeout);
                } else if (error == 5) {
                    sessionView.setPosition(R.string.title_lock_request, R.string.msg_request_busy);
                } else if (Boolean.TRUE == resource.first) {
                    Session session = getController();
                    if (session != null) {
                        session.trackingCollector.incrementCount(1);
                    }
                }
            }
            ToolbarRequests.FlagResource state = new ToolbarRequests.FlagResource(
                    resource.type == SessionFlags.SessionFlagType.LOADING, resource.first, resource.second);
            lockState.onValueChanged(state);
        };
        // Same pattern for the keyboard lock, which counts tracking item 2.
        fileLiveData = resource -> {
            if (resource == null) {
                return;
            }
            if (resource.phase == com.galsario.remote.session.ViewState.Phase.IDLE) {
                int error = resource.getProgress();
                if (error == 1) {
                    sessionView.setPosition(R.string.title_view_request, R.string.msg_request_failed);
                } else if (error == 2) {
                    sessionView.setPosition(R.string.title_view_request, R.string.msg_request_denied);
                } else if (error == 3) {
                    sessionView.setPosition(R.string.title_view_request, R.string.msg_request_timeout);
                } else if (error == 4) {
                    sessionView.setPosition(R.string.title_view_request, R.string.msg_request_rejected);
                } else if (Boolean.TRUE == resource.primary) {
                    Session session = getController();
                    if (session != null) {
                        session.trackingCollector.incrementCount(2);
                    }
                }
            }
            // The snapshot's secondary is the state asked for, its primary the one the computer reports.
            ToolbarRequests.ToggleResource state = new ToolbarRequests.ToggleResource(
                    resource.phase == com.galsario.remote.session.ViewState.Phase.LOADING, resource.secondary, resource.primary);
            viewState.onValueChanged(state);
        };
        // A switch to another of the computer's sessions: the toolbar's session rows wait while it is pending.
        resultLiveData = resource -> usbState.onValueChanged(new ToolbarRequests.ToggleIntResource(
                resource.state == SessionStates.SessionState.LOADING, resource.count));
        recordLiveData = new Observer<ResourceConstants.ResourceState>() {
            @Override
            public void onChanged(ResourceConstants.ResourceState resource) {
                logger.debug("[{}] fpsObs changed:{}", getLogTag(), resource);
                // Errors show only for foreground requests: 1 unsupported, 2 denied, 3 a brief
                // notice. The title includes the frame rate's label when the request maps to one.
                int error = resource.getError();
                if (error != 0 && Boolean.FALSE.equals(resource.background)) {
                    Resources resources = context.getResources();
                    FpsToolbarItem.FrameRate level = FpsToolbarItem.FrameRate.fromFps(resource.request, null);
                    String title;
                    if (level != null) {
                        title = resources.getString(R.string.title_frame_rate) + " - " + resources.getString(level.labelRes);
                    } else {
                        title = resources.getString(R.string.title_frame_rate);
                    }
                    if (error == 1) {
                        sessionView.showKeyValue(title, resources.getString(R.string.msg_option_unsupported));
                    } else if (error == 2) {
                        sessionView.showKeyValue(title, resources.getString(R.string.msg_option_denied));
                    } else if (error == 3) {
                        sessionView.showBrief(title);
                    }
                }
                // A settled request equal to the current rate is saved as the preferred rate.
                if (resource.state == ResourceConstants.LoadState.IDLE && ObjectsExt.nullSafeEquals(resource.request, resource.fps)
                        && resource.fps != null && Boolean.FALSE.equals(resource.background)) {
                    toolbarSettings.setBarHeight(resource.fps);
                }
                // Business servers pass the team status for the toolbar's upgrade row; personal
                // servers pass 0.
                int fpsPolicy = !server.isPersonal() ? FeatureViewModel.getInstance().getFeatureSet().getBusinessTeamStatus() : 0;
                fpsState.onValueChanged(new ToolbarRequests.FpsResource(ResourceConstants.LoadState.LOADING == resource.state,
                        resource.request, resource.fps, resource.max, resource.featMax, fpsPolicy));
                // Example: fps 60 with a maximum of 30 forces setFps(30, true).
                if (resource.max != null) {
                    Integer current = resource.fps;
                    if (current != null && current.intValue() > resource.max.intValue()) {
                        SessionDesktop session = (SessionDesktop) getController();
                        if (session != null) {
                            logger.info("[{}] Try to force downgrade the FPS from {} to {} due to policy limitation",
                                    getLogTag(), resource.fps, resource.max);
                            session.getSessionRequests().setFps(resource.max, true);
                        }
                    }
                }
            }
        };
        policyRestrictions = new FeatureSet(value -> deviceInfo.setPolicyFlags(value));
        connectLiveData = new Observer<PolicyConstants.AudioResource>() {
            @Override
            @SuppressLint("SwitchIntDef")
            public void onChanged(PolicyConstants.AudioResource resource) {
                // The toolbar is updated only when the session has a policy value. A failed
                // foreground request shows its reason, and any failed request resets the session's
                // audio. Otherwise the limit is enforced, the saved quality is applied on the
                // first report and a settled quality is saved.
                if (resource != null) {
                    logger.trace("on audio quality changed:{}", resource);
                    boolean loading = resource.isLoading();
                    SessionDesktop session = (SessionDesktop) getController();
                    AudioQuality target = null;
                    PolicyConstants.AudioPolicy policy;
                    if (session != null) {
                        policy = session.getSessionRequests().muteState.getValue();
                    } else {
                        policy = null;
                    }
                    if (policy != null) {
                        FeatureManager featurePolicy = FeatureViewModel.getInstance().getFeatureSet();
                        int audioPolicy = featurePolicy != null ? featurePolicy.getBusinessTeamStatus() : 0;
                        audioState.onValueChanged(new ToolbarRequests.AudioResource(loading, resource.request, resource.format, policy, audioPolicy));
                    }
                    if (!loading) {
                        if (resource.hasError()) {
                            int error = resource.getError();
                            if (Boolean.FALSE.equals(resource.background)) {
                                AudioQuality quality = AudioQuality.fromFormat(resource.request, null);
                                Resources resources = context.getResources();
                                if (error == 1) {
                                    String title = quality != null
                                            ? resources.getString(R.string.title_audio_quality) + " - " + resources.getString(quality.labelResId)
                                            : resources.getString(R.string.title_audio_quality);
                                    sessionView.showKeyValue(title, resources.getString(R.string.msg_option_unsupported));
                                } else if (error == 2) {
                                    String title = quality != null
                                            ? resources.getString(R.string.title_audio_quality) + " - " + resources.getString(quality.labelResId)
                                            : resources.getString(R.string.title_audio_quality);
                                    sessionView.showKeyValue(title, resources.getString(R.string.msg_option_denied));
                                } else if (error == 3) {
                                    sessionView.setPosition(R.string.title_audio_quality, R.string.msg_audio_unavailable);
                                } else if (error == 4) {
                                    sessionView.setPosition(R.string.title_audio_quality, R.string.policy_audio_limited);
                                }
                            }
                            if (session != null) {
                                session.getSessionRequests().resetAudio();
                                return;
                            }
                        } else {
                            if (policy != null) {
                                // The limit is the smaller of the policy and team maximums, or
                                // whichever one exists. Example: policy 3 and team 2 give 2, so a
                                // current level of 3 targets level 2.
                                Integer limit = policy.getPolicyMax();
                                Integer teamLimit = policy.getFeatMax();
                                if (limit != null && teamLimit != null) {
                                    limit = Math.min(limit.intValue(), teamLimit.intValue());
                                } else if (limit == null) {
                                    limit = teamLimit;
                                }
                                if (limit != null) {
                                    AudioFormat current = resource.format;
                                    if (current != null) {
                                        AudioQuality currentQuality = AudioQuality.fromFormat(current, null);
                                        if (currentQuality != null && currentQuality.level > limit.intValue()) {
                                            target = AudioQuality.fromIndex(limit, null);
                                            if (target != null) {
                                                logger.info("[{}] Try to force downgrade the Audio Quality from {} to {} due to policy limitation",
                                                        getLogTag(), currentQuality.level, target.level);
                                            }
                                        }
                                    }
                                }
                            }
                            // With no request yet, the saved quality (MEDIUM when unknown)
                            // replaces the target when there is none or when the saved level is
                            // lower, and a stored mute is applied.
                            if (resource.request == null) {
                                AudioFormat current = resource.format;
                                if (current != null && current.isValid()) {
                                    int savedQuality = toolbarSettings.getOrientation();
                                    boolean hasAudio2 = serverInfo.getFeatOp().isSupported(6);
                                    if (hasAudio2 && session != null) {
                                        AudioQuality saved = AudioQuality.fromIndex(savedQuality, AudioQuality.MEDIUM);
                                        if (target == null || saved != null && saved.level < target.level) {
                                            logger.debug("Try to apply the TobPrefs in-session audio quality settings: audioQuality:{}, hasAudio2:{}",
                                                    savedQuality, hasAudio2);
                                            target = saved;
                                        }
                                    }
                                    boolean muted = toolbarSettings.isSoundEnabled();
                                    logger.trace("Try to apply the in-session audio mute settings: isMute:{}", muted);
                                    if (muted && session != null) {
                                        session.getSessionRequests().setMuted(true);
                                    }
                                }
                            }
                            // When request and format are equal, the confirmed level becomes the
                            // saved one.
                            if (ObjectsExt.nullSafeEquals(resource.request, resource.format)) {
                                AudioQuality quality = AudioQuality.fromFormat(resource.format, AudioQuality.MEDIUM);
                                if (quality != null && quality.level != toolbarSettings.getOrientation()) {
                                    logger.info("TobPrefs save AudioQuality option:{}", quality.level);
                                    toolbarSettings.setOrientation(quality.level);
                                }
                            }
                            // One request covers both the policy downgrade and the saved quality.
                            if (session != null && target != null) {
                                session.getSessionRequests().requestAudioQuality(target.format, target.level, true);
                            }
                        }
                    }
                }
            }
        };
        // Restriction 2 follows policy.isConcurrentLimited(). The toolbar audio state is refreshed on
        // every non-null policy. Loading, requested and current come from the session's quality
        // when there is one, otherwise false and null.
        closeLiveData = policy -> {
            if (policy == null) {
                return;
            }
            SessionDesktop session = (SessionDesktop) getController();
            if (policy.isConcurrentLimited()) {
                policyRestrictions.add(2);
            } else {
                policyRestrictions.remove(2);
            }
            PolicyConstants.AudioResource quality;
            if (session != null) {
                quality = session.getSessionRequests().audioQualityState.getValue();
            } else {
                quality = null;
            }
            FeatureManager featurePolicy = FeatureViewModel.getInstance().getFeatureSet();
            int audioPolicy = featurePolicy != null ? featurePolicy.getBusinessTeamStatus() : 0;
            audioState.onValueChanged(new ToolbarRequests.AudioResource(quality != null ? quality.isLoading() : false,
                    quality != null ? quality.request : null, quality != null ? quality.format : null, policy, audioPolicy));
            if (quality != null) {
                // Same limit rule as the quality observer; a downgrade happens only for a settled
                // format above the limit.
                Integer limit = policy.getPolicyMax();
                Integer teamLimit = policy.getFeatMax();
                if (limit != null && teamLimit != null) {
                    limit = Math.min(limit.intValue(), teamLimit.intValue());
                } else if (limit == null) {
                    limit = teamLimit;
                }
                if (limit != null && quality.format != null && !quality.isLoading()) {
                    AudioQuality current = AudioQuality.fromFormat(quality.format, null);
                    if (current != null && current.level > limit.intValue() && session != null) {
                        AudioQuality target = AudioQuality.fromIndex(limit, null);
                        if (target != null) {
                            logger.info("[{}] AudioPolicyChanged, Try to force downgrade the Audio Quality from {} to {} due to policy limitation",
                                    getLogTag(), current.level, target.level);
                            session.getSessionRequests().requestAudioQuality(target.format, target.level, true);
                        }
                    }
                }
            }
        };
        networkLiveData = new Observer<ResourceUtils.Resource>() {
            @Override
            public void onChanged(ResourceUtils.Resource resource) {
                logger.trace("on video quality changed:{}", resource);
                if (resource != null) {
                    // Errors 1 and 2 report the video quality as unsupported or denied.
                    int error = resource.getError();
                    if (error == 1) {
                        sessionView.setPosition(R.string.title_video_quality, R.string.msg_option_unsupported);
                    } else if (error == 2) {
                        sessionView.setPosition(R.string.title_video_quality, R.string.msg_option_denied);
                    }
                    // A settled request equal to the mode is saved, unless it already equals the
                    // saved quality (preference 9 mapped through the toolbar settings).
                    if (resource.state == ResourceUtils.ResourceState.IDLE) {
                        Integer requested = resource.request;
                        if (requested != null && ObjectsExt.nullSafeEquals(requested, resource.mode)) {
                            int defaultQuality = (Integer) preferenceStore.getValue(9, 0);
                            int savedQuality = toolbarSettings.mapFromQuality(defaultQuality);
                            if (resource.request.intValue() != savedQuality) {
                                toolbarSettings.setQuality(resource.request);
                            }
                        }
                    }
                    boolean adjustable = updateVideoPolicy(resource);
                    // With no request yet, the saved quality is applied when it differs from
                    // current, quality is adjustable, and the service quality flags allow it. The
                    // saved quality defaults to preference 9, which itself defaults to 0. Flags
                    // that cannot be read count as allowing. resource.mode is unboxed here, so
                    // it must be non-null whenever requested is null.
                    if (resource.request == null) {
                        int defaultQuality = (Integer) preferenceStore.getValue(9, 0);
                        int savedQuality = toolbarSettings.mapFromQuality(defaultQuality);
                        if (savedQuality != resource.mode.intValue()) {
                            com.galsario.remote.FlagChecker flags = null;
                            try {
                                flags = com.galsario.remote.service.PolicyManager.getInstance().getPolicy()
                                        .getFeatureControl().videoProfileFor(server.isPersonal());
                            } catch (Exception e) {
                                // ignored
                            }
                            if ((flags == null || flags.isSet(0)) && adjustable) {
                                logger.trace("Try to apply the in-session video quality settings: videoQuality:{}", savedQuality);
                                SessionDesktop session = (SessionDesktop) getController();
                                if (session != null) {
                                    session.getSessionRequests().setVideoQuality(savedQuality);
                                }
                            }
                        }
                    }
                }
            }
        };
        errorLive = new Observer<Exception>() {
            @Override
            public void onChanged(Exception error) {
                if (error != null) {
                    Toast.makeText(activity, R.string.msg_operation_failed, Toast.LENGTH_LONG).show();
                    if (getController() != null) {
                        ((SessionDesktop) getController()).getSessionRequests().clearError();
                    }
                }
            }
        };
        sessionStateLive = new Observer<LoadMode.LoadSnapshot>() {
            @Override
            public void onChanged(LoadMode.LoadSnapshot resource) {
                if (resource == null) {
                    return;
                }
                ToolbarRequests.BooleanStateResource state = new ToolbarRequests.BooleanStateResource(
                        resource.phase == LoadMode.LoadPhase.LOADING, resource.primary, resource.secondary);
                loadModeState.onValueChanged(state);
            }
        };
        xpadEditListener = new HelpItemListener() {
            @Override
            public void onItemSelected(int which, int value) {
                Message message = eventHandler.obtainMessage(508);
                message.arg1 = 2;
                message.arg2 = 1;
                message.sendToTarget();
            }

            @Override
            public void onClose() {
            }

            @Override
            public void onCancel() {
                eventHandler.obtainMessage(109).sendToTarget();
            }
        };
        xpadDialogListener = new HelpItemListener() {
            @Override
            public void onItemSelected(int which, int value) {
                eventHandler.obtainMessage(109).sendToTarget();
            }

            @Override
            public void onClose() {
            }

            @Override
            public void onCancel() {
                eventHandler.obtainMessage(109).sendToTarget();
            }
        };
        // The handler is created here, after handlerCallback. The listeners above only use it when
        // called.
        eventHandler = new SessionEventHandler(handlerCallback);
        toolbarHeightListener = new com.galsario.remote.session.SessionView.VisibilityListener() {
            @Override
            public void onVisibilityChanged(com.galsario.remote.session.SessionView view, boolean visible) {
                view.getHeight();
            }
        };
        featureAvailability = new FeatureAvailability();
        featureLiveData = new Observer<FeatureManager>() {
            @Override
            public void onChanged(FeatureManager policy) {
                // server.isPersonal() is read before the null check, so server must already be set
                // when features arrive.
                boolean personal = server.isPersonal();
                if (policy != null) {
                    // Primary availability uses RMM team permission 4 on RMM-authenticated
                    // servers, support permission 4 on personal ones, and team permission 4 with
                    // extended 22 on business ones.
                    if (server.isRmmAuth()) {
                        featureAvailability.setExtendedEnabled(false);
                        featureAvailability.setPrimaryEnabled(policy.checkTeamPermission("rmm_team", 4, false));
                    } else if (personal) {
                        featureAvailability.setExtendedEnabled(false);
                        featureAvailability.setPrimaryEnabled(policy.hasSupportPermission(4));
                    } else {
                        featureAvailability.setExtendedEnabled(policy.checkTeamPermission("business_team", 22, false));
                        featureAvailability.setPrimaryEnabled(policy.checkTeamPermission("business_team", 4, false));
                    }
                    logger.trace(featureAvailability.toString());
                    featureAvailability.notifyObservers();
                    SessionDesktop session = (SessionDesktop) getController();
                    if (session != null) {
                        // The session's frame-rate ceiling is rebuilt from the new features, and
                        // the video row is refreshed with them.
                        QualityPolicy qualityPolicy = new QualityPolicyBuilder(policy)
                                .setPersonal(server.isPersonal())
                                .setTeamType(policy.getTeam(FeatureManager.businessTeam) != null ? policy.getTeam(FeatureManager.businessTeam).getTeamType() : null)
                                .build();
                        session.getSessionRequests().setMaxFps(qualityPolicy != null ? qualityPolicy.limit : null);
                        // the display panel's upgrade row follows the plan's trial status (a trial started from its offer)
                        if (session.getSessionRequests().videoQualityState.getValue() != null) {
                            updateVideoPolicy(session.getSessionRequests().videoQualityState.getValue());
                        }
                    }
                }
            }
        };
        videoViewListener = new VideoViewContainer() {
            @Override
            @androidx.annotation.UiThread
            public void removeView(VideoSurfaceHolder view) {
                logger.trace("");
                if (view != null) {
                    sessionView.removeView(view.getView());
                }
            }

            @Override
            @androidx.annotation.UiThread
            public void addView(VideoSurfaceHolder view) {
                logger.trace("");
                if (view == null) {
                    return;
                }
                sessionView.addView(view.getView());
                // Surface views are initialized with the zoom controller when they are added.
                view.initialize(pointerHandler, context);
            }

            @Override
            public Context getContext() {
                return context;
            }
        };
        serviceSessionListener = new SessionEventListener();
        pendingRecording = false;
        sessionService = new ClientServiceProxy() {
            @Override
            public void onBound(ClientServiceApi service) {
                service.registerSessionListener(serviceSessionListener);
                channel.attachService(sessionId, service);
                inputHandler.bind(sessionId, service);
                SessionDesktop session = (SessionDesktop) getSession(sessionId);
                logger.trace("this:{}, session:{}", SessionPresenterImpl.this, session);
                if (session != null) {
                    // Network types other than "1" and "2" show the mobile-network toast when
                    // audio permission is held. Type "2" with flag 34 shows the network dialog
                    // unless networkTipShown is set.
                    if (!"2".equals(NetworkUtils.getNetworkType(context)) && hasAudioPermission
                            && !"1".equals(NetworkUtils.getNetworkType(context))) {
                        eventHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(context, context.getResources().getString(R.string.msg_mobile_network),
                                        Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                    if (!networkTipShown && "2".equals(NetworkUtils.getNetworkType(context)) && (Boolean) featureFlags.get(34)) {
                        eventHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                sessionView.showOptionDialog(true, networkTipListener);
                            }
                        });
                    }
                    sessionBuilder = session.sessionOptions;
                    // the session is loaded: its log id is awaited (onSessionLogId)
                    hasPendingLoad = true;
                    BitSet options = sessionBuilder.selection;
                    // Options 18 and 19 (absent counts as set) decide restriction 1 and the
                    // toolbar's drawing and eraser availability.
                    if (BitSetHelper.getOrDefault(options, 18, true) && BitSetHelper.getOrDefault(options, 19, true)) {
                        policyRestrictions.remove(1);
                    } else {
                        policyRestrictions.add(1);
                    }
                    policyState.onValueChanged(new ToolbarRequests.TrialResource(BitSetHelper.getOrDefault(options, 18, true),
                            BitSetHelper.getOrDefault(options, 19, true)));
                    if (usbManager != null) {
                        observeUsbDevices(session);
                    }
                }
                if (toolbarSettings != null) {
                    // The stored frame rate (preference 8, default 30) and cursor visibility are
                    // applied as soon as the service is bound, provided the toolbar settings
                    // exist.
                    int defaultFps = (Integer) preferenceStore.getValue(8, 30);
                    int fps = toolbarSettings.mapToQuality(defaultFps);
                    logger.trace("Try to apply the in-session video FPS settings FPS:{}, show cursor:{}",
                            fps, toolbarSettings.isMinimized());
                    if (session != null) {
                        session.getSessionRequests().setFps(fps, true);
                        session.getSessionRequests().setCursorVisible(toolbarSettings.isMinimized());
                    }
                }
                logger.trace("session:{}, mSessionId:{}", session, sessionId);
                // A known session id with no session makes the view reconnect.
                if (session == null && sessionId != 0L) {
                    sessionView.startConnect(sessionId, null, SessionEof.DISCONNECTED);
                }
                if (session != null) {
                    com.galsario.remote.session.builder.WatermarkConfig watermark = session.getSessionInfo();
                    FeatureManager policy = FeatureViewModel.getInstance().getFeatureSet();
                    // The watermark needs flag 18, watermark info and plan permission (support 37
                    // or team 36). It is added at most once, as the bottom child of the picture.
                    boolean watermarkEnabled = server.isPersonal()
                            ? policy.hasSupportPermission(37) : policy.checkTeamPermission("business_team", 36, false);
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
                    // Auto-start recording goes through message 116, and a recording left pending
                    // is retried now.
                    SessionRecOption recOption = recOptionProvider.get();
                    boolean recordingAllowed = server.hasCapability(4);
                    if (recOption.autoStart && recordingAllowed) {
                        eventHandler.sendMessage(eventHandler.obtainMessage(116, Boolean.TRUE));
                    }
                    if (pendingRecording) {
                        startRecording();
                    }
                }
                if (session == null || session.status == Session.SessionStatus.STATUS_SESSION_STOP) {
                    logger.warn("[{}] session already removed or stopped, not need to wait onSessionUpdate avoid race condition",
                            getLogTag());
                    serviceSessionListener.onSessionEventChanged(sessionId, Session.SessionStatus.STATUS_SESSION_STOP, session);
                }
            }

            // Undoes onBound's registrations; the session observers stay until unbindSession runs.
            @Override
            public void onUnbound(ClientServiceApi service) {
                logger.trace("this:{}", SessionPresenterImpl.this);
                if (service != null) {
                    service.unregisterSessionListener(serviceSessionListener);
                    channel.detachService(sessionId, service);
                    inputHandler.unbind(sessionId, service);
                }
            }

            // Unbinding also tears down the session wiring, unlike onUnbound.
            @Override
            public void onUnbinding(ClientServiceApi service) {
                logger.trace("");
                if (service != null) {
                    service.unregisterSessionListener(serviceSessionListener);
                    channel.detachService(sessionId, service);
                    inputHandler.unbind(sessionId, service);
                    unbindSession(sessionId, getSession(sessionId));
                }
            }
        };
        whiteboardCallback = new WhiteboardController2.InputStateListener() {
            @Override
            public void setMouseEnabled(boolean enabled) {
                Session session = getController();
                if (session == null) {
                    return;
                }
                session.setOption(ClientService.SessionOption.OPT_ENABLE_MOUSE_CMD_MODE, enabled ? 1 : 0);
            }

            @Override
            public void setKeyboardEnabled(boolean enabled) {
                Session session = getController();
                if (session == null) {
                    return;
                }
                session.setOption(ClientService.SessionOption.OPT_ENABLE_KBD_CMD_MODE, enabled ? 1 : 0);
            }
        };
        outputLiveData = new Observer<com.galsario.remote.video.output.Resource>() {
            @Override
            public void onChanged(com.galsario.remote.video.output.Resource resource) {
                logger.trace("[{}] videoObserver, resource:{}", getLogTag(), resource);
                if (resource != null) {
                    SessionDesktop session = (SessionDesktop) getController();
                    if (session != null) {
                        try {
                            int sourceId;
                            try {
                                sourceId = multiVideoPlayer.getVid();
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
                            // INIT or STOPPED starts the player with its own policy or the
                            // default. STARTED attaches the output and stops observing, so each
                            // bind attaches the output once.
                            switch (resource.status) {
                                case INIT:
                                case STOPPED: {
                                    VideoPolicy renderer = player.getPolicy();
                                    player.start(renderer == null ? VideoPolicy.defaultPolicy() : renderer);
                                    return;
                                }
                                case STARTED:
                                    attachVideoOutput(sessionId, sourceId, videoViewListener);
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
        annotationObserver = new Observer<ResourceContract.Resource>() {
            // Last settled annotation mode; it starts at 0, so a first settled 0 does nothing.
            private int lastMode = 0;

            @Override
            public void onChanged(ResourceContract.Resource resource) {
                logger.debug("[{}] annotationObs changed:{}", getLogTag(), resource);
                if (resource == null) {
                    return;
                }
                Integer requested = resource.request;
                Integer current = resource.mode;
                SessionDesktop session = (SessionDesktop) getController();
                Integer viewOnlyMode;
                if (session != null) {
                    viewOnlyMode = session.getSessionRequests().viewOnlyState.getValue();
                } else {
                    viewOnlyMode = null;
                }
                // Only a settled mode that differs from the last one acts. Modes 1 and 2 show
                // their image and switch gestures to 5; -1 names the feature that was lost. Modes
                // -1 and 0 restore gestures: 4 when view-only, otherwise the mode used before 5.
                if (current != null && resource.state == ResourceContract.ResourceState.IDLE && current.intValue() != lastMode) {
                    int mode = current;
                    if (mode == 1 || mode == 2) {
                        if (2 == current.intValue()) {
                            dialogHelper.showImageWithBackground(R.drawable.ic_annotation_whiteboard, R.drawable.ic_hint);
                        } else {
                            dialogHelper.showImageWithBackground(R.drawable.ic_annotation_draw, R.drawable.ic_hint);
                        }
                        if (gestureState != null) {
                            gestureState.setModeLive(5);
                        }
                    } else if (mode == -1 || mode == 0) {
                        if (mode == -1) {
                            // the feature became unavailable: tell the user which one was lost
                            String text;
                            String title;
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
                                sessionView.showKeyValue(title, text);
                            }
                        }
                        if (gestureState != null) {
                            if (IntegerChecks.isNonZero(viewOnlyMode)) {
                                gestureState.setModeLive(4);
                            } else {
                                Integer previousMode = gestureState.getLastMode();
                                Integer currentMode = gestureState.getModeLiveData().getValue();
                                if (Integer.valueOf(5).equals(currentMode)) {
                                    if (previousMode != null && 1 == previousMode.intValue()) {
                                        gestureState.setModeLive(1);
                                    } else if (previousMode != null && 2 == previousMode.intValue()) {
                                        gestureState.setModeLive(2);
                                    }
                                } else {
                                    logger.warn("What touchMode should to set");
                                }
                            }
                        }
                    }
                    lastMode = current;
                }
                if (session != null) {
                    // Every change also updates tracking item 12 and the toolbar's annotation row.
                    session.trackingCollector.addValue(12, computeTrackingKey(session, false));
                }
                ToolbarRequests.AnnotationResource state = new ToolbarRequests.AnnotationResource(
                        resource.state == ResourceContract.ResourceState.LOADING, requested, current, viewOnlyMode);
                annotationState.onValueChanged(state);
            }
        };
        counterLiveData = new Observer<Integer>() {
            @Override
            public void onChanged(Integer status) {
                logger.trace("viewOnlyObs: status:{}", status);
                SessionDesktop session = (SessionDesktop) getController();
                if (session != null) {
                    // With no view-only value yet, the app default is requested: view-only for
                    // non-compact servers whose preference (13 personal, 12 business, default
                    // TRUE) is false.
                    if (status == null) {
                        boolean viewOnly = !server.isCompact()
                                ? !((Boolean) preferenceStore.getValue(server.isPersonal() ? 13 : 12, Boolean.TRUE)).booleanValue()
                                : false;
                        session.getSessionRequests().setPointerEnabled(viewOnly);
                        logger.trace("viewOnlyObs: null viewonly mode, Load app's default setting");
                        return;
                    }
                    // With a value, gestures go back to the last touch mode or switch to 4, the
                    // flags and tracking are updated, and the annotation row is republished with
                    // the new status. The view-only image shows when view-only is enabled.
                    boolean viewOnly = IntegerChecks.isNonZero(status);
                    if (gestureState != null) {
                        if (!viewOnly) {
                            Integer previousMode = gestureState.getLastMode();
                            if (previousMode != null && 1 == previousMode.intValue()) {
                                gestureState.setModeLive(1);
                            } else if (previousMode != null && 2 == previousMode.intValue()) {
                                gestureState.setModeLive(2);
                            } else {
                                logger.warn("What touchMode should set for SessionGesture");
                            }
                        } else {
                            gestureState.setModeLive(4);
                        }
                    }
                    deviceInfo.setDeprecatedFlag(viewOnly);
                    session.trackingCollector.addValue(12, computeTrackingKey(session, false));
                    ResourceContract.Resource annotation = session.getSessionRequests().desktopLoadState.getValue();
                    if (annotation != null) {
                        ToolbarRequests.AnnotationResource state = new ToolbarRequests.AnnotationResource(
                                annotation.state == ResourceContract.ResourceState.LOADING, annotation.request, annotation.mode, status);
                        annotationState.onValueChanged(state);
                    } else {
                        annotationState.onValueChanged(new ToolbarRequests.AnnotationResource(false, null, null, status));
                    }
                    if (viewOnly) {
                        dialogHelper.showImageWithBackground(R.drawable.ic_view_only, R.drawable.ic_hint);
                    }
                }
            }
        };
        indexLiveData = new Observer<Integer>() {
            @Override
            public void onChanged(Integer mode) {
                logger.trace("gestureObs: mode:{}", mode);
                // With no mode yet, compact servers restore gesture mode and others the saved
                // touch mode, as mode 1 or 2.
                if (mode == null) {
                    SessionEventHandler.TouchMode touch;
                    if (server.isCompact()) {
                        touch = SessionEventHandler.TouchMode.GESTURE_MODE;
                    } else {
                        touch = toolbarSettings.getTouchMode();
                    }
                    logger.info("[{}] gestureObs: null annotation mode, try to restore the last default gesture:{}",
                            getLogTag(), touch);
                    if (gestureState != null) {
                        gestureState.setModeLive(SessionEventHandler.TouchMode.TRACKPAD_MODE != touch ? 1 : 2);
                    }
                } else {
                    keyboardPresenter.hideAllKeyboards();
                    // Modes 1 and 2 set and store the touch mode, show its hint and publish it;
                    // modes 4 and 5 are handled only by sessionGestureListener.
                    int value = mode;
                    if (value == 1) {
                        SessionEventHandler.TouchMode touch = SessionEventHandler.TouchMode.GESTURE_MODE;
                        setTouchMode(touch);
                        toolbarSettings.setTouchMode(touch);
                        showTouchHint(mode);
                        touchModeState.onValueChanged(new ToolbarRequests.TouchModeResource(touch));
                    } else if (value == 2) {
                        SessionEventHandler.TouchMode touch = SessionEventHandler.TouchMode.TRACKPAD_MODE;
                        setTouchMode(touch);
                        toolbarSettings.setTouchMode(touch);
                        showTouchHint(mode);
                        touchModeState.onValueChanged(new ToolbarRequests.TouchModeResource(touch));
                    } else if (value == 4) {
                    } else if (value == 5) {
                    }
                }
            }
        };
        sessionGestureListener = new GestureMode.GestureModeBase() {
            @Override
            protected void onModeChanged(int mode) {
                logger.debug("[{}] SessionGesture set gesture mode:{}", getLogTag(), mode);
                switch (mode) {
                    case 1:
                        trackpad.hide();
                        playerView.getGesturePad().setMouseMode(deviceInfo.isMouseGestureOnly()).setViewOnly(false)
                                .setOneFingerPan(true).setAnnotation(false).apply();
                        return;
                    case 2:
                        trackpad.show();
                        playerView.getGesturePad().setViewOnly(false).setOneFingerPan(false).setAnnotation(false).apply();
                        return;
                    case 3:
                        trackpad.hide();
                        playerView.getGesturePad().setOneFingerPan(true).setViewOnly(false).setAnnotation(true)
                                .setAnnotation(false).apply();
                        return;
                    case 4:
                        trackpad.hide();
                        playerView.getGesturePad().setMouseMode(true).setViewOnly(true).setOneFingerPan(true)
                                .setAnnotation(false).apply();
                        return;
                    case 5:
                        trackpad.hide();
                        playerView.getGesturePad().setViewOnly(true).setAnnotation(true).apply();
                        return;
                    case 6:
                        if (xpadBar != null) {
                            View.OnTouchListener listener = trackpad.isShown() ? trackpad.getTouchListener()
                                    : playerView.getGesturePad().getTouchListener();
                            xpadBar.setTouchListener(listener);
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        detectorCallback = new BenchmarkDetector.BenchmarkListenerAdapter() {
            @Override
            public void onBenchmark(BenchmarkBean bean) {
                if (bean != null && detector != null) {
                    ((SampleSource.SampleListener) detector).onSample(bean.ping.value);
                }
            }
        };
        // The key listener's Ctrl+Alt shortcuts: Right/Left (state) step to the next or previous
        // monitor, a digit (action) picks that monitor.
        keyEventListener = new RemoteKeyListener.ActionHandler() {
            @Override
            public boolean onAction(Integer monitor, Boolean selected) {
                SessionDesktop session = (SessionDesktop) getController();
                if (session == null) {
                    return false;
                }
                // Returns false whether or not a monitor switch was sent.
                Long mask = selectAdjacentDevice(session.sessionEventNotifier.getDisplays(), monitor, selected, deviceId);
                if (mask != null) {
                    channel.switchMonitor(mask.intValue());
                }
                return false;
            }
        };
        // Context and view are assigned here, after the callbacks that read them were created.
        this.context = context;
        this.sessionView = sessionView;
        builderCallback = new TransferReasonCallback(this);
        recorderLive = new RecordingStatusObserver(this);
        accountPresenter = new SessionViewCallbackImpl(this);
        observer = new DisplayInfoObserver();
        recorderCallback = new VideoSourceListener();
        transferChatState = new TransferChatState();
        eraserState = new ToolbarRequests.ObservableValue<>();
        inputHandler.setListener(new InputCallback());
        // The log tag starts from session id -1 until the bundle arrives.
        handlerThread.setSequence(sessionId);
    }



    /**
     * Prefix for this presenter's log lines; see CacheKeyBuilder.
     */
    final String getLogTag() {
        return handlerThread.getKey();
    }



    @Deprecated
    private void setTouchModeIndex(int index) {
        fallbackVideoId = index;
    }



    /**
     * Message 615 recomputes the toolbar offsets.
     */
    private void sendRefreshMessage() {
        eventHandler.sendEmptyMessage(615);
    }



    /**
     * Returns true only when mode is non-null and differs from the current one.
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



    /**
     * Mode 0 shows the introductory hint. Modes 1 and 2 show the touch-mode hint when flag 5 is
     * on, except for server types 0, 1, 12 and 13, and type 2 with direct mode allowed. With flag
     * 5 off, a legacy-mode toast names the mode instead. A missing server counts as type 5.
     */
    @SuppressLint("SwitchIntDef")
    @androidx.annotation.UiThread
    private void showTouchHint(int mode) {
        final int macType;
        if (server != null) {
            macType = server.getServerType();
        } else {
            macType = 5;
        }
        SessionHintsDialog.HintArguments.HintArgumentsBuilder builder = new SessionHintsDialog.HintArguments.HintArgumentsBuilder();
        builder.setNeverShow(!((Boolean) this.featureFlags.get(5)));
        switch (mode) {
            case 1:
            case 2: {
                boolean enableFlag = (Boolean) this.featureFlags.get(5);
                if (enableFlag) {
                    if ((13 == macType) || (12 == macType) || (macType == 0) || (1 == macType) ||
                            (2 == macType && deviceInfo.isDirectModeAllowed())) {
                        break;
                    }
                    builder.setMode(2)
                            .setIndex(mode == 1 ? 0 : 1);
                    sessionView.showHint(builder.build(), getHintType());
                } else {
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



    /**
     * Toolbar state 9: values 1 and 3 show a power message, others nothing.
     */
    @SuppressLint("SwitchIntDef")
    private void updatePowerState() {
        int stateValue = (int) getToolbarState().get(9);
        logger.trace("state:{}", stateValue);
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



    /**
     * Toolbar state 21 picks the connection type text: 1 LAN, 2 relay, 3 peer to peer, 4 local.
     * For relay, servers with version "3440" to "3540" inclusive and feature 74 get a plain
     * message instead; for example, "3500" qualifies.
     */
    @SuppressLint("SwitchIntDef")
    private void showConnectionHint() {
        int stateValue = (int) getToolbarState().get(21);
        logger.trace("state:{}", stateValue);

        String title = activity.getString(R.string.connection_type);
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
                String version = serverInfo.versionStr();
                boolean support = server.supportsFeature(74);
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



    /**
     * Shows the time-limit notice once, then schedules message 701 for the warning time. Example:
     * limit 3600 s, warning 300 s before, started 1,000,000 ms ago gives (3600 - 300) * 1000 -
     * 1,000,000 = 2,300,000 ms. A negative delay or an expired limit schedules nothing.
     */
    private void scheduleTimeoutCheck() {
        Session controller = getController();
        if (controller == null) return;
        SessionTimeLimit builder = controller.getStreamInfo();
        if (builder == null) {
            return;
        }
        if (!builder.warned) {
            builder.warned = true;
            sessionView.showTitle(builder.initMsg);
        }
        if (builder.expired) {
            return;
        }
        long offset = (builder.maxDuration - builder.warnTime) * 1000 -
                (SystemClock.uptimeMillis() - builder.startTime);
        if (offset >= 0) {
            Message message = eventHandler.obtainMessage(
                    701, builder.warnMsg);
            eventHandler.sendMessageDelayed(message, offset);
        }
    }



    /**
     * Recording row state from all-team permission 31 for primary sessions, 30 otherwise.
     */
    private void updateRecordingState() {
        boolean isRecordingEnabled;
        FeatureManager manager = FeatureViewModel.getInstance().getFeatureSet();
        if (sessionBuilder.isPrimary()) {
            isRecordingEnabled = manager.hasAllTeamPermission(31);
        } else {
            isRecordingEnabled = manager.hasAllTeamPermission(30);
        }
        sessionView.updateTime(isRecordingEnabled, sessionId, sessionBuilder.getTimestamp());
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



    /**
     * Game-pad help: 1 replaces the dialog (SHOW_NEXT_ITEM when mode is 1), 2 shows the finish
     * dialog (HELP_HINT_FINISH), 3 dismisses it, and any other index logs an error.
     */
    private void showXpadHint(int index, int mode) {
        switch (index) {
            case 1: {
                Bundle bundle = new Bundle();
                bundle.putBoolean(
                        "SHOW_NEXT_ITEM",
                        1 == mode);
                sessionView.replaceDialog(xpadEditListener, bundle);
                break;
            }
            case 2: {
                Bundle bundle = new Bundle();
                bundle.putBoolean(
                        "HELP_HINT_FINISH",
                        1 == mode);
                sessionView.showDialog(xpadDialogListener, bundle);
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



    /**
     * Option 0 (absent counts as set) allows opening the server view; otherwise the feature is
     * reported as disabled.
     */
    private void launchRemoteView(final ServerBean server, long sessionId) {
        if (BitSetHelper.getOrDefault(sessionBuilder.selection, 0, true)) {
            sessionView.showServer(server, sessionId);
        } else {
            sessionView.setPosition(
                    R.string.feature_disabled_title,
                    R.string.feature_disabled_message);
        }
    }



    /**
     * Starts recording the current stream into a rolling file. Without a session or recorder it
     * marks the recording pending, which onBound retries.
     */
    final void startRecording() {
        logger.trace("");
        RecorderViewModelApi recorder = null;
        SessionDesktop desktop = (SessionDesktop) getController();
        int streamId = 0;
        try {
            streamId = multiVideoPlayer.getVid();
            if (desktop != null) {
                recorder = desktop.getOrCreateVideoRecorder(streamId, context);
            }
        } catch (RuntimeException e) {
            recorder = null;
        }

        if (recorder != null) {
            // An IllegalArgumentException while attaching recorderLive is ignored so that
            // recording still starts.
            try {
                recorder.get().observeForever(recorderLive);
            } catch (IllegalArgumentException e) {
            }
            // File name parts: account id and user with dots, at signs and spaces turned into
            // underscores (a.b@c becomes a_b_c), a tag for primary sessions, and the display
            // index.
            String model = ((AppComponent) context.getApplicationContext()).getSettings().accountId;
            String user = server.getUserName();
            String tag = sessionBuilder.isPrimary() ? "SOS" + server.getSosCode() : null;
            // The file index is 1 while paused and the window's display otherwise (the bundle's
            // displayId, which no slice sets under deviceId; none is display 0, as in the view info).
            int stream = isPaused ? 1 : displayId == null ? 0 : displayId.intValue();
            SessionRecOption recordOption = recOptionProvider.get();
            logger.trace("Session recording option:{}", recordOption);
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
            // The file info is supplied on demand from the rolling config's active file; the start
            // time is uptime.
            recorder.start(
                    () -> {
                        RollingFileConfig.RollingFileInfo rollingFileInfo = config.getActiveFile();
                        return new Recorder.MediaFileInfo(rollingFileInfo.filename, recordOption.relativePath, "video/mp4", rollingFileInfo.fullPath);
                    }, 0, SystemClock.uptimeMillis());

            pendingRecording = false;
            // The channel's mouse flag is turned on with recording; stopRecording turns it off.
            channel.setMouseEnabled(true);
            desktop.addVideoSink(streamId, recorder);
        } else {
            pendingRecording = true;
            logger.info("[{}] startRecording failed, pending recording due to service haven't connected yet or missing video stream id", getLogTag());
        }

    }



    /**
     * Wires a session to this presenter: command and data models, notifier observers, the voice
     * bar, the network reminder, input and channel, and then, on the UI thread, the LiveData
     * observers and tracking. Returns false only for a null session.
     */
    @androidx.annotation.WorkerThread
    private boolean bindSession(long sessionId, @Nullable final Session session) {
        logger.trace("[{}] sid:{} session:{}", getLogTag(), sessionId, session);
        if (session == null) {
            return false;
        }
        sessionModel.bindSession(((SessionDesktop) session).cmdReceiver, accountPresenter);
        final DataMessageReceiver receiver = ((SessionDesktop) session).dataReceiver;
        deviceModel.attachHandler(receiver, trackpad.getCursorPresenter());
        deviceModel.detachListener(receiver);
        ((SessionDesktop) session).sessionEventNotifier.addObserver(sessionObserver);
        ((SessionDesktop) session).sessionEventNotifier.addObserver(multiVideoPlayer);
        ((SessionDesktop) session).sessionInfoHolder.addObserver(sessionObserver);
        ((SessionDesktop) session).benchmarkNotifier.addObserver(sessionObserver);
        ((SessionDesktop) session).sessionController.addStateListener(builderCallback);
        eventHandler.post(() -> {
            cursorState.attach(context, playerController, eventHandler, sessionObserver.getView());
            SessionDesktop desktop = (SessionDesktop) session;
            if (desktop.sessionController.getVoiceInfo() != null) {
                desktop.sessionController.getVoiceInfo().addObserver(cursorState);
            }
        });
        // A reminder dismissed for this session stays off.
        if (SessionData.INSTANCE.getBool(sessionId)) {
            reminderMode = ReminderMode.ST_DISABLE;
        }
        if (reminderMode == ReminderMode.ST_INIT) {
            detector.start((code1, code2) -> handleConnectionStatus(code1, code2));
        }
        inputHandler.bind(sessionId, sessionService);
        // Code-point input is enabled only for server types accepted by StatusCodes.isState2Or13.
        // With option 2 cleared, keys are spaced 65 ms apart.
        inputHandler.setCodePointsEnabled(StatusCodes.isState2Or13(server.macServerType));
        if (!BitSetHelper.getOrDefault(sessionBuilder.selection, 2, true)) {
            inputHandler.setKeyInterval(65L);
        } else {
            inputHandler.setKeyInterval(0L);
        }
        channel.attachService(sessionId, sessionService);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (session == null) {
                    return;
                }
                try {
                    int streamId = multiVideoPlayer.getVid();
                    RecorderViewModelApi recorder = ((SessionDesktop) session).getVideoRecorder(streamId);
                    if (recorder != null) {
                        recorder.get().observeForever(recorderLive);
                    }
                    VideoPlayer player = ((SessionDesktop) session).getVideoPlayer(streamId);
                    if (player != null) {
                        player.get().observeForever(outputLiveData);
                    } else {
                        logger.warn("[{}] bindSession can't get player for stream:{}", getLogTag(), streamId);
                    }
                } catch (RuntimeException e) {
                    logger.warn("[{}] bindSession getSourceId exception", getLogTag());
                }
                // One gesture state for the presenter's one gesture mode: it keeps the mode in force
                // before view-only across binds (a new one would miss a mode already set).
                if (gestureState == null) {
                    gestureState = new GestureViewModel(sessionGestureListener);
                }
                // The observers are added in this order; closeLiveData is first run once with the
                // current value.
                gestureState.getModeLiveData().observeForever(indexLiveData);
                ((SessionDesktop) session).getSessionRequests().viewOnlyState.observeForever(counterLiveData);
                ((SessionDesktop) session).getSessionRequests().desktopLoadState.observeForever(annotationObserver);
                ((SessionDesktop) session).getSessionRequests().blankScreenState.observeForever(overlayLiveData);
                ((SessionDesktop) session).getSessionRequests().lockKbdState.observeForever(fileLiveData);
                ((SessionDesktop) session).getSessionRequests().fpsState.observeForever(recordLiveData);
                ((SessionDesktop) session).getSessionRequests().audioQualityState.observeForever(connectLiveData);

                closeLiveData.onChanged(((SessionDesktop) session).getSessionRequests().muteState.getValue());
                ((SessionDesktop) session).getSessionRequests().muteState.observeForever(closeLiveData);
                ((SessionDesktop) session).getSessionRequests().videoQualityState.observeForever(networkLiveData);
                ((SessionDesktop) session).getSessionRequests().errorState.observeForever(errorLive);
                ((SessionDesktop) session).getSessionRequests().cursorState.observeForever(sessionStateLive);
                ((SessionDesktop) session).getSessionRequests().sessionSwitchState.observeForever(resultLiveData);
                FeatureViewModel.getInstance().get().observeForever(featureLiveData);

                // Tip preference 11 for primary sessions, 10 otherwise, with a default of TRUE.
                final boolean showTip1 = (Boolean) preferenceStore.getValue(session.sessionOptions.isPrimary() ? 11 : 10, Boolean.TRUE);
                if (((SessionDesktop) session).permissionController.cacheValue(showTip1)) {
                    ((SessionDesktop) session).permissionController.setVideoReady(showTip1);
                    ((SessionDesktop) session).permissionController.setSessionReady(showTip1);
                }
                // The toolbar's buttons, its options panel and its remote actions, as the toolbar shows them.
                ClipboardSyncTracking.enableTrackedFeatures(new ToolbarState() {
                    @Override
                    public int getToolbarValue(int index) {
                        return toolbarStates.tenKeyIntState.get(index);
                    }

                    @Override
                    public int getMenuValue(int index) {
                        return toolbarStates.sevenKeyIntState.get(index);
                    }

                    @Override
                    public int getOptionValue(int index) {
                        return toolbarStates.sixteenKeyIntState.get(index);
                    }
                }, session.trackingCollector);
                // Tracking gets the sound mode and the view-only key as both value and count; the
                // first view-only key is computed with enabled true.
                session.trackingCollector.addValue(10,
                        ClipboardSyncTracking.modeToValue(toolbarSettings.getSpacing())
                );
                session.trackingCollector.setCount(10,
                        ClipboardSyncTracking.modeToValue(toolbarSettings.getSpacing())
                );
                session.trackingCollector.addValue(12,
                        computeTrackingKey((SessionDesktop) session, true));
                session.trackingCollector.setCount(12,
                        computeTrackingKey((SessionDesktop) session, false)
                );
                session.trackingCollector.state.setMode(keyboardMode);
            }
        });
        return true;
    }



    /**
     * Stores the options under their id, marks the connection paused until handleActionResult
     * runs, and asks the service to run the action. A repeated id replaces the older options.
     */
    private void registerBean(SessionArgs session) {
        if (actionOptions == null) {
            actionOptions = new HashMap<>(3);
        }
        actionOptions.put(session.sessionId, session);
        connectionStatus.setPaused(true);
        sessionService.doSessionAction(sessionId, session);
    }



    /**
     * Any touch hides the tip icon and lets the toolbar dismiss its panels, using the content's
     * top offset.
     */
    @Override
    public void dispatchTouchEvent(MotionEvent event) {
        TipIconView overlayView = this.overlayView;
        if (overlayView != null && overlayView.isShown()) {
            this.overlayView.setVisibility(View.INVISIBLE);
        }
        ToolbarView controller = sessionObserver;
        if (controller != null && event != null) {
            controller.dismissOnTouch(event, getContentTopOffset());
        }
    }



    /**
     * Installs the retry listener (Back) as the view's cancel listener.
     */
    @Override
    public void setSessionId(long sessionId) {
        logger.trace("sessionId:{}", sessionId);
        sessionView.setCancelListener(getRetryListener());
    }



    public boolean isTmmEnabled() {
        return tmmEnabled;
    }



    /**
     * Negative button of the confirmation dialog: declines the session's pending request.
     */
    @Override
    public DialogInterface.OnClickListener getNegativeListener() {
        return (dialog, which) -> {
            if (getController() != null) {
                ((SessionDesktop) getController()).getSessionRequests().decline(false);
            }
        };
    }



    @Override
    public View.OnClickListener getViewClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                eventHandler.sendEmptyMessage(105);
            }
        };
    }



    /**
     * Closing the hint dialog sends message 120; the never-show choice is stored inverted in flag
     * 5.
     */
    @Override
    public SessionHintsDialog.HintListener getHintType() {
        return new SessionHintsDialog.HintListener() {
            @Override
            public void onClose() {
                eventHandler.sendEmptyMessage(120);
            }

            @Override
            public void onNeverShowChanged(boolean value) {
                featureFlags.set(5, !value);
            }
        };
    }



    /**
     * Updates the log tag, then replaces the fields only when the session id or the TMM flag
     * changes. A new VideoStreamMap replaces the old one, so stream bindings start over.
     */
    @Override
    public void setPresenterBundle(@NonNull com.galsario.remote.session.mvp.presenter.SessionPresenter.PresenterBundle bundle) {
        handlerThread
                .setSequence(bundle.sessionId)
                .setDisplayId(bundle.displayId);

        boolean rebind =
                sessionId != bundle.sessionId
                        || bundle.tmmEnabled != tmmEnabled;
        if (rebind) {
            sessionId = bundle.sessionId;
            server = bundle.serverBean;
            serverInfo = bundle.serverInfoBean;
            sessionBuilder = bundle.desc;
            sessionConfig = bundle.settings;
            displayId = bundle.displayId;
            mainWindow = bundle.mainWindow;
            multiWindow = bundle.multiWindow;
            tmmEnabled = bundle.tmmEnabled;

            multiVideoPlayer = new VideoStreamMap(serverInfo.multiVideoStream, mainWindow, multiWindow)
                    .setCallback(videoListener);

            // An extended window of a TMM session shows its own display's stream
            if (tmmEnabled && multiWindow && !mainWindow) {
                // An extended window of a TMM session binds its own display id as the vid.
                long fallback = bundle.displayId.intValue();
                multiVideoPlayer.bindVid((int) fallback);
                logger.info("[{}] TMM extended window bind with vid:{}", getLogTag(), bundle.displayId);
            }

        }
        logger.trace("[{}] bundle:{}", getLogTag(), bundle);
    }



    @Override
    public DialogInterface.OnClickListener getPositiveListener() {
        return (dialog, which) -> {
            if (getController() != null) {
                ((SessionDesktop) getController()).getSessionRequests().confirm();
            }
        };
    }



    /**
     * Takes the activity, builds the orientation helper and applies the stored lock, attaches the
     * size listeners and gets the permission model. It reads toolbarSettings, so initView must
     * have run first.
     */
    @Override
    public void onStart(Activity activity) {
        logger.trace("");
        if (activity == null) {
            return;
        }
        this.activity = activity;
        this.windowManagerRef = new WeakReference<>(activity.getWindowManager());
        this.orientationHelper = new OrientationHelper(activity);
        this.setTouchEnabled(toolbarSettings.isRecording());

        if (keyboardPresenter != null) {
            keyboardPresenter.onActivityCreated(activity);
        }

        resolutionHelper.addListener(activitySizeListener);
        if (keyboardPresenter != null) {
            resolutionHelper.addListener((ActivitySizeChangeObserver.ActivitySizeListener) keyboardPresenter);
        }
        resolutionHelper.attach(activity);
        permissionManager = new ViewModelProvider((ViewModelStoreOwner) this.activity, new PermissionViewModelFactory()).get(PermissionViewModel.class);
    }



    /**
     * Sends session command 0 with option 1.
     */
    @Override
    public DialogInterface.OnClickListener getCancelListener() {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                sendSessionCommand(0, 1);
            }
        };
    }



    /**
     * Resumes the session unless multi-window, resumes the benchmark overlay and the scrollbar,
     * and in TMM acknowledges the main window's fallback id or this window's display.
     */
    @Override
    public void onResume(Context context) {
        logger.trace("this:{}", this);

        if (!multiWindow) {
            sessionService.doSessionResume(sessionId);
        }
        if (sessionManager != null) {
            sessionManager.resume();
        }

        if (scrollBar != null) {
            scrollBar.refreshVisibility();
        }


        if (tmmEnabled) {
            channel.sendAuthAck(mainWindow ? fallbackVideoId : displayId.intValue());
        }
    }



    /**
     * Full screen hides the picture view, and the keyboard is laid out again for the current
     * orientation.
     */
    @Override
    public void setFullScreen(boolean fullScreen) {
        playerView.setVisibility(fullScreen ? View.GONE : View.VISIBLE);
        if (keyboardPresenter != null) {
            keyboardPresenter.onOrientationChanged(context.getResources().getConfiguration().orientation);
        }
    }



    /**
     * Only option ids 1 to 3 are registered.
     */
    @Override
    public void setServerInfo(@NonNull SessionArgs bean) {
        switch (bean.sessionId) {
            case 1:
            case 2:
            case 3:
                registerBean(bean);
                break;
            default:
                break;
        }
    }



    @Override
    public DialogInterface.OnClickListener getRetryListener() {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onBackPressed();
            }
        };
    }



    /**
     * Undoes onStart; permissionManager becomes null.
     */
    @Override
    public void onStop(Activity activity) {
        logger.trace("");
        if (activity == null) {
            return;
        }

        Reference reference = windowManagerRef;
        if (reference != null) {
            reference.clear();
        }

        if (keyboardPresenter != null) {
            keyboardPresenter.onActivityDestroyed(activity);
        }

        resolutionHelper.removeListener(activitySizeListener);

        if (keyboardPresenter != null) {
            resolutionHelper.removeListener((ActivitySizeChangeObserver.ActivitySizeListener) keyboardPresenter);
        }
        resolutionHelper.detach(activity);
        permissionManager = null;
    }



    /**
     * Binds the service, gives the view the picture, starts the state observers and, 50 ms later,
     * the time-limit check.
     */
    @Override
    public void onAttach(Context context) {
        logger.trace("this:{}", this);
        sessionService.bind(context);
        sessionView.setPlayerView(playerView);
        transferChatState.addObserver(sessionObserver);
        deviceInfo.addObserver(sessionObserver);
        deviceInfo.addObserver(actionBar);
        connectionStatus.addObserver(sessionObserver);
        eventHandler.sendEmptyMessageDelayed(700, 50L);
    }



    public boolean isLoadPending() {
        return hasPendingLoad;
    }



    /**
     * Saves the connection state, flags and widget state, plus the game pad and whiteboard when
     * they are active.
     */
    @Override
    public void onSaveInstanceState(Context context, Bundle savedInstanceState) {
        logger.trace("");

        savedInstanceState.putSerializable(ViewState.class.getSimpleName(), connectionStatus);
        savedInstanceState.putBoolean("mIsSmoothVideo", isSmoothVideo);
        savedInstanceState.putBoolean("mWindowHasFocus", windowHasFocus);
        savedInstanceState.putBoolean("mResumeAudioWhenHasFocus", resumeAudioWhenHasFocus);
        savedInstanceState.putBoolean("mIsSessionQuit", sessionQuit);
        savedInstanceState.putBoolean("mIsFinishing", finishing);
        playerController.saveState(savedInstanceState);
        sessionObserver.saveState(savedInstanceState);
        if (xpadBar != null && xpadBar.isBarShown()) {
            savedInstanceState.putBoolean("isXPadEnable", true);
            xpadBar.saveState(savedInstanceState);
        }
        if (whiteboard != null && whiteboard.isDrawable()) {
            savedInstanceState.putBoolean("isWBEnable", true);
            whiteboard.saveState(savedInstanceState);
        }
    }



    /**
     * Restores what onSaveInstanceState wrote. The game pad and whiteboard are recreated if they
     * were active, and message 601 is queued, so the whiteboard layout is entered after this
     * method returns.
     */
    public void onRestoreInstanceState(Context context, Bundle savedInstanceState) {
        logger.trace("");

        ViewState state2 = (ViewState) savedInstanceState.getSerializable(ViewState.class.getSimpleName());
        if (state2 != null) connectionStatus.copyFrom(state2);
        isSmoothVideo = savedInstanceState.getBoolean("mIsSmoothVideo");
        windowHasFocus = savedInstanceState.getBoolean("mWindowHasFocus");
        resumeAudioWhenHasFocus = savedInstanceState.getBoolean("mResumeAudioWhenHasFocus");
        sessionQuit = savedInstanceState.getBoolean("mIsSessionQuit");
        finishing = savedInstanceState.getBoolean("mIsFinishing");

        playerController.restoreState(savedInstanceState);
        sessionObserver.restoreState(savedInstanceState);

        boolean xpadEnable = savedInstanceState.getBoolean("isXPadEnable", false);
        if (xpadEnable) {
            if (xpadBar == null) {
                xpadBar = new ToolbarController(context,
                        playerView,
                        eventHandler,
                        serverInfo,
                        channel,
                        inputHandler);

                playerController.bringToFront();
            }
            xpadBar.show();
        }

        boolean whiteboardEnable = savedInstanceState.getBoolean("isWBEnable", false);
        if (whiteboardEnable) {
            if (whiteboard == null) {
                whiteboard = new WhiteboardController2();
                whiteboard.attach(playerView, playerController, serverInfo, pointerHandler, channel, inputHandler);
                whiteboard.setInputListener(whiteboardCallback);
                whiteboard.setHandler(eventHandler);

                if (getController() != null) {
                    whiteboard.registerReceivers(((SessionDesktop) getController()).cmdReceiver);
                    whiteboard.registerDataReceiver(((SessionDesktop) getController()).dataReceiver);
                }
            }
            eventHandler.sendEmptyMessageDelayed(601, 0L);
            whiteboard.restoreState(savedInstanceState);
        }
        sessionView.setViewActions(this);
    }



    @Override
    public DialogInterface.OnClickListener getDismissListener() {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                eventHandler.sendEmptyMessage(511);
            }
        };
    }



    /**
     * Builds the screen's widgets from server, server info, preferences and feature policy. It
     * returns false and builds nothing when server or serverInfo is missing.
     */
    @Override
    public boolean initView(Context context, ViewGroup group) {
        // planState: 2 by default, 0 when in plan and the server allows privacy mode, 1 when not
        // in plan.
        int planState = 2;
        logger.trace("this:{}", this);
        ServerBean bean = server;
        if (bean != null && serverInfo != null) {
            int serverType = bean.getServerType();
            String serverName = server.getName();
            logger.trace("stype:{}", serverType);
            SharedPreferences preferences = sessionPreferences = (featureFlags = AppComponent.AppComponentLocator.find(context.getApplicationContext())
                    .registerPrefListener(null)).getSharedPreferences();
            xpadController = new XpadPreferences(preferences);
            AccountItem appConfig = AppComponent.AppComponentLocator.find(context.getApplicationContext()).getSettings();
            preferenceStore = featureFlags.createPreferenceStore(context, appConfig);
            logger.info("[{}] server_info: version:{}, type:{}, resolution:{}x{}", getLogTag(), serverInfo.versionStr(),
                    serverInfo.type, serverInfo.width, serverInfo.height);

            // Hotkey setting clean
            com.galsario.remote.hotkey.PointerPosition.getInstance().reset();

            (pointerHandler = getPointerHandler()).addObserver(observer);
            zoomHelper = new SparseCounter(pointerHandler);

            zoom.ScaleEdgeDetector zoomLimitListener = new zoom.ScaleEdgeDetector(pointerHandler, new zoom.ScaleEdgeDetector.EdgeListener() {
                @Override
                public void onMaxRatio() {
                    SessionPresenterImpl.this.dialogHelper.showTextWithBackground(SessionPresenterImpl.this.context.getResources().getString(res.R.string.zoom_qua_max),
                            res.R.drawable.dialog_alert_icon);
                }

                @Override
                public void onMinRatio() {
                    SessionPresenterImpl.this.dialogHelper.showTextWithBackground(SessionPresenterImpl.this.context.getResources().getString(res.R.string.zoom_qua_min),
                            res.R.drawable.dialog_alert_icon);
                }
            });

            (playerView = new RemoteInputView(context, serverInfo.type, zoomLimitListener, inputHandler))
                    .setLayoutDirection(View.LAYOUT_DIRECTION_LTR);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            group.addView(playerView, params);
            playerView.setFocusable(true);
            playerView.setFocusableInTouchMode(true);
            playerView.requestFocus();

            ((app.touch.HoverMotionListener) genericMotionListener).setHandler(source -> {
                // Hover source 9 switches the channel to deviceId's monitor once the trackpad
                // exists.
                if (trackpad != null) {
                    if (source == 9) {
                        Integer id = deviceId;
                        if (id != null) {
                            channel.switchMonitor(id);
                        }
                    }
                }
            });
            // A mouse's hover and wheel (and a stylus's buttons) go to the session's input through its zoom.
            genericMotionListener.setDelegate(new InputProviderFactory().provideHandler());
            playerView.setOnGenericMotionListener(genericMotionListener);

            widgetView = new WidgetViewManager(context, playerView, eventHandler, sessionPreferences);

            trackpad = new TrackpadController(eventHandler,
                    new TrackpadPreferences2(sessionPreferences));

            CursorModeController remote = remoteController =
                    new CursorModeController(channel);

            trackpad.setRemoteControl(remote);
            trackpad.init(playerView, serverInfo, pointerHandler, zoomHelper, sessionPreferences, inputHandler);

            playerController = new TouchLayout(context, event -> dispatchTouchEvent(event));
            recOptionProvider = new com.galsario.remote.video.recorder.DefaultOptionProvider(server.isSupportSession(), preferenceStore);

            FeatureManager features = FeatureViewModel.getInstance().getFeatureSet();
            // Lock screen needs all-team permission 2 and, on RMM-authenticated servers, feature
            // 10.
            boolean lockScreenPolicy = server.isRmmAuth() ? serverInfo.getFeatOp().isSupported(10) : true;
            int lockScreenAllowed = features.hasAllTeamPermission(2) && lockScreenPolicy ? 1 : 0;

            com.galsario.remote.service.PolicyController policyManager =
                    com.galsario.remote.service.PolicyManager.getInstance();
            // Privacy mode needs a supported video profile or privacy config bit 0 on the server.
            // It is off only when both are missing.
            boolean privacyEnabled = app.capability.VideoEncodeCapability.toPrimaryKind(serverInfo.videoProfile) != 0
                    || com.galsario.remote.session.channel.CapabilityChecker.isFlagSet(serverInfo.ppConfig, 0);

            // Worked example: a support session gives inPlan false, hence planState 1. With flag
            // 25 on, team permission 29 decides inPlan and privacyEnabled decides serverAllowed.
            // With flag 25 off both are true, giving planState 0.
            boolean checkPlan = (Boolean) featureFlags.get(25);
            boolean inPlan;
            if (server.isSupportSession()) {
                inPlan = false;
            } else if (checkPlan) {
                inPlan = features.checkTeamPermission("business_team", 29, false);
            } else {
                inPlan = true;
            }
            boolean serverAllowed = checkPlan ? privacyEnabled : true;
            if (inPlan) {
                if (serverAllowed) {
                    planState = 0;
                }
            } else {
                planState = 1;
            }

            boolean recordInPlan = server.isSupportSession() ? features.hasSupportPermission(33)
                    : features.checkTeamPermission("business_team", 32, false);
            BitSet flags = sessionBuilder.selection;
            boolean recordCapable = server.hasCapability(4);
            boolean recordBlocked = BitSetHelper.getOrDefault(flags, 21, false);
            int recordState;
            // recordState: flag 17 forces 2. Otherwise flag 16 off or option 21 set gives 0, a
            // missing plan permission or capability gives 1, and everything else gives 2.
            if (!(Boolean) featureFlags.get(17)) {
                if (!(Boolean) featureFlags.get(16) || recordBlocked) {
                    recordState = 0;
                } else if (!recordInPlan || !recordCapable) {
                    recordState = 1;
                } else {
                    recordState = 2;
                }
            } else {
                recordState = 2;
            }
            boolean autoRecord = recOptionProvider.get().autoStart;

            // Print row: support sessions use all-team permission 31 and others 30, with a
            // commercial team match as fallback.
            boolean printEnabled;
            if (server.isSupportSession()) {
                printEnabled = features.hasAllTeamPermission(31);
                printPlanEnabled = printEnabled;
                if (!printEnabled) {
                    printEnabled = com.galsario.remote.bean.feature.TeamInfo.matchesCommercial(features.getTeam("support_team"), true);
                }
            } else {
                printEnabled = features.hasAllTeamPermission(30);
                printPlanEnabled = printEnabled;
                if (!printEnabled) {
                    printEnabled = com.galsario.remote.bean.feature.TeamInfo.matchesCommercial(features.getTeam("business_team"), false);
                }
            }

            com.galsario.remote.bean.ServerInfoBean.FeatOp featOp = serverInfo.getFeatOp();

            if (BitSetHelper.getOrDefault(flags, 18, true)
                    && BitSetHelper.getOrDefault(flags, 19, true)) {
                this.policyRestrictions.remove(1);
            } else {
                this.policyRestrictions.add(1);
            }

            boolean fpsLocked;
            // A policy that sets the session's frame rate locks it.
            if (policyManager != null && policyManager.getPolicy() != null && policyManager.getPolicy().getFeatureControl() != null
                    && policyManager.getPolicy().getFeatureControl().connFpsFor(server.isSupportSession()) != null) {
                fpsLocked = true;
            } else {
                fpsLocked = false;
            }

            // Audio row: option 5 (absent counts as set), forced on when not in plan. When it is
            // still off, the UI policy's remote-mic value decides, if present.
            boolean audioAllowed = BitSetHelper.getOrDefault(flags, 5, true);
            if (!inPlan) {
                audioAllowed = true;
            }

            com.galsario.remote.service.policy.UiControl accessPolicy;
            if (policyManager != null) {
                accessPolicy = policyManager.getPolicy() != null ? policyManager.getPolicy().getUiControl() : null;
            } else {
                accessPolicy = null;
            }
            Boolean audioPolicy;
            boolean audioPermitted;
            if (!audioAllowed && accessPolicy != null && (audioPolicy = accessPolicy.remoteMic) != null) {
                audioPermitted = audioPolicy;
            } else {
                audioPermitted = true;
            }

            // USB needs flag 35 (absent means off), UI policy device redirection (absent means
            // allowed) and a non-support session. usbState is 1 without plan, 2 without server
            // support, 3 when options 12 to 14 are all cleared, and 0 otherwise; the row is
            // visible only with the flag and state 0.
            boolean usbSwitch;
            if (featureFlags.get(35) != null) {
                usbSwitch = (Boolean) featureFlags.get(35);
            } else {
                usbSwitch = false;
            }
            Boolean usbPolicy;
            boolean usbPermitted;
            if (accessPolicy != null && (usbPolicy = accessPolicy.deviceRedirect) != null) {
                usbPermitted = usbPolicy;
            } else {
                usbPermitted = true;
            }
            boolean usbEnabled = !server.isSupportSession() && usbSwitch && usbPermitted;

            boolean usbInPlan = features.checkTeamPermission("business_team", 53, false);
            int usbSupported = server.hasUsbPermission() && serverInfo.redirectUsb ? 1 : 0;
            int usbRole = !BitSetHelper.getOrDefault(flags, 12, false)
                    && !BitSetHelper.getOrDefault(flags, 13, false)
                    && !BitSetHelper.getOrDefault(flags, 14, false) ? 0 : 1;
            int usbState;
            if (!usbInPlan) {
                usbState = 1;
            } else if (usbSupported == 0) {
                usbState = 2;
            } else if (usbRole == 0) {
                usbState = 3;
            } else {
                usbState = 0;
            }
            int usbVisible = usbSwitch && usbState == 0 ? 1 : 0;

            com.galsario.remote.session.toolbar.ToolbarModel.Builder builder = new com.galsario.remote.session.toolbar.ToolbarModel.Builder(toolbarStates)
                    .setServerType(serverType).setChatEnabled((Boolean) featureFlags.get(6))
                    .setMicEnabled((Boolean) featureFlags.get(7)).setSpeakerEnabled((Boolean) featureFlags.get(26))
                    .setLockScreenEnabled((Boolean) featureFlags.get(8) && lockScreenAllowed != 0)
                    .setScreenRecorderEnabled((Boolean) featureFlags.get(23));

            // File transfer needs flag 9 plus support permission 21 on support sessions or team
            // permission 20 elsewhere.
            boolean fileTransferEnabled;
            if ((Boolean) featureFlags.get(9)) {
                if (server.isSupportSession()) {
                    if (!FeatureViewModel.getInstance().getFeatureSet().hasSupportPermission(21)) {
                        fileTransferEnabled = false;
                    } else {
                        fileTransferEnabled = true;
                    }
                } else if (!FeatureViewModel.getInstance().getFeatureSet().checkTeamPermission("business_team", 20, false)) {
                    fileTransferEnabled = false;
                } else {
                    fileTransferEnabled = true;
                }
            } else {
                fileTransferEnabled = false;
            }

            toolbarModel = builder.setFileTransferEnabled(fileTransferEnabled)
                    .setClipboardEnabled((Boolean) featureFlags.get(13) && BitSetHelper.getOrDefault(flags, 3, true))
                    .setUsbEnabled(usbEnabled).setUsbState(usbState)
                    .setAudioEnabled((Boolean) featureFlags.get(15) && audioAllowed && audioPermitted)
                    .setPlanState(planState).setWhiteboardEnabled((Boolean) featureFlags.get(14))
                    .setRemoteCursorEnabled((Boolean) featureFlags.get(19))
                    .setCompactLayout(!com.galsario.remote.utils.DeviceUtils.isTablet(context))
                    .setTimeLimit((int) FeatureViewModel.getInstance().getFeatureSet().getFeatureQuota(FeatureManager.businessTeam))
                    .setIdleLimit((int) FeatureViewModel.getInstance().getFeatureSet().getFeatureQuota(FeatureManager.businessTeam))
                    .setControlEnabled(!deviceInfo.isBlocked()).setPrivacyEnabled(privacyEnabled)
                    .setMultiMonitor(serverInfo.multiVideoStream).setSharedSession(server.isShared())
                    .setCollaboration(server.isSharedServer())
                    .setSupportSession(server.isSupportSession()).setAttended(server.isSos())
                    .setPolicyControlled(server.isRmmAuth()).setMobileServer(server.isMobile())
                    .setArEnabled(serverInfo.featAr != 0)
                    .setLandscape(context.getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE)
                    .setRecordState(recordState).setAutoRecord(autoRecord).setPrintEnabled(printEnabled)
                    .setGameControllerEnabled(features.isXpadEnabled() && featOp.isSupported(0))
                    .setRebootEnabled(BitSetHelper.getOrDefault(flags, 2, true))
                    .setHiddenActionCount(this.policyRestrictions.getItems().length).setFpsLocked(fpsLocked)
                    .setCommandEnabled((Boolean) featureFlags.get(24))
                    .setScreenshotEnabled((Boolean) featureFlags.get(27) && serverInfo.getFeatOp().isSupported(17)).build();

            toolbarSettings = new ToolbarPreferences(sessionPreferences);

            ToolbarView toolbar = new ToolbarView(context,
                    playerController,
                    eventHandler,
                    serverType,
                    server.isSupportSession(),
                    server,
                    trackpad,
                    toolbarStates,
                    toolbarSettings,
                    channel,
                    inputHandler,
                    sessionCallback);
            sessionObserver = toolbar;
            toolbar.setShown(true);
            sessionObserver.addVisibilityListener(this.toolbarHeightListener);

            if (serverInfo.featAr != 0) {
                playerView.getGesturePad().setAspectRatio(true);
            }


            keyboardSettings = new com.galsario.remote.keyboard.mvp.presenter.impl.KeyboardPreferences(sessionPreferences);
            com.galsario.remote.keyboard.mvp.view.impl.ImeKeyboardView softKeyboard =
                    new com.galsario.remote.keyboard.mvp.view.impl.ImeKeyboardView(inputHandler);

            (keyListener = new RemoteKeyListener(sessionObserver.wrapKeyListener(softKeyboard), inputHandler))
                    .setActionHandler(keyEventListener);

            // Ctrl shortcuts are enabled for server types 3, 4, 5, 10 and 11.
            keyListener.setCtrlEnabled(serverType == 3 || serverType == 5 || serverType == 10
                    || serverType == 11 || serverType == 4);

            playerView.setOnKeyListener(keyListener);
            playerView.setSoftkeyboard(softKeyboard);
            playerView.setKeyboardPreference(keyboardSettings);

            pointerOverlay = new overlay.PointerOverlay(context, playerView,
                    toolbarSettings.getCursorWidget(),
                    inputHandler);

            scrollBar = new ScrollbarPanel(context,
                    playerView,
                    toolbarSettings.getKeyboardWidget(),
                    inputHandler);

            // The chat bar (message 213 shows it), over the player like the other widgets.
            (chatInput = new ChatInputView(context, playerView)).setHeightListener(heightCallback);
            chatInput.setSendListener(sendListener);
            // The mouse keys and the arrow keys at the picture's bottom keep above the toolbar's strip along it (or the
            // compact Toolbar button's row in its place) and the open chat bar.
            View strip = playerController.findViewById(R.id.toolbar), chatBar = (View) playerView.findViewById(R.id.edit_text).getParent(),
                    compactRow = (View) playerController.findViewById(R.id.popup_menu).getParent();
            // On every layout, the trackpad and pointer overlay stay above whichever is higher:
            // the visible toolbar strip or compact row (when its y is at least 5), or the open
            // chat bar. Example: height 2000, strip at y 1800 and chat hidden give a bottom bound
            // of 200.
            playerView.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
                View bar = strip.isShown() ? strip : compactRow;
                int free = Math.min(bar.isShown() && bar.getY() >= 5 ? (int) bar.getY() : playerView.getHeight(),
                        chatBar.isShown() ? chatBar.getTop() : playerView.getHeight());
                trackpad.setBottomBound(playerView.getHeight() - free);
                pointerOverlay.setBottomBound(playerView.getHeight() - free);
            });

            (inputPanel = new PanIconImageView(context, preferenceStore.getSharedPreferences()))
                    .setZoomControl(pointerHandler);

            overlayView = new TipIconView(context, playerView);

            layoutHelper.attachView(context, playerView);

            // The benchmark overlay is created only for servers whose lowercase name starts with
            // the fixed prefix.
            if (!TextUtils.isEmpty(serverName) && serverName.toLowerCase(Locale.US).startsWith("dvmtest")) {
                (sessionManager = new BenchmarkOverlay()).attachTo(context, playerView);
            }

            keyboardPresenter = new com.galsario.remote.keyboard.mvp.presenter.impl.KeyboardPresenter();

            com.galsario.remote.keyboard.KeyBitSet keyboardConfig =
                    new com.galsario.remote.keyboard.KeyBitSet(serverInfo.kbdInput2 ? 1 : 0);

            keyboardPresenter.init(context,
                    playerView,
                    serverType,
                    softKeyboard,
                    // The keyboard presenter hands its container, the session's picture, to both calls; its
                    // keyboards are popups anchored to the picture, so the picture stays where it is.
                    new com.galsario.remote.session.SessionView.ViewPressListener() {
                        @Override
                        public void onPress(View view) {
                            SessionPresenterImpl.this.logger.trace("Kbd");
                        }

                        @Override
                        public void onRelease(View view) {
                            SessionPresenterImpl.this.logger.trace("Kbd");
                        }
                    },
                    eventHandler,
                    keyboardSettings,
                    toolbarStates.getSingleIntState(),
                    inputHandler,
                    keyboardConfig);

            keyboardPresenter.setKeyboardListener(keyboardListener);
            keyboardPresenter.setVisibilityListener(keyboardVisibilityListener);

            // Keyboard mode 2 needs the server's second input mode; without it, manual mode is off
            // and mode 2 falls back to 1.
            int mode = keyboardMode = keyboardSettings.getSize();

            if (serverInfo.kbdInput2) {
                inputSelector.setManualMode(2 == mode);
            } else {
                inputSelector.setManualMode(false);
                if (2 == keyboardMode) {
                    keyboardMode = 1;
                }
            }

            ViewGroup playerGroup = playerView;
            TouchLayout controller = playerController;
            // The touch layer is added at the end of the picture's children, above those added
            // before it.
            playerGroup.addView(controller, controller.getDefaultLayoutParams());

            dialogHelper = new Toaster(context);

            (networkTipView = new com.galsario.remote.session.widgetview.NetworkTipView(context, playerView))
                    .setListener(new com.galsario.remote.session.widgetview.NetworkTipView.TipListener() {
                // A click on the tip re-arms the reminder for 360000 and shows the option dialog.
                @Override
                public void onTipClicked(boolean visible) {
                    SessionPresenterImpl.this.reminderMode = ReminderMode.ST_INIT;
                    SessionPresenterImpl.this.detector.stop();
                    SessionPresenterImpl.this.detector.start((state, detail) -> handleConnectionStatus(state, detail), 360000L);

                    SessionPresenterImpl.this.sessionView.showOptionDialog(visible, networkTipListener);

                }
            });

            // The USB service is taken only when the USB row is visible.
            if (usbVisible != 0) {
                usbManager = AppComponent.AppComponentLocator.find(context.getApplicationContext()).getUsbDevices();
            }
            return true;
        }
        logger.error("[{}] Illegal ServerBean/ServerInfoBean Exception, sessionId:{}", getLogTag(), sessionId);
        return false;
    }

    /**
     * The saved state of a recreated screen is restored as onRestoreInstanceState reads it.
     */
    @Override
    public void onCreate(Context context, Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            onRestoreInstanceState(context, savedInstanceState);
        }
    }

    /**
     * Active until the session is quit or the screen is finishing.
     */
    @Override
    public boolean isActive() {
        return !finishing && !sessionQuit;
    }

    @Override
    public boolean isMultiWindow() {
        return multiWindow;
    }

    /**
     * The toolbar's video state for the session's video quality, with the plan's trial statuses as the features give
     * them; returns whether the quality may be changed.
     */
    private boolean updateVideoPolicy(ResourceUtils.Resource resource) {
        // Trial statuses: business servers pass the team status for video and, when quality is not
        // adjustable, for quality as well; personal servers pass 0 for both.
        FeatureManager policy = FeatureViewModel.getInstance().getFeatureSet();
        QualityPolicyBuilder builder = new QualityPolicyBuilder(policy)
                .setPersonal(server.isPersonal())
                .setTeamType(policy.getTeam(FeatureManager.businessTeam) != null ? policy.getTeam(FeatureManager.businessTeam).getTeamType() : null);
        boolean allowed = FeatureViewModel.getInstance().getFeatureSet().hasAllTeamPermission(9);
        boolean adjustable = builder.getFlags().isSet(0);
        int qualityPolicy;
        int videoPolicy;
        if (!server.isPersonal()) {
            videoPolicy = policy.getBusinessTeamStatus();
            if (!adjustable) {
                qualityPolicy = policy.getBusinessTeamStatus();
            } else {
                qualityPolicy = 0;
            }
        } else {
            videoPolicy = 0;
            qualityPolicy = 0;
        }
        videoQualityState.onValueChanged(new ToolbarRequests.VideoResource(resource.state == ResourceUtils.ResourceState.LOADING,
                resource.request, resource.mode, allowed, videoPolicy, qualityPolicy));
        return adjustable;
    }

    /**
     * The toolbar's offers of a feature the plan lacks (frame rate 237, monitors 238, screenshot 240,
     * audio 241 and video quality 242, stylus 625, recording 229): the upgrade dialog, with its trial
     * button while the item reports the feature's trial status as open.
     */
    private void showUpgradeOffer(boolean trial, int titleRes) {
        // The offer needs a fragment activity; otherwise nothing shows.
        if (activity instanceof androidx.fragment.app.FragmentActivity) {
            com.galsario.remote.dialog.UpgradeFrameRateDialog offer = com.galsario.remote.dialog.UpgradeFrameRateDialog.newInstance(trial, titleRes);
            offer.setListener(this::startTrial);
            offer.show(((androidx.fragment.app.FragmentActivity) activity).getSupportFragmentManager(),
                    com.galsario.remote.dialog.UpgradeFrameRateDialog.TAG);
        }
    }

    /**
     * The offer's Start trial: the account's business team's upgrade trial. Its time left (in days, any part of a day
     * counting) or the service's refusal shows, and once it starts the session reads the features again.
     */
    private void startTrial() {
        // Requests a trial for the business team with the app's lookup client; the result goes to
        // showTrial.
        com.galsario.braravik.BraravikClient client = ((AppComponent) context.getApplicationContext()).getLookupInfo().get();
        String team = String.valueOf(FeatureViewModel.getInstance().getFeatureSet().getTeam(FeatureManager.businessTeam).getTeamId());
        new ViewModelProvider((ViewModelStoreOwner) activity).get(com.galsario.remote.trial.TrialViewModel.class).requestTrial(client, team)
                .observe((LifecycleOwner) activity, trialLiveData);
    }

    private void showTrial(com.galsario.remote.Resource<com.galsario.remote.trial.TrialInfo> resource) {
        if (resource.isSuccess()) {
            // Days left round up: 90000 s gives (90000 + 86399) / 86400 = 2, exactly 86400 gives
            // 1, and 0 gives 0.
            sessionView.showKeyValue(activity.getString(R.string.start_trial),
                    activity.getString(R.string.subscription_days_left, (resource.data.timeLeft + 86399) / 86400));
            FeatureViewModel.getInstance().fetchFeatures(((AppComponent) context.getApplicationContext()).getLookupInfo().get());
        } else if (resource.isError()) {
            sessionView.showKeyValue(activity.getString(R.string.start_trial), resource.message);
        }
    }

    /**
     * The game pad's guide (its first run, 109, and its menu's first row, 505).
     */
    private String getXpadIdentifyMessage() {
        return activity.getString(R.string.xpad_identify_message);
    }

    /**
     * Message 623: the annotation button pressed while a mode is active.
     */
    private String getSessionSummary() {
        return activity.getString(R.string.annotation_item_hint);
    }

    /**
     * Message 510: 1 while the toolbar is locked, else 0.
     */
    private int getLockStatus() {
        return toolbarSettings.isLocked() ? 1 : 0;
    }

    /**
     * Message 221: the session's picture as the screen shows it, saved as a PNG in the pictures
     * collection; a toast names the file, or says the operation failed.
     */
    private void saveScreenshot() {
        // A picture that has not been laid out fails at once.
        if (playerView == null || playerView.getWidth() <= 0 || playerView.getHeight() <= 0) {
            Toast.makeText(context, R.string.msg_operation_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(playerView.getWidth(), playerView.getHeight(),
                android.graphics.Bitmap.Config.ARGB_8888);
        // Draws the view into an ARGB_8888 bitmap, as it appears on screen.
        playerView.draw(new android.graphics.Canvas(bitmap));
        String name = "Screenshot_" + new java.text.SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new java.util.Date()) + ".png";
        android.net.Uri uri = com.galsario.remote.utils.file.MediaStoreUtils.insertFileEntry(context.getContentResolver(),
                com.galsario.remote.utils.file.MediaStoreUtils.getMediaContentUri(com.galsario.remote.utils.file.FileConstants.IMAGE),
                name, "image/png", com.galsario.remote.utils.file.FileConstants.FolderNames.PICTURES);
        boolean saved = false;
        if (uri != null) {
            // try-with-resources closes the stream. saved is true only when a stream opened and
            // the PNG compression succeeded, and the bitmap is recycled either way.
            try (java.io.OutputStream out = context.getContentResolver().openOutputStream(uri)) {
                saved = out != null && bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
            } catch (java.io.IOException e) {
                logger.warn("[{}] screenshot not saved", getLogTag(), e);
            }
        }
        bitmap.recycle();
        if (saved) {
            Toast.makeText(context, name, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, R.string.msg_operation_failed, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Message 244: the toolbar's settings row opens the app's settings.
     */
    private void openRemoteSettings() {
        activity.startActivity(new android.content.Intent(activity, com.galsario.remote.preference.RemoteSettings.class));
    }

    /**
     * Message 245: the session's USB redirection screen (the USB part's dialog, on this screen's fragment manager).
     */
    private void requestUsb() {
        if (activity instanceof androidx.fragment.app.FragmentActivity) {
            ((androidx.fragment.app.DialogFragment) com.galsario.remote.usb.UsbRedirectionFragment.newInstance(
                    new com.galsario.remote.usb.UsbRedirectionFragment.Arguments(sessionId)))
                    .show(((androidx.fragment.app.FragmentActivity) activity).getSupportFragmentManager(),
                            com.galsario.remote.usb.UsbRedirectionFragment.TAG);
        }
    }
}
