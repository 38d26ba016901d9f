package com.galsario.remote.session.mvp.presenter.impl;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.m0_2;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import com.galsario.media.audio.CaptureSource;
import com.galsario.remote.RemotePreferences;
import com.galsario.remote.audio.AudioFormat;
import com.galsario.remote.audio.AudioSink;
import com.galsario.remote.bean.DataCommandJson;
import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.SessionArgs;
import com.galsario.remote.bean.SessionCmdBean;
import com.galsario.remote.bean.SessionFlags;
import com.galsario.remote.bean.TransferChatState;
import com.galsario.remote.bean.ViewState;
import com.galsario.remote.bean.feature.FeatureManager;
import com.galsario.remote.detector.DefaultQualityDetector;
import com.galsario.remote.detector.QualityDetector;
import com.galsario.remote.detector.ReminderMode;
import com.galsario.remote.feature.FeatureViewModel;
import com.galsario.remote.permission.PermissionResource;
import com.galsario.remote.permission.PermissionViewModel;
import com.galsario.remote.permission.RuntimePermissionRequester;
import com.galsario.remote.player.RecordingViewUpdater;
import com.galsario.remote.player.RemoteInputView;
import com.galsario.remote.player.SessionEventHandler;
import com.galsario.remote.player.TouchLayout;
import com.galsario.remote.service.ClientServiceProxy;
import com.galsario.remote.session.BenchmarkOverlay;
import com.galsario.remote.session.BitSetHelper;
import com.galsario.remote.session.FeatureSet;
import com.galsario.remote.session.LoadMode;
import com.galsario.remote.session.OrientationHelper;
import com.galsario.remote.session.SessionInfoBuilder;
import com.galsario.remote.session.SessionOverlayView;
import com.galsario.remote.session.TrackingEntryFactory;
import com.galsario.remote.session.TrackingHelper;
import com.galsario.remote.session.builder.Session;
import com.galsario.remote.session.builder.SessionDesktop;
import com.galsario.remote.session.builder.SessionState;
import com.galsario.remote.session.channel.CmdChannelImpl;
import com.galsario.remote.session.input.InputHandlerSelector;
import com.galsario.remote.session.mvp.presenter.SessionPresenter;
import com.galsario.remote.session.mvp.presenter.SessionViewCallback;
import com.galsario.remote.session.mvp.view.SessionView;
import com.galsario.remote.session.toolbar.CursorState;
import com.galsario.remote.session.toolbar.ToolbarHost;
import com.galsario.remote.session.toolbar.ToolbarPanel;
import com.galsario.remote.session.toolbar.ToolbarPresenter;
import com.galsario.remote.session.toolbar.ToolbarSettings;
import com.galsario.remote.session.trackpad.TrackpadController;
import com.galsario.remote.session.widgetview.NetworkTipView;
import com.galsario.remote.session.widgetview.WidgetViewManager;
import com.galsario.remote.session.widgetview.scrollbar.ScrollbarPanel;
import com.galsario.remote.tracking.QualityEntry;
import com.galsario.remote.utils.NetworkUtils;
import com.galsario.remote.utils.Toaster;
import com.galsario.remote.video.VideoStreamMap;
import com.galsario.remote.video.recorder.mvvm.RecorderResult;
import com.galsario.remote.video.recorder.mvvm.Resource;
import com.galsario.remote.video.recorder.mvvm.VideoRecorderHolder;
import com.galsario.remote.xpad.dialog.HelpDialogFragment;
import com.galsario.remote.xpad.dialog.HelpItemListener;

