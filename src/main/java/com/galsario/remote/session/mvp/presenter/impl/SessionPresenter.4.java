package com.galsario.remote.session.mvp.presenter.impl;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;

import com.galsario.remote.ActivitySizeChangeObserver;
import com.galsario.remote.RemotePreferences;
import com.galsario.remote.ViewInfo;
import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.ServerInfoBean;
import com.galsario.remote.bean.SessionArgs;
import com.galsario.remote.bean.SessionConfig;
import com.galsario.remote.bean.SessionFlags;
import com.galsario.remote.bean.TransferChatState;
import com.galsario.remote.bean.ViewState;
import com.galsario.remote.permission.PermissionViewModel;
import com.galsario.remote.permission.PermissionViewModelFactory;
import com.galsario.remote.player.PlayerController;
import com.galsario.remote.player.RemoteInputView;
import com.galsario.remote.player.SessionEventHandler;
import com.galsario.remote.service.ClientServiceProxy;
import com.galsario.remote.session.BenchmarkOverlay;
import com.galsario.remote.session.OrientationHelper;
import com.galsario.remote.session.SessionViewController;
import com.galsario.remote.session.builder.SessionDesktop;
import com.galsario.remote.session.builder.SessionState;
import com.galsario.remote.session.channel.CmdChannelImpl;
import com.galsario.remote.session.hints.SessionHintsDialog;
import com.galsario.remote.session.input.InputEventSender;
import com.galsario.remote.session.input.InputHandlerSelector;
import com.galsario.remote.session.input.SessionInputListener;
import com.galsario.remote.session.mvp.presenter.SessionEventPresenter;
import com.galsario.remote.session.mvp.presenter.SessionPresenterModel;
import com.galsario.remote.session.mvp.view.OverlayView;
import com.galsario.remote.session.mvp.view.SessionView;
import com.galsario.remote.session.toolbar.ToolbarModel;
import com.galsario.remote.session.toolbar.ToolbarSettings;
import com.galsario.remote.session.toolbar.ToolbarView;
import com.galsario.remote.session.toolbar.ToolbarViewController;
import com.galsario.remote.session.toolbar.TouchDispatcher;
import com.galsario.remote.session.trackpad.TrackpadController;
import com.galsario.remote.session.widgetview.scrollbar.ScrollbarPanel;
import com.galsario.remote.usb.UsbService;
import com.galsario.remote.utils.SparseCounter;
import com.galsario.remote.video.VideoStreamMap;
import com.galsario.remote.whiteboard.WhiteboardController;
import com.galsario.remote.xpad.XpadController;
import com.galsario.remote.xpad.bar.XpadBar;
import com.galsario.remote.xpad.dialog.XpadDialog;

import session.control.ToolbarControl;
import gesture.GestureController;
import app.touch.HoverMotionListener;
import app.touch.MotionListeners;
import app.zoom.ZoomController;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Presenter for one session window. It binds to a session and display through setPresenterBundle
 * and to an activity through attachActivity and detachActivity.
 */
public class SessionPresenter implements SessionPresenterModel, SessionView.ViewActions {
    private WeakReference<WindowManager> windowManagerRef;
    private Activity activity;
    private boolean sessionQuit;
    private boolean finishing;
    private ServerInfoBean serverInfo;
    SessionState sessionBuilder;
    SessionConfig sessionConfig2;
    ServerBean server;

