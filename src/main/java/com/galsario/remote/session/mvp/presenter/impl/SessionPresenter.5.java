package com.galsario.remote.session.mvp.presenter.impl;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.galsario.remote.RemoteViewInfo;
import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.ServerInfoBean;
import com.galsario.remote.bean.SessionArgs;
import com.galsario.remote.bean.SessionConfig;
import com.galsario.remote.bean.SessionInfo;
import com.galsario.remote.detector.DefaultQualityDetector;
import com.galsario.remote.detector.ReminderMode;
import com.galsario.remote.permission.PermissionViewModel;
import com.galsario.remote.player.SessionEventHandler;
import com.galsario.remote.player.RecordingViewUpdater;
import com.galsario.remote.preference.PreferenceStore;
import com.galsario.remote.session.OrientationHelper;
import com.galsario.remote.session.SessionData;
import com.galsario.remote.session.builder.SessionState;
import com.galsario.remote.session.input.InputHandlerSelector;
import com.galsario.remote.session.LoginOverlay;
import com.galsario.remote.session.toolbar.ToolbarState;
import com.galsario.remote.session.MessageOverlay;
import com.galsario.remote.session.FeatureSet;
import com.galsario.remote.utils.Toaster;
import com.galsario.remote.utils.ZoomHelper;
import com.galsario.remote.video.VideoStreamMap;
import com.galsario.remote.video.recorder.SessionRecOption;