import session.control.ToolbarControl;
import gesture.GestureController;
import res.R;
import app.voice.VoiceCall;
import app.zoom.ZoomController;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SessionPresenterImpl implements SessionPresenter,
        SessionView.ViewActions {

    private Toaster dialogHelper;
    private Activity activity;

    RemoteInputView playerView;
    private RelativeLayout rootLayout;


    private ToolbarPresenter toolbarPresenter;

    private TouchLayout playerController;

    private ZoomController backend;
    private PermissionViewModel permissionManager;
    private final Observer<PermissionResource<Integer>> permissionLiveData;

    final SessionEventHandler eventHandler;

    @NonNull
    private SessionEventHandler.TouchMode touchMode = SessionEventHandler.TouchMode.UNDEFINED_MODE;

    /**
     * The four request codes must stay distinct, because results are routed by code.
     */
    private static final int REQUEST_STORAGE_PERMISSION = 101;

    private static final int REQUEST_AUDIO_PERMISSION = 102;


    private static final int REQUEST_VOICE_PERMISSION = 103;

    private static final int REQUEST_MIC_PERMISSION = 104;


    final RecordingViewUpdater gestureHandler = new RecordingViewUpdater();
    private ToolbarControl keyListener2;
    SessionView sessionView;
    private OrientationHelper inputController;
    private ToolbarSettings toolbarController;

    final CmdChannelImpl channel = new CmdChannelImpl();
    private final TransferChatState connectionState2;

    private GestureController gestureDetector;
    private ScrollbarPanel scrollBar;
    private WidgetViewManager widgetView;


    private final DisplayInfoObserver observer;

    private SessionOverlayView sessionObserver;
    SessionState sessionBuilder;

    ServerBean server;

    final CursorState cursorState = new CursorState();

    private BenchmarkOverlay sessionManager;
    final SessionFlags deviceInfo = new SessionFlags();
    private final ViewState connectionStatus = new ViewState();
    ToolbarPanel actionBar;

    /**
     * -1 means no session id has been assigned yet; getController passes it to the service as is.
     */
    long sessionId = -1L;

    private boolean finishing;
    private boolean sessionQuit;
    private final ClientServiceProxy sessionService;

    private VideoStreamMap multiVideoPlayer;

    private RemotePreferences featureFlags;

    private final FeatureSet sessionAdapter2;
    private final InputHandlerSelector inputState2 = new InputHandlerSelector();
    private boolean isPaused;

    private Map<Integer, SessionArgs> actionOptions;

    private NetworkTipView countdownTimer;

    final Logger logger = LoggerFactory.getLogger("ST-SessionView");
    private final QualityDetector detector = new DefaultQualityDetector();
    private ReminderMode connectionState = ReminderMode.ST_INIT;

    private final Observer<Resource<RecorderResult>> recorderLive;

    private Observer<Exception> errorLive;
    private Observer<LoadMode.LoadSnapshot> sessionStateLive;

    private HelpItemListener xpadDialog;
    private HelpItemListener keyDialog;

    private TrackpadController trackpad;

    private com.galsario.remote.xpad.bar.ToolbarController xpadBar;

    final Context context;

    private final SessionViewCallback accountPresenter;

    @m0_2
    private void startRecording(@NonNull Session session2) {
        final SessionDesktop sessionDesktop = (SessionDesktop) session2;

        if (sessionDesktop.sessionController.isDvcActive()) {
            sessionView.setPosition(0, R.string.failed_record_on_dvc);
        } else if (server.isMultiMonitor()) {
            sessionView.setPosition(0, R.string.failed_record_on_mm);
        } else if ((((Integer) toolbarController.getSettings().get(9)).intValue()) == 8) {
            sessionView.setPosition(0, R.string.failed_record_on_recording);
        } else {
            FeatureManager featureManager = FeatureViewModel.getInstance().getFeatureSet();
            // A primary session checks support permission 41; any other session checks team
            // permission 40 for "business_team", defaulting to false.
            boolean canRecord = sessionBuilder.isPrimary() ? featureManager.hasSupportPermission(41) : featureManager.checkTeamPermission("business_team", 40, false);
            if (!canRecord) {
                sessionView.setPosition(0, R.string.failed_record_on_disabled_by_admin);
            } else if (!(BitSetHelper.getOrDefault(sessionBuilder.selection, 6, false))) {
                sessionView.setPosition(0, R.string.failed_record_on_fullscreen);
            } else if (server.isVoiceSupported() && sessionDesktop.featOption.isEnabled(3)) {
                session2.trackingCollector.trackRecord(5);
                final String[] perms = new String[1];
                perms[0] = "android.permission.RECORD_AUDIO";
                permissionManager.requestPermission(activity, REQUEST_AUDIO_PERMISSION, new RuntimePermissionRequester(perms, REQUEST_AUDIO_PERMISSION), false)
                        .k((LifecycleOwner) activity, permissionLiveData);

            } else {
                sessionView.setPosition(0, R.string.failed_record_on_disabled);
            }
        }

    }

    @m0_2
    private void setAudioRecording(boolean enable) {
        logger.trace("enable:{}", enable);

        SessionDesktop sessionDesktop = (SessionDesktop) getController();
        if (sessionDesktop == null) {
            return;
        }
        if (enable) {
            String[] perms = {"android.permission.RECORD_AUDIO"};
            permissionManager.requestPermission(activity, REQUEST_VOICE_PERMISSION, new RuntimePermissionRequester(perms, REQUEST_VOICE_PERMISSION), false)
                    .k((LifecycleOwner) activity, permissionLiveData);
        } else {
            // The remote side is told audio is off (0) before the voice capture is closed.
            sendAudioCommand(0);
            // Stop
            AudioSink rs = sessionDesktop.sessionController.getAudioCapture(1);
            if (rs != null) {
                rs.close();
            }
        }
    }

    private void setTouchEnabled(boolean enable) {
        logger.trace("");

        // Without an orientation helper the fullscreen state is left unchanged as well.
        if (inputController == null) {
            return;
        }
        if (enable) {
            inputController.lockOrientation();
        } else {
            inputController.unlockOrientation();
        }
        toolbarPresenter.setFullscreen(enable);
    }

    private void onSessionActionResult(@Nullable Bundle resultData) {
        logger.trace("");
        if (resultData == null) return;

        SessionArgs options = SessionArgs.fromBundle(resultData);
        // With video the options go to the view; otherwise they are registered directly. Retry and
        // fallback follow the same rule.
        if (options.withVideo) {
            sessionView.showSessionInfo(options);
        } else {
            registerBean(options);
        }
    }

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

    @m0_2
    private void setRecording(boolean enable) {
        logger.trace("enable:{}", enable);
        SessionDesktop session = (SessionDesktop) getController();

        int targetPlayer;
        VideoRecorderHolder targetPlayerRecorder = null;
        // A RuntimeException from looking up the video id or recorder is swallowed; the enable or
        // disable step below still runs, and the recorder stays null so stop is not called.
        try {
            targetPlayer = multiVideoPlayer.getActiveVideoId();
            if (session != null) {
                targetPlayerRecorder = session.getOrCreateVideoRecorder(targetPlayer, context);
            }

            if (targetPlayerRecorder != null) {
                targetPlayerRecorder.get().l(recorderLive);

            } else {
                logger.warn("[{}] handleRecording failed, can't find recorder with vid:{}", getLogTag(), targetPlayer);
            }

        } catch (RuntimeException ignore) {

        }
        if (enable) {
            // From Android Q no storage permission is requested before recording; older versions
            // ask for read and write storage first, with the result going to
            // onStoragePermissionResult.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                startRecording();
            } else {
                String[] perms = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
                permissionManager.requestPermission(activity, REQUEST_STORAGE_PERMISSION, new RuntimePermissionRequester(perms, REQUEST_STORAGE_PERMISSION), false)
                        .k((LifecycleOwner) activity, permissionLiveData);
            }
        } else {

            // Stopping needs a recorder for the active video; without one the disable request does
            // nothing.
            if (targetPlayerRecorder != null) {
                stopRecording();
            }
        }

    }

    @m0_2
    private void setMicrophoneEnabled(boolean enable) {
        logger.trace("enable:{}", enable);

        SessionDesktop sessionDesktop = (SessionDesktop) getController();
        if (sessionDesktop == null) {
            return;
        }
        // While a call is active both turning the mic on and turning it off are refused.
        if (sessionDesktop.sessionController.isCallActive()) {
            sessionView.setPosition(0, R.string.failed_mic_on_disabled);
            return;
        }
        if (enable) {
            String[] perms = {"android.permission.RECORD_AUDIO"};
            permissionManager.requestPermission(activity, REQUEST_MIC_PERMISSION, new RuntimePermissionRequester(perms, REQUEST_MIC_PERMISSION), false)
                    .k((LifecycleOwner) activity, permissionLiveData);
        } else {
            // Turning the mic off only mutes capture 2; it stays open, unlike the voice capture,
            // which is closed.
            AudioSink rs = sessionDesktop.sessionController.getAudioCapture(2);
            if (rs != null) {
                rs.setMuted(true);
            }
        }
    }

    @Override
    public void onOrientationChanged(int newOrientation) {
        Session session2 = getController();
        final SessionInfoBuilder builder = session2 != null ? session2.sessionCallback : null;
        QualityEntry data = countdownTimer.takePendingInfo();
        // A pending entry has its action recomputed from the new orientation and the session info
        // (null without a session) before it is reported.
        if (data != null) {
            data.setAction(TrackingEntryFactory.adjustSessionType(newOrientation, builder));
            TrackingHelper.report(data);
        }

    }

    @m0_2
    private void setSoundEnabled2(boolean enable) {
        inputState2.setStylusEraserMode(enable);
        toolbarPresenter.setSoundEnabled(enable);

        // Tracking is recorded only when enabling and only while a session exists.
        if (enable) {
            Session session2 = getController();
            if (session2 != null) {
                session2.trackingCollector.trackModify(8);
            }
        }
    }

    @Override
    public HelpDialogFragment.HelpMenuListener getDialogType() {
        return new HelpDialogFragment.HelpMenuListener() {
            @Override
            public void onItemSelected(int itemId, int optionId) {
                // The selected item and option travel as arg1 and arg2 of message 508 and are
                // handled on the handler's thread.
                eventHandler.obtainMessage(508, itemId, optionId).sendToTarget();
            }

        };

    }

    @Override
    public void detach(Context context) {
        logger.trace("this:{}", this);
        // The observer removals must match the registrations: sessionObserver is on three
        // observables, actionBar only on deviceInfo.
        sessionService.unbind(context);
        connectionState2.deleteObserver(sessionObserver);
        deviceInfo.deleteObserver(sessionObserver);
        connectionStatus.deleteObserver(sessionObserver);
        deviceInfo.deleteObserver(actionBar);
    }

    public void postSessionEvent(int value) {
        // The value travels boxed in obj of message 106.
        eventHandler.obtainMessage(106, Integer.valueOf(value)).sendToTarget();
    }

    @SuppressLint("SwitchIntDef")
    private void handleSessionAction(String command, int errorCode) {
        logger.trace("{}, {}", command, errorCode);

        if (actionOptions == null) {
            return;
        }
        SessionArgs options = null;
        int titleId = -1;
        String message = null;
        // Map keys differ per command: reboot uses 3, switchUser 2 and elevatePrivilege 1;
        // elevatePrivilege sets no title or message, so the default case shows nothing for it.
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
                // The error code is written into the SessionArgs held in actionOptions, so it
                // persists on that shared entry.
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
            // Unlisted error codes show a plain title and message dialog, and only for commands
            // that set both.
            default:
                if (message != null && titleId != -1) {
                    sessionView.showKeyValue(activity.getString(titleId), message);
                }
                break;
        }
    }

    private void handleActionResult(DataCommandJson dataCommandJson) {
        logger.trace("");
        // Paused is cleared before any check, so even a null or incomplete result ends the paused
        // state.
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
        // Code 0 means success; a null code is ignored above rather than treated as success.
        if (errorCode == 0) {
            dispatchPrivilegeAction(command);
        } else {
            this.connectionStatus.setPaused(false);
            handleSessionAction(command, errorCode);
        }
    }

    private void dispatchPrivilegeAction(String command) {
        Integer operation;
        // These numbers are not the actionOptions keys: reboot is 2 here but 3 in
        // handleSessionAction. An unknown command passes null to the view.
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

    @m0_2
    private void setViewOnlyMode(boolean enable) {
        logger.debug("[{}]request viewonly to:{}", getLogTag(), enable);
        SessionDesktop session2 = (SessionDesktop) getController();
        if (session2 == null) {
            logger.warn("[{}] illegal state session is null, skip handle viewonly", getLogTag());
            return;
        }
        // Enabling sends the view-only request directly; disabling sends nothing here and hands
        // the view a listener instead.
        if (enable) {
            session2.getSessionRequests().requestViewOnly(true);
        } else {
            sessionView.setNegativeListener(getNegativeListener());
        }

    }

    @SuppressLint("SwitchIntDef")
    @m0_2
    final void showRecordFailure(int state) {
        // Only states 3, 4, 6 and 8 show a message; every other state is silent.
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
     * Handles the back key: closes an open widget or toolbar first.
     */
    @Override
    public boolean onBackPressed() {
        // An open widget takes the back key first, then any of the three toolbar modes; the
        // session overlay is asked only when no toolbar is showing.
        if (widgetView.onBackPressed()) {
            return true;
        }
        if (!keyListener2.isShowing(ToolbarControl.ToolbarMode.SYSTEM)
                && !keyListener2.isShowing(ToolbarControl.ToolbarMode.TOOLBAR)
                && !keyListener2.isShowing(ToolbarControl.ToolbarMode.CUSTOMIZED)) {
            if (sessionObserver.onBackPressed()) {
                return true;
            }
            return false;
        }
        keyListener2.dismiss();
        return true;
    }

    // Top of the content view's third ancestor; 0 in multi-window mode or when the hierarchy is incomplete.
    int getContentTopOffset() {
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

    @Override
    public Session getController() {
        return sessionService.getSession(sessionId);
    }

    @Override
    public void release(Context context) {
        logger.trace("this:{}, mIsFinishing:{}, mIsSessionQuit:{}", this, finishing, sessionQuit);
        // When finishing is set, all teardown here is skipped, including clearing the handler.
        if (!finishing) {
            if (sessionManager != null) {
                sessionManager.stop();
            }
            if (keyListener2 != null) {
                keyListener2.release(context);
            }
            if (trackpad != null) {
                trackpad.release();
            }
            if (xpadBar != null) {
                xpadBar.release();
                // Only xpadBar is nulled, so a second release call does not release it again.
                xpadBar = null;
            }
            if (backend != null) {
                backend.removeObserver(observer);
            }
            Handler handler = this.eventHandler;
            if (handler != null) {
                // A null token removes every pending callback and message, so queued session
                // events such as 106, 217, 218 and 508 are dropped.
                handler.removeCallbacksAndMessages(null);
            }
        }
    }

    @Override
    public void onDisplayChanged(int rotation) {
        if (scrollBar != null) {
            scrollBar.onDisplayChanged(rotation);
        }
        if (gestureDetector != null) {
            gestureDetector.onDisplayChanged(rotation);
        }
        if (trackpad != null) {
            trackpad.onDisplayChanged(rotation);
        }
        if (widgetView != null) {
            widgetView.onDisplayChanged(rotation);
        }
        // Precondition: sessionObserver must also be a ToolbarHost, or this cast throws.
        if (sessionObserver != null) {
            ((ToolbarHost) sessionObserver).refreshLayout();
        }
        if (keyListener2 != null) {
            keyListener2.onDisplayChanged(rotation);
        }
    }

    private void onStartNoop() {

    }

    private void onPermissionResult(@Nullable PermissionResource.PermissionStatus permissionStatus, int requestId) {
        // Results arrive only while a SessionDesktop is active; otherwise the result is dropped
        // and neither observer below is notified.
        if (permissionStatus == null || getController() == null || !(getController() instanceof SessionDesktop)) {
            return;
        }
        SessionDesktop session2 = (SessionDesktop) getController();

        switch (permissionStatus) {
            case GRANT: {
                // Capture index 1 pairs with the voice request and index 2 with the mic request,
                // matching the indexes used when those features are turned off.
                if (requestId == REQUEST_VOICE_PERMISSION) {
                    AudioSink rs = session2.sessionController.getAudioCapture(1);
                    rs.prepare(new AudioFormat(48000, 16, 960, 1, 2), CaptureSource.SOURCE_VOICE_COMMUNICATION);
                    rs.open();
                    // The remote side is told audio is on (1) only after the capture has been
                    // opened.
                    sendAudioCommand(1);
                } else if (requestId == REQUEST_MIC_PERMISSION) {
                    AudioSink rs = session2.sessionController.getAudioCapture(2);
                    rs.prepare(new AudioFormat(48000, 16, 960, 1, 2), CaptureSource.SOURCE_MIC);
                    rs.open();
                } else if (requestId == REQUEST_AUDIO_PERMISSION) {

                    if (session2.sessionController.isCallActive()) {
                        session2.sessionController.setCallActive(false);
                    } else {
                        VoiceCall context = session2.sessionController.getVoiceCall();
                        if (context != null) {
                            context.getContext().addObserver(cursorState);
                        }
                    }
                }
            }
            break;
            case DENY_NEVER_ASK: {
                // A refused voice request sends option 0 so the remote side does not wait for
                // audio that will never come.
                if (requestId == REQUEST_VOICE_PERMISSION) {
                    sendAudioCommand(0);
                }
                // Only the never-ask denial asks the view for follow-up, keyed by the request
                // code.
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
        // Runs for every handled status, including grants and plain denials.
        sessionObserver.onPermissionChanged(permissionStatus);
        if (actionBar != null) actionBar.onPermissionChanged(permissionStatus);
    }

    // Shows the round-trip warning above 2000 and hides it again below 500, then re-arms the detector.
    private void handleConnectionStatus(int count, int ratio) {
        // Only an explicit false disables the warning; a missing setting 29 (null) keeps the
        // checks running.
        Boolean value = (Boolean) featureFlags.get(29);
        if (value != null && !value) {
            return;
        }
        // The gap between 2000 and 500 is hysteresis: a count of 1200 neither shows nor hides the
        // warning, so values near one limit don't make it flicker.
        if (connectionState == ReminderMode.ST_INIT && count > 2000) {
            connectionState = ReminderMode.ST_TOAST;
            // The detector is stopped before every restart, so each state change re-arms it with
            // the duration of the new state.
            detector.stop();
            countdownTimer.setStatus(NetworkUtils.isWifiWeak(context), NetworkUtils.getWifiRssi(context));
            eventHandler.sendMessage(eventHandler.obtainMessage(217, Integer.valueOf(count)));

            long rtdMaxDuration = 3000L;
            detector.start(this::handleConnectionStatus, rtdMaxDuration);

        } else if (connectionState == ReminderMode.ST_TOAST && count < 500) {
            connectionState = ReminderMode.ST_INIT;
            detector.stop();
            eventHandler.sendEmptyMessage(218);

            // Re-arming with 3600 * 100 = 360000 gives a much longer duration in the quiet state
            // than the 3000 used while the warning is up, so checks are sparse until round-trips
            // degrade again.
            long rtdMaxDuration = 3600 * 100L;
            detector.start(this::handleConnectionStatus, rtdMaxDuration);
        }

    }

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

    private void sendSessionCommand(int action, int option) {
        SessionCmdBean bean = new SessionCmdBean();
        bean.setPluginId((short) 0);
        // Session commands use message type 29, with the action and option in wparam and lparam.
        bean.setMsgType((short) 29);
        bean.setWparam(action);
        bean.setLparam(option);
        channel.sendCommand(bean);
    }

    private void sendAudioCommand(int option) {
        // Audio commands always use message type 32 with wparam 5; lparam is 1 after capture opens
        // and 0 when audio is turned off or refused.
        SessionCmdBean bean = new SessionCmdBean();
        bean.setPluginId((short) 0);
        bean.setMsgType((short) 32);
        bean.setWparam(5);
        bean.setLparam(option);
        channel.sendCommand(bean);
    }
}