    // Fallback video stream id, used instead of the display id on the main window
    @Deprecated
    private int fallbackVideoId;
    private boolean mainWindow;
    private boolean multiWindow;
    Integer displayId;
    boolean tmmEnabled;
    private GestureController gestureDetector;
    private ScrollbarPanel scrollBar;
    RemoteInputView playerView;
    private SessionViewController sessionObserver;
    private OrientationHelper orientationHelper;
    private ToolbarViewController toolbarController;
    private OverlayView overlayView;
    private ToolbarSettings toolbarSettings;
    ToolbarView navigationBar;
    private TrackpadController trackpad;
    private XpadBar xpadBar;
    private WhiteboardController whiteboard;
    private boolean hasPendingLoad;
    private PlayerController playerController;
    private ZoomController zoomController;
    private SparseCounter appUtils;
    private XpadController xpadController;
    private RemotePreferences featureFlags;
    private PermissionViewModel permissionManager;
    private VideoStreamMap multiVideoPlayer;
    private UsbService usbManager;
    private BenchmarkOverlay sessionManager;
    private ToolbarControl toolbarControl;
    final Logger logger = LoggerFactory.getLogger("ST-SessionView");
    @NonNull
    private SessionEventHandler.TouchMode touchMode = SessionEventHandler.TouchMode.UNDEFINED_MODE;
    private final MotionListeners.DelegatingGenericMotionListener genericMotionListener = new HoverMotionListener();
    private SharedPreferences preferences = null;
    final CmdChannelImpl channel = new CmdChannelImpl();
    private final InputHandlerSelector inputHandlerSelector = new InputHandlerSelector();
    final InputEventSender inputHandler = new InputEventSender(inputHandlerSelector);
    private boolean isSmoothVideo = false;
    private boolean windowHasFocus = false;
    private boolean resumeAudioWhenHasFocus = false;
    final SessionFlags deviceInfo = new SessionFlags();
    private final ViewState connectionStatus = new ViewState();
    /**
     * -1 marks that no bundle is bound yet. The first bundle with any other id therefore always
     * rebinds.
     */
    long sessionId = -1L;
    private final ActivitySizeChangeObserver resolutionHelper = new ActivitySizeChangeObserver();
    /**
     * Every cache key starts with this prefix. Sequence and display id are updated on each bundle.
     */
    final CacheKeyBuilder cacheKeyBuilder = new CacheKeyBuilder("SessionPresenter-");
    private final VideoStreamMap.StreamCallback videoListener = new VideoStreamListener(this);
    private final ToolbarModel.ObservableValue<ToolbarModel.ToggleIntResource> keyState;
    private XpadDialog xpadDialog;
    final SessionEventHandler eventHandler;
    private final SessionViewController.VisibilityListener sessionEventListener;
    private final TransferChatState transferChatState;
    private final ClientServiceProxy sessionService;
    private final SessionEventPresenter eventPresenter;
    private final WhiteboardController.InputStateListener whiteboardCallback;
    SessionView sessionView;

    private class InputCallback implements SessionInputListener.TargetListener {
        @Override
        public void onTargetChanged(int displayId) {
            // Switching the input target acknowledges the new display id on the command channel.
            SessionPresenter.this.channel.sendAuthAck(displayId);
        }

        @Override
        @Nullable
        public ViewInfo getTargetAt(int x, int y) {
            // With no desktop controller there is no target, so callers get null.
            SessionDesktop desktop = (SessionDesktop) SessionPresenter.this.getController();
            if (desktop != null) {
                return desktop.getPendingOptions().getViewAt(SessionPresenter.this.displayInfo, x, y);
            }
            return null;
        }
    }

    @Override
    public void onMotionEvent(MotionEvent event) {
        OverlayView overlayView = this.overlayView;
        if (overlayView != null && overlayView.isShowing()) {
            // Any motion event hides a showing overlay before the event is dispatched.
            this.overlayView.hide(true);
        }
        SessionViewController controller = sessionObserver;
        // Null events are dropped. The content top offset is passed so the dispatcher can account
        // for the area above the content.
        if (controller != null && event != null) {
            ((TouchDispatcher) controller).dispatch(event, getContentTopOffset());
        }
    }

    @Override
    public void setSessionId(long sessionId) {
        logger.trace("sessionId:{}", sessionId);
        sessionView.setCancelListener(getRetryListener());
    }

    @Override
    public boolean isTmmEnabled() {
        return tmmEnabled;
    }

    @Override
    public DialogInterface.OnClickListener getNegativeListener() {
        return (dialog, which) -> {
            if (getController() != null) {
                ((SessionDesktop) getController()).getSessionRequests().decline(false);
            }
        };
    }