import java.util.BitSet;
import java.util.Locale;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SessionPresenter implements com.galsario.remote.session.mvp.presenter.Presenter,
        com.galsario.remote.session.mvp.view.SessionView.Callback {
    private Toaster dialogHelper;
    private Activity activity;
    private boolean isPaused;
    private ServerInfoBean serverInfo;
    SessionState sessionBuilder;
    SessionConfig sessionConfig;
    ServerBean server;
    SessionRecOption.OptionProvider recOptionProvider;
    private boolean sessionQuit;
    Integer deviceId;
    boolean recStopHide;
    private com.galsario.remote.session.remote.RemoteController remoteController;
    private overlay.PointerOverlay pointerOverlay;
    private com.galsario.remote.session.widgetview.scrollbar.ScrollBar scrollBar;
    com.galsario.remote.player.PlayerView playerView;
    private RelativeLayout rootLayout;
    private com.galsario.remote.session.widgetview.WidgetView widgetView;
    private com.galsario.remote.session.SessionToolbar sessionToolbar;
    private OrientationHelper orientationHelper;
    private com.galsario.remote.session.toolbar.ToolbarModel toolbarModel;
    private com.galsario.remote.session.mvp.view.ZoomIndicatorView zoomIndicatorView;
    private com.galsario.remote.session.toolbar.ToolbarSettings toolbarSettings;
    com.galsario.remote.session.widgetview.BottomNotifyIconView bottomIconView;
    com.galsario.remote.session.toolbar.ArToolbar arToolbar;
    private com.galsario.remote.session.trackpad.Trackpad trackpad;
    private com.galsario.remote.session.widgetview.NetworkTipView networkTipView;
    private com.galsario.remote.xpad.bar.XpadBar xpadBar;
    private PreferenceStore preferenceStore;
    private com.galsario.remote.whiteboard.WhiteboardController whiteboard;
    private boolean printPlanEnabled;
    private com.galsario.remote.player.PlayerController playerController;
    private Map<Integer, SessionArgs> actionOptions;
    private zoom.ZoomControl zoomControl;
    private ZoomHelper zoomHelper;
    private keyinput.KeyEventHandler keyEventHandler;
    private kbd.KeyboardSettings keyboardSettings;
    private com.galsario.remote.xpad.XpadController xpadController;
    private com.galsario.remote.session.widgetview.DisplaySelector displaySelector;
    private com.galsario.remote.SessionFeatures featureFlags;
    private PermissionViewModel permissionViewModel;
    private com.galsario.remote.usb.UsbRedirectManager usbManager;
    private com.galsario.remote.session.DebugOverlay debugOverlay;
    private com.galsario.remote.keyboard.mvp.presenter.impl.KeyboardPresenter keyboardPresenter;
    final Logger logger = LoggerFactory.getLogger("ST-SessionView");
    @NonNull
    private SessionEventHandler.TouchMode touchMode = SessionEventHandler.TouchMode.UNDEFINED_MODE;
    private final keyinput.InputListeners.GenericMotionListener genericMotionListener = new keyinput.GenericMotionHandler();
    private SharedPreferences sessionPreferences = null;
    final com.galsario.remote.session.channel.ChannelManager channel = new com.galsario.remote.session.channel.ChannelManager();
    private final InputHandlerSelector inputSelector = new InputHandlerSelector();
    final com.galsario.remote.session.input.InputHandler inputHandler = new com.galsario.remote.session.input.InputHandler(inputSelector);
    private final MessageOverlay messageOverlay = new MessageOverlay();
    private final LoginOverlay loginOverlay = new LoginOverlay(channel);
    final RecordingViewUpdater recordingViewUpdater = new RecordingViewUpdater();
    final ToolbarState toolbarState = new ToolbarState();
    private boolean dialogShown = false;
    private boolean hasStopped = false;
    final SessionInfo sessionInfo = new SessionInfo();
    /**
     * -1 until a real session id is assigned.
     */
    long sessionId = -1L;
    private final model.SessionModel sessionModel = new com.galsario.remote.session.mvp.model.impl.SessionModelImpl();
    private final model.DeviceModel deviceModel = new com.galsario.remote.session.mvp.model.impl.DeviceModelImpl();
    private final com.galsario.remote.detector.QualityDetector detector = new DefaultQualityDetector();
    private ReminderMode reminderMode = ReminderMode.ST_INIT;
    /**
     * The default keyboard mode is 1; initView may overwrite it from the settings.
     */
    private int keyboardMode = 1;
    final RemoteViewInfo remoteViewInfo = new RemoteViewInfo();
    final WorkerThread worker = new WorkerThread("SessionPresenter-");
    private final VideoStreamMap.Listener videoListener = new VideoStateListener();
    private com.galsario.remote.session.widgetview.DisplaySelector.OnSelectListener displaySelectListener = new com.galsario.remote.session.widgetview.DisplaySelector.OnSelectListener() {
        @Override
        public void onSelect(int first, int second) {
            // sessionToolbar is read when a display is selected, not when this listener is
            // created.
            SessionPresenter.this.sessionToolbar.selectDisplay(first, second);
        }
    };
    private final com.galsario.remote.session.widgetview.DisplaySelector.OnNameListener displayNameListener = new com.galsario.remote.session.widgetview.DisplaySelector.OnNameListener() {
        @Override
        public void onName(String name) {
            // The name is saved under the sessionId current at the time of the callback.
            SessionPresenter.this.sessionStore.saveDisplayName(SessionPresenter.this.sessionId, name);
        }
    };
    private final kbd.KeyboardVisibilityListener keyboardVisibilityListener = new kbd.KeyboardVisibilityListener() {
        @Override
        public void onVisibilityChanged(boolean visible) {
            // Visibility changes are dropped while no toolbar exists.
            if (SessionPresenter.this.sessionToolbar != null) {
                SessionPresenter.this.sessionToolbar.setKeyboardVisible(visible);
            }
        }
    };
    private final androidx.lifecycle.c0_2<com.galsario.remote.permission.PermissionResult<Integer>> permissionObserver;
    private final com.galsario.remote.audio.MicController.Listener micListener;
    private final com.galsario.remote.audio.SpeakerController.Listener speakerListener;
    private final Handler.Callback handlerCallback;
    private final com.galsario.remote.session.SessionToolbar.Listener toolbarListener;
    private final com.galsario.remote.session.toolbar.ToolbarEvents.Observable<com.galsario.remote.session.toolbar.ToolbarEvents.StatusEvent> statusData;
    private final com.galsario.remote.session.toolbar.ToolbarEvents.Observable<com.galsario.remote.session.toolbar.ToolbarEvents.ModeEvent> modeData;
    private final com.galsario.remote.session.toolbar.ToolbarEvents.Observable<Boolean> printAvailableData;
    private final com.galsario.remote.session.toolbar.ToolbarEvents.Observable<com.galsario.remote.session.toolbar.ToolbarEvents.ViewEvent> viewData;
    private final com.galsario.remote.session.toolbar.ToolbarEvents.Observable<com.galsario.remote.session.toolbar.ToolbarEvents.ActionEvent> actionData;
    private final FeatureSet featureSet;

    @Override
    public boolean initView(Context context, ViewGroup group) {
        // Stays 2 unless the plan checks below set 0 or 1.
        int planState = 2;
        logger.trace("this:{}", this);
        ServerBean bean = server;
        if (bean != null && serverInfo != null) {
            int serverType = bean.getServerType();
            String serverName = server.getName();
            logger.trace("stype:{}", serverType);
            // A single chained assignment fills both featureFlags and sessionPreferences.
            // Everything below that takes sessionPreferences depends on this running first.
            SharedPreferences preferences = sessionPreferences = (featureFlags = com.galsario.remote.AppComponent.Locator.get(context.getApplicationContext())
                    .getFeatures(null)).getSharedPreferences();
            xpadController = new com.galsario.remote.xpad.XpadController(preferences);
            com.galsario.remote.AppConfig appConfig = com.galsario.remote.AppComponent.Locator.get(hostContext.getApplicationContext()).getAppConfig();
            preferenceStore = featureFlags.getPreference(hostContext, appConfig);
            logger.info("[{}] server_info: version:{}, type:{}, resolution:{}x{}", getLogTag(), serverInfo.versionStr(),
                    com.galsario.braravik.ServerTypes.toName(serverInfo.type), serverInfo.width, serverInfo.height);

            // Hotkey setting clean
            com.galsario.remote.hotkey.HotkeyManager.getInstance().clear();

            (zoomControl = getZoomControl()).addListener(zoomChangeListener);
            zoomHelper = new ZoomHelper(zoomControl);

            // The callbacks read dialogHelper when a zoom limit is hit, not when the listener is
            // created.
            gesture.ZoomListener zoomLimitListener = new gesture.ZoomListener(zoomControl, new gesture.ZoomListener.Listener() {
                @Override
                public void onZoomInMax() {
                    SessionPresenter.this.dialogHelper.show(SessionPresenter.this.hostContext.getResources().getString(res.R.string.zoom_qua_max),
                            res.R.drawable.dialog_alert_icon);
                }

                @Override
                public void onZoomOutMin() {
                    SessionPresenter.this.dialogHelper.show(SessionPresenter.this.hostContext.getResources().getString(res.R.string.zoom_qua_min),
                            res.R.drawable.dialog_alert_icon);
                }
            });

            (playerView = new com.galsario.remote.player.PlayerView(context, serverInfo.type, zoomLimitListener, inputHandler))
                    .setLayoutDirection(View.LAYOUT_DIRECTION_LTR);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            group.addView(playerView, params);
            // Focus lets the key listener attached later receive hardware key events.
            playerView.setFocusable(true);
            playerView.setFocusableInTouchMode(true);
            playerView.requestFocus();

            ((keyinput.GenericMotionHandler) genericMotionListener).setSourceListener(source -> {
                if (trackpad != null) {
                    if (source == 9) {
                        Integer id = deviceId;
                        if (id != null) {
                            channel.activate(id);
                        }
                    }
                    trackpad.reset();
                }
            });
            genericMotionListener.setSettings(motionSettings.getValue());
            playerView.setOnGenericMotionListener(genericMotionListener);

            widgetView = new com.galsario.remote.session.widgetview.WidgetView(context, playerView, eventHandler, sessionPreferences);

            trackpad = new com.galsario.remote.session.trackpad.Trackpad(eventHandler,
                    new com.galsario.remote.session.trackpad.TrackpadSettings(sessionPreferences));

            com.galsario.remote.session.remote.RemoteController remote = remoteController =
                    new com.galsario.remote.session.remote.RemoteController(channel);

            // The remote controller must be set before init so the trackpad starts with it.
            trackpad.setRemoteController(remote);
            trackpad.init(playerView, serverInfo, zoomControl, zoomHelper, sessionPreferences, inputHandler);

            playerController = new com.galsario.remote.player.PlayerController(context, event -> onMotionEvent(event));
            recOptionProvider = new com.galsario.remote.video.recorder.DefaultRecOptionProvider(sessionBuilder.isSupportSession(), preferenceStore);

            com.galsario.remote.bean.feature.FeatureBean features = com.galsario.remote.bean.feature.FeatureManager.getInstance().getFeatures();
            // Servers that are not policy controlled always allow lock screen. Policy-controlled
            // ones need feature op 10.
            boolean lockScreenPolicy = server.isPolicyControlled() ? serverInfo.getFeatOp().has(10) : true;
            // Stored as 1 or 0 and used as a boolean by the toolbar builder.
            int lockScreenAllowed = features.isEnabled(2) && lockScreenPolicy ? 1 : 0;

            privacy.PrivacyOptions privacyOptions = new privacy.PrivacyOptions(features)
                    .setSupportSession(sessionBuilder.isSupportSession()).setAttended(sessionBuilder.isAttended());
            com.galsario.remote.service.PolicyManager policyManager =
                    com.galsario.remote.service.ServiceLocator.getInstance().getPolicyManager();
            privacy.PrivacyFlags localFlags = privacyOptions.build();
            privacy.PrivacyFlags policyFlags = null;
            // Any exception from the policy lookup is swallowed. policyFlags then stays null,
            // which the check below treats as no policy restriction.
            try {
                policyFlags = policyManager.getPolicy().getPrivacyFlags(sessionBuilder.isSupportSession());
            } catch (Exception ignored) {
            }
            boolean privacyEnabled;
            // Privacy needs local flag 0, and the policy must either be absent or also carry flag
            // 0. A failed or missing policy lookup therefore never blocks it.
            if (localFlags != null && localFlags.has(0) && (policyFlags == null || policyFlags.has(0))) {
                privacyEnabled = true;
            } else {
                privacyEnabled = false;
            }
            // Privacy mode also needs a supported video profile or privacy config on the server
            if (privacyEnabled) {
                // Privacy stays on if either the video profile is supported or privacy config bit
                // 0 is present. It is turned off only when both are missing.
                if (!com.galsario.remote.session.channel.VideoProfiles.isSupported(serverInfo.videoProfile)
                        && !com.galsario.remote.session.channel.PrivacyConfig.has(serverInfo.ppConfig, 0)) {
                    privacyEnabled = false;
                } else {
                    privacyEnabled = true;
                }
            }

            boolean checkPlan = (Boolean) featureFlags.get(25);
            boolean inPlan;
            // planState has three outcomes. 0 means in plan and the server allows it, 1 means out
            // of plan, and it keeps its default of 2 when in plan but the server disallows it.
            // Support sessions always count as out of plan, and only non-support sessions post the
            // upgrade notice.
            if (sessionBuilder.isSupportSession()) {
                inPlan = false;
            } else if (checkPlan) {
                inPlan = features.isTeamEnabled("business_team", 29, false);
            } else {
                inPlan = true;
            }
            // The server's blank screen setting matters only when plan checking is on; otherwise
            // the server counts as allowing it.
            boolean serverAllowed = checkPlan ? server.isBlankScreenAllowed() : true;
            if (inPlan) {
                if (serverAllowed) {
                    planState = 0;
                }
            } else {
                if (!sessionBuilder.isSupportSession()) {
                    featureNoticeData.set(new com.galsario.remote.session.toolbar.ToolbarEvents.FeatureNotice(features.getUpgradeInfo()));
                }
                planState = 1;
            }

            // Support sessions check support feature 33; other sessions check business team
            // feature 32.
            boolean recordInPlan = sessionBuilder.isSupportSession() ? features.isSupportEnabled(33)
                    : features.isTeamEnabled("business_team", 32, false);
            BitSet flags = sessionBuilder.flags;
            boolean recordCapable = server.hasCapability(4);
            boolean recordBlocked = com.galsario.remote.session.FlagUtils.isSet(flags, 21, false);
            int recordState;
            // Feature flag 17 forces state 2. Otherwise flag 16 being off or bit 21 being set
            // gives 0, a missing plan or missing server capability 4 gives 1, and anything else
            // gives 2.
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
            boolean autoRecord = recOptionProvider.get().enabled;

            // printPlanEnabled keeps only the plan result, while printEnabled may still be
            // switched on by the team fallback. The toolbar gets printEnabled, but
            // printAvailableData needs a printer and the plan result.
            boolean printEnabled;
            if (sessionBuilder.isSupportSession()) {
                printEnabled = features.isEnabled(31);
                printPlanEnabled = printEnabled;
                if (!printEnabled) {
                    printEnabled = com.galsario.remote.bean.feature.TeamFeatures.isPrintAllowed(features.getTeam("support_team"), true);
                }
            } else {
                printEnabled = features.isEnabled(30);
                printPlanEnabled = printEnabled;
                if (!printEnabled) {
                    printEnabled = com.galsario.remote.bean.feature.TeamFeatures.isPrintAllowed(features.getTeam("business_team"), false);
                }
            }
            printAvailableData.set(sessionBuilder.getPrinter() != null && printPlanEnabled);

            com.galsario.remote.FeatureOps featOp = serverInfo.getFeatOp();

            // Entry 1 is removed only when flags 18 and 19 are both set, with unset bits counting
            // as set. This must run before the toolbar model is built, because the set's size
            // becomes the hidden action count.
            if (com.galsario.remote.session.FlagUtils.isSet(flags, 18, true)
                    && com.galsario.remote.session.FlagUtils.isSet(flags, 19, true)) {
                this.featureSet.remove(1);
            } else {
                this.featureSet.add(1);
            }

            zoomStateData.set(new com.galsario.remote.session.toolbar.ToolbarEvents.ZoomState(
                    com.galsario.remote.session.FlagUtils.isSet(flags, 18, true),
                    com.galsario.remote.session.FlagUtils.isSet(flags, 19, true)));

            boolean fpsLocked;
            // Only an explicit TRUE from a present policy locks FPS; a null value counts as
            // unlocked. When locked, the posted limit is 0 instead of the plan's FPS limit.
            if (policyManager != null && policyManager.getPolicy() != null && policyManager.getPolicy().fpsLocked != null
                    && policyManager.getPolicy().fpsLocked) {
                fpsLocked = true;
            } else {
                fpsLocked = false;
            }
            fpsStateData.set(new com.galsario.remote.session.toolbar.ToolbarEvents.FpsState(fpsLocked,
                    fpsLocked ? 0 : features.getFpsLimit()));

            // Bit 5 defaults to allowed when unset. Out-of-plan sessions always get audio allowed,
            // whatever the flag says.
            boolean audioAllowed = com.galsario.remote.session.FlagUtils.isSet(flags, 5, true);
            if (!inPlan) {
                audioAllowed = true;
            }

            com.galsario.remote.service.policy.AccessPolicy accessPolicy;
            if (policyManager != null) {
                accessPolicy = policyManager.getAccessPolicy();
            } else {
                accessPolicy = null;
            }
            Boolean audioPolicy;
            boolean audioPermitted;
            // The access policy is read only when audio is not already allowed; a missing policy
            // or a null value counts as permitted. Audio ends up enabled only if feature 15,
            // audioAllowed and audioPermitted all hold.
            if (!audioAllowed && accessPolicy != null && (audioPolicy = accessPolicy.audioAllowed) != null) {
                audioPermitted = audioPolicy;
            } else {
                audioPermitted = true;
            }

            boolean usbSwitch;
            if (featureFlags.get(35) != null) {
                usbSwitch = (Boolean) featureFlags.get(35);
            } else {
                usbSwitch = false;
            }
            Boolean usbPolicy;
            boolean usbPermitted;
            if (accessPolicy != null && (usbPolicy = accessPolicy.usbAllowed) != null) {
                usbPermitted = usbPolicy;
            } else {
                usbPermitted = true;
            }
            // USB redirect is never enabled for support sessions. A missing switch value or a
            // missing policy value counts as off and permitted respectively.
            boolean usbEnabled = !sessionBuilder.isSupportSession() && usbSwitch && usbPermitted;

            boolean usbInPlan = features.isTeamEnabled("business_team", 53, false);
            int usbSupported = server.isUsbRedirectSupported() && serverInfo.redirectUsb ? 1 : 0;
            // 1 if any of flags 12, 13 or 14 is set; unset bits count as clear.
            int usbRole = !com.galsario.remote.session.FlagUtils.isSet(flags, 12, false)
                    && !com.galsario.remote.session.FlagUtils.isSet(flags, 13, false)
                    && !com.galsario.remote.session.FlagUtils.isSet(flags, 14, false) ? 0 : 1;
            // The checks run in a fixed order and the first failure wins: 1 for not in plan, 2 for
            // unsupported by the server, 3 for no role flag set, and 0 only when all pass. For
            // example, in plan with the server supporting redirect and flag 13 set gives 0.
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
            // The USB manager is fetched at the end only when the switch is on and usbState is 0.
            int usbVisible = usbSwitch && usbState == 0 ? 1 : 0;

            com.galsario.remote.session.toolbar.ToolbarModel.Builder builder = new com.galsario.remote.session.toolbar.ToolbarModel.Builder()
                    .setServerType(serverType).setChatEnabled((Boolean) featureFlags.get(6))
                    .setMicEnabled((Boolean) featureFlags.get(7)).setSpeakerEnabled((Boolean) featureFlags.get(26))
                    .setLockScreenEnabled((Boolean) featureFlags.get(8) && lockScreenAllowed != 0)
                    .setScreenRecorderEnabled((Boolean) featureFlags.get(23));

            // Feature 9 gates file transfer first. Support sessions then check support feature 21,
            // and other sessions check business team feature 20.
            boolean fileTransferEnabled;
            if ((Boolean) featureFlags.get(9)) {
                if (sessionBuilder.isSupportSession()) {
                    if (!com.galsario.remote.bean.feature.FeatureManager.getInstance().getFeatures().isSupportEnabled(21)) {
                        fileTransferEnabled = false;
                    } else {
                        fileTransferEnabled = true;
                    }
                } else if (!com.galsario.remote.bean.feature.FeatureManager.getInstance().getFeatures().isTeamEnabled("business_team", 20, false)) {
                    fileTransferEnabled = false;
                } else {
                    fileTransferEnabled = true;
                }
            } else {
                fileTransferEnabled = false;
            }

            toolbarModel = builder.setFileTransferEnabled(fileTransferEnabled)
                    .setClipboardEnabled((Boolean) featureFlags.get(13) && com.galsario.remote.session.FlagUtils.isSet(flags, 3, true))
                    .setUsbEnabled(usbEnabled).setUsbState(usbState)
                    .setAudioEnabled((Boolean) featureFlags.get(15) && audioAllowed && audioPermitted)
                    .setPlanState(planState).setWhiteboardEnabled((Boolean) featureFlags.get(14))
                    .setRemoteCursorEnabled((Boolean) featureFlags.get(19))
                    .setCompactLayout(!com.galsario.remote.utils.DeviceUtils.isTablet(context))
                    .setTimeLimit(com.galsario.remote.bean.feature.FeatureManager.getInstance().getFeatures().getQuota())
                    .setIdleLimit(com.galsario.remote.bean.feature.FeatureManager.getInstance().getFeatures().getQuota())
                    .setControlEnabled(!sessionBuilder.viewOnly).setPrivacyEnabled(privacyEnabled)
                    .setMultiMonitor(server.isMultiMonitor()).setSharedSession(server.isShared())
                    .setCollaboration(server.isCollaboration())
                    .setSupportSession(sessionBuilder.isSupportSession()).setAttended(sessionBuilder.isAttended())
                    .setPolicyControlled(server.isPolicyControlled()).setMobileServer(server.isMobile())
                    .setArEnabled(server.isArSupported())
                    .setLandscape(com.galsario.remote.utils.ScreenUtils.isLandscape(context))
                    .setRecordState(recordState).setAutoRecord(autoRecord).setPrintEnabled(printEnabled)
                    .setGameControllerEnabled(sessionConfig.gc && featOp.has(0))
                    .setRebootEnabled(com.galsario.remote.session.FlagUtils.isSet(flags, 2, true))
                    .setHiddenActionCount(this.featureSet.toArray().length).setFpsLocked(fpsLocked)
                    .setCommandEnabled((Boolean) featureFlags.get(24))
                    .setScreenshotEnabled((Boolean) featureFlags.get(27) && serverInfo.getFeatOp().has(17)).build();

            toolbarSettings = new SessionToolbarSettings(sessionPreferences);

            (displaySelector = new com.galsario.remote.session.widgetview.DisplaySelector(context, playerController))
                    .setOnSelectListener(displaySelectListener);
            displaySelector.setOnNameListener(displayNameListener);

            // The toolbar consumes toolbarModel and toolbarSettings, so both must be built before
            // this point.
            com.galsario.remote.session.SessionToolbar toolbar = new com.galsario.remote.xpad.bar.ToolbarController(context,
                    playerController,
                    eventHandler,
                    serverType,
                    sessionBuilder.isSupportSession(),
                    server,
                    trackpad,
                    toolbarModel,
                    toolbarSettings,
                    channel,
                    inputHandler,
                    toolbarListener);
            sessionToolbar = toolbar;
            toolbar.setVisible(true);
            sessionToolbar.setStateListener(this.toolbarStateListener);

            if (server.isArSupported()) {
                com.galsario.remote.ArFeatures featAr = serverInfo.getFeatAr();
                arToolbar = new com.galsario.remote.session.toolbar.ArToolbar(hostContext,
                        playerController,
                        eventHandler,
                        featAr.has(1),
                        featAr.has(2));

                // The gesture pad's AR toggle switches input mode between 3 (AR on) and 2 (AR
                // off).
                playerView.getGesturePad().setArMode(true).setOnArModeListener(enabled -> inputSelector.setMode(enabled ? 3 : 2));
            }

            // This is only the starting mode; the gesture pad and AR listeners change it
            // afterwards.
            inputSelector.setInitialMode(toolbarSettings.getInputMode());

            // Map gesture pad modes to input modes
            playerView.getGesturePad().setOnGestureModeListener(mode -> {
                switch (mode) {
                    case 2:
                        inputSelector.setMode(4);
                        return;

                    case 4:
                        inputSelector.setMode(2);
                        return;

                    case 5:
                        inputSelector.setMode(1);
                        return;

                    default:
                        inputSelector.setMode(0);
                }
            });
            // The speeds take effect only through apply().
            playerView.getGesturePad().setScrollSpeed(toolbarSettings.getScrollSpeed())
                    .setMouseSpeed(toolbarSettings.getMouseSpeed()).apply();

            // Mirrors the gesture pad's mouse speed into the session info.
            sessionInfo.setMouseSpeed(toolbarSettings.getMouseSpeed());

            keyboardSettings = new com.galsario.remote.keyboard.mvp.presenter.impl.KeyboardSettingsImpl(sessionPreferences);
            com.galsario.remote.keyboard.mvp.view.impl.SoftKeyboardView softKeyboard =
                    new com.galsario.remote.keyboard.mvp.view.impl.SoftKeyboardView(inputHandler);

            (keyEventHandler = new keyinput.KeyEventHandler(sessionToolbar.attachKeyboard(softKeyboard), inputHandler))
                    .setListener(keyEventListener);

            // Command key mapping is on only for server types 3, 4, 5, 10 and 11.
            keyEventHandler.setCommandKeyMapping(serverType == 3 || serverType == 5 || serverType == 10
                    || serverType == 11 || serverType == 4);

            playerView.setOnKeyListener(keyEventHandler);
            playerView.setSoftkeyboard(softKeyboard);
            playerView.setKeyboardPreference(keyboardSettings);

            pointerOverlay = new overlay.PointerOverlay(hostContext, playerView,
                    toolbarSettings.getPointerStyle(),
                    inputHandler);

            scrollBar = new com.galsario.remote.session.widgetview.scrollbar.ScrollBar(hostContext,
                    playerView,
                    toolbarSettings.getScrollbarMode(),
                    inputHandler);

            (zoomIndicatorView = new com.galsario.remote.session.mvp.view.ZoomIndicatorView(context, preferenceStore.getZoomIndicator()))
                    .setZoomControl(zoomControl);

            bottomIconView = new com.galsario.remote.session.widgetview.BottomNotifyIconView(context, playerView);

            messageOverlay.attach(context, playerView);

            // The debug overlay attaches only for server names starting with "dvmtest", ignoring
            // case. Locale.US keeps the lowercasing independent of the device locale.
            if (!TextUtils.isEmpty(serverName) && serverName.toLowerCase(Locale.US).startsWith("dvmtest")) {
                (debugOverlay = new com.galsario.remote.session.DebugOverlay()).attach(context, playerView);
            }

            keyboardPresenter = new com.galsario.remote.keyboard.mvp.presenter.impl.KeyboardPresenterImpl();

            // 1 when the server reports kbdInput2, otherwise 0.
            com.galsario.remote.keyboard.KeyboardConfig keyboardConfig =
                    new com.galsario.remote.keyboard.KeyboardConfig(serverInfo.kbdInput2 ? 1 : 0);

            keyboardPresenter.init(context,
                    playerView,
                    serverType,
                    softKeyboard,
                    new com.galsario.remote.session.SessionToolbar.KeyboardViewCallback() {
                        @Override
                        public void onShow(View view) {
                            SessionPresenter.this.logger.trace("Kbd");
                            SessionPresenter.this.sessionView.addKeyboardView(view);
                        }

                        @Override
                        public void onHide(View view) {
                            SessionPresenter.this.logger.trace("Kbd");
                            SessionPresenter.this.sessionView.removeKeyboardView(view);
                        }
                    },
                    eventHandler,
                    keyboardSettings,
                    toolbarModel.getKeyboardOptions(),
                    inputHandler,
                    keyboardConfig);

            keyboardPresenter.setStateListener(keyboardStateListener);
            keyboardPresenter.setVisibilityListener(keyboardVisibilityListener);

            // mode keeps the stored setting while keyboardMode may be lowered below. Without
            // kbdInput2, capture stays off and a stored mode of 2 runs as 1 for this session;
            // keyboardSettings itself is not rewritten.
            int mode = keyboardMode = keyboardSettings.getMode();

            if (serverInfo.kbdInput2) {
                inputSelector.setCaptureEnabled(2 == mode);
            } else {
                inputSelector.setCaptureEnabled(false);
                if (2 == keyboardMode) {
                    keyboardMode = 1;
                }
            }

            ViewGroup playerGroup = playerView;
            com.galsario.remote.player.PlayerController controller = playerController;
            // The controller becomes a child of playerView using its own default layout params.
            playerGroup.addView(controller, controller.getDefaultLayoutParams());

            dialogHelper = new Toaster(context);

            (networkTipView = new com.galsario.remote.session.widgetview.NetworkTipView(hostContext, playerView))
                    .setListener(new com.galsario.remote.session.widgetview.NetworkTipView.Listener() {
                @Override
                public void onShow(boolean visible) {
                    // Detector results arrive through onQualityChanged.
                    SessionPresenter.this.reminderMode = ReminderMode.ST_INIT;
                    SessionPresenter.this.detector.stop();
                    // Each time the tip is shown, the reminder is reset to ST_INIT and the
                    // detector is restarted from scratch.
                    SessionPresenter.this.detector.start((state, detail) -> onQualityChanged(state, detail), 360000L);

                    SessionPresenter.this.sessionView.showNetworkTip(visible, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Only the negative button disables the reminder. It also records the
                            // choice in SessionData under this sessionId, so it outlasts this
                            // presenter.
                            if (which == DialogInterface.BUTTON_NEGATIVE) {
                                SessionPresenter.this.reminderMode = ReminderMode.ST_DISABLE;
                                SessionPresenter.this.detector.stop();
                                SessionData.INSTANCE.setReminderDisabled(SessionPresenter.this.sessionId, true);
                            }
                        }
                    });

                    // Notifies change 3 after the tip and detector state are updated.
                    SessionPresenter.this.notifyChange(3);
                }
            });

            if (usbVisible != 0) {
                usbManager = com.galsario.remote.AppComponent.Locator.get(context.getApplicationContext()).getUsbManager();
            }
            // Reached only after every component is built.
            return true;
        }
        logger.error("[{}] Illegal ServerBean/ServerInfoBean Exception, sessionId:{}", getLogTag(), sessionId);
        return false;
    }
}