    @Override
    public View.OnClickListener getToolbarClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                eventHandler.sendEmptyMessage(105);
            }
        };
    }

    @Override
    public void onBackPressed() {
        // Both messages go onto the handler queue at the current time, so 802 is handled before
        // 200.
        eventHandler.sendEmptyMessage(802);
        eventHandler.sendEmptyMessage(200);
    }

    @Override
    public SessionHintsDialog.HintListener getHintListener() {
        return new SessionHintsDialog.HintListener() {
            @Override
            public void onClose() {
                eventHandler.sendEmptyMessage(120);
            }

            @Override
            public void onNeverShowChanged(boolean value) {
                // The stored flag is the inverse of the checkbox: ticking "never show" stores
                // false.
                featureFlags.set(5, !value);
            }
        };
    }

    @Override
    public void setPresenterBundle(@NonNull SessionPresenterModel.PresenterBundle bundle) {
        // The cache key is refreshed even when the bundle does not trigger a rebind.
        cacheKeyBuilder
                .setSequence(bundle.sessionId)
                .setDisplayId(bundle.displayId);

        // Only a new session id or a changed TMM flag rebinds. A bundle with the same id and flag
        // keeps the current fields and video map, and onBundleBound is not called again.
        boolean rebind =
                sessionId != bundle.sessionId
                        || bundle.tmmEnabled != tmmEnabled;
        if (rebind) {
            sessionId = bundle.sessionId;
            server = bundle.serverBean;
            serverInfo = bundle.serverInfoBean;
            sessionBuilder = bundle.desc;
            sessionConfig2 = bundle.settings;
            displayId = bundle.displayId;
            mainWindow = bundle.mainWindow;
            multiWindow = bundle.multiWindow;
            tmmEnabled = bundle.tmmEnabled;

            // Each rebind replaces the previous stream map and attaches the same callback.
            multiVideoPlayer = new VideoStreamMap(serverInfo.multiVideoStream, mainWindow, multiWindow)
                    .setCallback(videoListener);

            // An extended window of a TMM session shows its own display's stream
            if (tmmEnabled && multiWindow && !mainWindow) {
                // intValue unboxes displayId, so the bundle must carry a non-null display id here.
                // The value is widened to long for bindVideo.
                long fallback = bundle.displayId.intValue();
                multiVideoPlayer.bindVideo(fallback);
                logger.info("[{}] TMM extended window bind with vid:{}", getLogTag(), bundle.displayId);
            }

            // Runs only after every field and the new stream map are in place.
            onBundleBound();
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

    @Override
    public void attachActivity(Activity activity) {
        logger.trace("");
        if (activity == null) {
            return;
        }
        this.activity = activity;
        // Held weakly so the presenter does not keep the window manager alive. detachActivity
        // clears it.
        this.windowManagerRef = new WeakReference<>(activity.getWindowManager());
        this.orientationHelper = new OrientationHelper(activity);
        // toolbarSettings must be set before the first attach.
        this.setTouchEnabled(toolbarSettings.isTouchEnabled());

        if (toolbarControl != null) {
            toolbarControl.attach(activity);
        }

        // Listeners are added before attach. detachActivity removes the same listeners before
        // detaching.
        resolutionHelper.addListener(rectListener);
        if (toolbarControl != null) {
            resolutionHelper.addListener((ActivitySizeChangeObserver.ActivitySizeListener) toolbarControl);
        }
        resolutionHelper.attach(activity);
        // The activity must implement ViewModelStoreOwner, otherwise the cast throws. The view
        // model is scoped to the activity's store.
        permissionManager = new ViewModelProvider((ViewModelStoreOwner) this.activity, new PermissionViewModelFactory()).get(PermissionViewModel.class);
    }

    @Override
    public DialogInterface.OnClickListener getCancelListener() {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                sendSessionCommand(0, 1);
            }
        };
    }

    @Override
    public void onResume(Context context) {
        logger.trace("this:{}", this);

        // Only a window outside multi-window mode resumes the session in the service.
        if (!multiWindow) {
            sessionService.doSessionResume(sessionId);
        }
        if (sessionManager != null) {
            sessionManager.resume();
        }

        if (scrollBar != null) {
            scrollBar.refreshVisibility();
        }

        if (gestureDetector != null) {
            gestureDetector.refresh();
        }

        if (tmmEnabled) {
            // The main window acknowledges with fallbackVideoId. Other windows use displayId,
            // which must be non-null when TMM is on.
            channel.sendAuthAck(mainWindow ? fallbackVideoId : displayId.intValue());
        }
    }

    @Override
    public void setFullScreen(boolean fullScreen) {
        playerView.setVisibility(fullScreen ? View.GONE : View.VISIBLE);
        if (toolbarControl != null) {
            toolbarControl.update();
        }
    }

    @Override
    public void setServerInfo(@NonNull SessionArgs bean) {
        // Only session ids 1, 2 and 3 are registered. Any other value is ignored.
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
                // Retry behaves exactly like a back press, including its message order.
                onBackPressed();
            }
        };
    }

    @Override
    public void detachActivity(Activity activity) {
        logger.trace("");
        if (activity == null) {
            return;
        }

        // attachActivity creates a fresh reference, so clearing this one leaves nothing stale for
        // the next attach.
        Reference reference = windowManagerRef;
        if (reference != null) {
            reference.clear();
        }

        if (toolbarControl != null) {
            toolbarControl.detach(activity);
        }

        resolutionHelper.removeListener(rectListener);

        if (toolbarControl != null) {
            resolutionHelper.removeListener((ActivitySizeChangeObserver.ActivitySizeListener) toolbarControl);
        }
        resolutionHelper.detach(activity);
        // Dropped so the detached activity's view model is not held. It is fetched again on the
        // next attach.
        permissionManager = null;
    }

    @Override
    public void onAttach(Context context) {
        logger.trace("this:{}", this);
        sessionService.bind(context);
        sessionView.setPlayerView(playerView);
        // sessionObserver watches transfer/chat state, device flags and connection status. The
        // navigation bar watches only the device flags.
        transferChatState.addObserver(sessionObserver);
        deviceInfo.addObserver(sessionObserver);
        deviceInfo.addObserver(navigationBar);
        connectionStatus.addObserver(sessionObserver);
        // Message 700 is delivered 50 ms after attach, not inline.
        eventHandler.sendEmptyMessageDelayed(700, 50L);
    }

    public boolean isLoadPending() {
        return hasPendingLoad;
    }

    @Override
    public void onSaveInstanceState(Context context, Bundle savedInstanceState) {
        logger.trace("");

        // These keys must match the ones read in onRestoreInstanceState.
        savedInstanceState.putSerializable(ViewState.class.getSimpleName(), connectionStatus);
        savedInstanceState.putBoolean("mIsSmoothVideo", isSmoothVideo);
        savedInstanceState.putBoolean("mWindowHasFocus", windowHasFocus);
        savedInstanceState.putBoolean("mResumeAudioWhenHasFocus", resumeAudioWhenHasFocus);
        savedInstanceState.putBoolean("mIsSessionQuit", sessionQuit);
        savedInstanceState.putBoolean("mIsFinishing", finishing);
        playerController.saveState(savedInstanceState);
        sessionObserver.saveState(savedInstanceState);
        // The xpad and whiteboard flags are only written while active. Restore reads them with a
        // false default, so absent keys mean off.
        if (xpadBar != null && xpadBar.isBarShown()) {
            savedInstanceState.putBoolean("isXPadEnable", true);
            xpadBar.saveState(savedInstanceState);
        }
        if (whiteboard != null && whiteboard.isDrawable()) {
            savedInstanceState.putBoolean("isWBEnable", true);
            whiteboard.saveState(savedInstanceState);
        }
    }

    @Override
    public void onRestoreInstanceState(Context context, Bundle savedInstanceState) {
        logger.trace("");

        // With no saved ViewState the current connection status is kept unchanged.
        ViewState state2 = (ViewState) savedInstanceState.getSerializable(ViewState.class.getSimpleName());
        if (state2 != null) connectionStatus.copyFrom(state2);
        // A missing key reads as false.
        isSmoothVideo = savedInstanceState.getBoolean("mIsSmoothVideo");
        windowHasFocus = savedInstanceState.getBoolean("mWindowHasFocus");
        resumeAudioWhenHasFocus = savedInstanceState.getBoolean("mResumeAudioWhenHasFocus");
        sessionQuit = savedInstanceState.getBoolean("mIsSessionQuit");
        finishing = savedInstanceState.getBoolean("mIsFinishing");

        playerController.restoreState(savedInstanceState);
        sessionObserver.restoreState(savedInstanceState);

        boolean xpadEnable = savedInstanceState.getBoolean("isXPadEnable", false);
        if (xpadEnable) {
            // The xpad bar is created lazily on restore. The player controller is then brought
            // back to the front.
            if (xpadBar == null) {
                xpadBar = new XpadBar(context,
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
            // The whiteboard is created and wired only if restore needs it. Receivers are
            // registered only when a desktop controller exists.
            if (whiteboard == null) {
                whiteboard = new WhiteboardController();
                whiteboard.attach(playerView, playerController, serverInfo, zoomController, channel, inputHandler);
                whiteboard.setInputListener(whiteboardCallback);
                whiteboard.setHandler(eventHandler);

                if (getController() != null) {
                    whiteboard.registerReceivers(((SessionDesktop) getController()).cmdReceiver);
                    whiteboard.registerDataReceiver(((SessionDesktop) getController()).dataReceiver);
                }
            }
            // Queued with no delay, so message 601 goes through the handler queue rather than
            // being handled inside this call.
            eventHandler.sendEmptyMessageDelayed(601, 0L);
            whiteboard.restoreState(savedInstanceState);
        }
        // Actions are set again after every restore.
        sessionView.setActions(this);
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
}
