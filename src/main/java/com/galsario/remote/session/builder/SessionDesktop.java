/*
 * Assembles a desktop remote session: video streams, audio playback and capture, clipboard sync in
 * both directions, file transfer view models, and benchmark and heartbeat tracking. The
 * constructor binds request callbacks on SessionDesktopViewModel that check UI requests (fps,
 * audio quality, blank screen, keyboard lock, video quality, cursor, session switch) against
 * feature, policy and server-settings limits, send a SessionCmdBean when allowed and return an int
 * error code. start, pause, resume and stop move permissionController through modes and attach or
 * remove listeners. Per-surface players and recorders are created lazily as named sinks on each
 * VideoStream while holding the videoStreamManager lock.
 */
package com.galsario.remote.session.builder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import session.annotation.AnnotationCommandSender;
import session.annotation.AnnotationCommands;
import session.annotation.AnnotationController;
import session.annotation.AnnotationModeController;
import session.annotation.AnnotationModeSource;
import session.annotation.AnnotationSession;
import session.annotation.ResourceContract;
import app.capability.AudioCapability;
import app.capability.CapabilityResolver;
import app.capability.FpsCapability;
import app.capability.VideoEncodeCapability;
import app.storage.MediaStorageClient;
import app.storage.StorageClientFactory;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.api.srs.SessionRequest;
import com.galsario.braravik.task.ApiRequestTask;
import com.galsario.braravik.task.RequestTask;
import com.galsario.remote.ActivitySizeManager;
import com.galsario.remote.FlagChecker;
import com.galsario.remote.audio.AudioBufferInfo;
import com.galsario.remote.audio.AudioClient;
import com.galsario.remote.audio.RedirectMic;
import com.galsario.remote.audio.mic.RedirectMicListener;
import com.galsario.remote.audio.AudioFocus;
import com.galsario.remote.audio.AudioFormat;
import com.galsario.remote.audio.AudioPipe;
import com.galsario.remote.audio.AudioSink2;
import com.galsario.remote.audio.PcmAudioRecorder;
import com.galsario.remote.bean.BenchmarkBean;
import com.galsario.remote.bean.ServerInfoBean;
import com.galsario.remote.bean.SessionCmdBean;
import com.galsario.remote.bean.SessionConnectOption;
import com.galsario.remote.bean.SessionMessage;
import com.galsario.remote.bean.SrsSettingsBean;
import com.galsario.remote.bean.TouchInputEvent;
import com.galsario.remote.bean.feature.FeatureManager;
import com.galsario.remote.clipboard.ClipDataUtils;
import com.galsario.remote.clipboard.SessionClipData;
import com.galsario.remote.detector.BenchmarkDetector;
import com.galsario.remote.detector.DefaultBenchmarkDetector;
import com.galsario.remote.detector.HeartbeatDetector;
import com.galsario.remote.feature.FeatureViewModel;
import com.galsario.remote.filemanager.FileClient;
import com.galsario.remote.service.PolicyManager;
import com.galsario.remote.service.TransferListener;
import com.galsario.remote.service.policy.DevicePolicy;
import com.galsario.remote.session.BitSetHelper;
import com.galsario.remote.session.IntegerChecks;
import com.galsario.remote.session.IntegerStates;
import com.galsario.remote.session.LoadMode;
import com.galsario.remote.session.PolicyConstants;
import com.galsario.remote.session.SessionStateFlags;
import com.galsario.remote.session.SessionStates;
import com.galsario.remote.session.TrackingEntryFactory;
import com.galsario.remote.session.TrackingHelper;
import com.galsario.remote.session.builder.task.SessionInfoProvider;
import com.galsario.remote.session.filemanger.mvvm.model.FileTransferClient;
import com.galsario.remote.session.filemanger.mvvm.model.RemoteFileModel;
import com.galsario.remote.session.filemanger.mvvm.viewmodel.TransferStatusViewModel;
import com.galsario.remote.session.filemanger.mvvm.viewmodel.TransferTaskViewModel;
import com.galsario.remote.session.input.key.SessionKeyPacket;
import com.galsario.remote.session.input.stylus.SessionStylusBean;
import com.galsario.remote.session.receiver.CmdMessageReceiver;
import com.galsario.remote.session.receiver.DataMessageReceiver;
import com.galsario.remote.session.tracking.ClipboardSyncTracking;
import com.galsario.remote.session.tracking.SessionContext;
import com.galsario.remote.session.tracking.SessionCopyPasteTracking;
import com.galsario.remote.tracking.CopyPasteEntry;
import com.galsario.remote.tracking.SessionHeartbeatEntry;
import com.galsario.remote.utils.StatusCodes;
import com.galsario.remote.video.TimestampCallback;
import com.galsario.remote.video.VideoClient;
import com.galsario.remote.video.VideoClientImpl;
import com.galsario.remote.video.VideoEventCallback;
import com.galsario.remote.video.VideoPolicy;
import com.galsario.remote.video.input.PushVideoRecorder;
import com.galsario.remote.video.output.VideoOutputPlayer;
import com.galsario.remote.video.output.VideoPlayer;
import com.galsario.remote.video.output.VideoPlayerViewModel;
import com.galsario.remote.video.recorder.DefaultIdrController;
import com.galsario.remote.video.recorder.mvvm.RecorderViewModel;
import com.galsario.remote.video.recorder.mvvm.RecorderViewModelApi;
import com.galsario.remote.video.stream.VideoSink;
import com.galsario.remote.video.stream.VideoStream;
import com.galsario.recorder.MediaMuxerRecorder;
import com.galsario.usb.Vhci;
import com.galsario.utils.clipboard.ClipContent;
import com.galsario.utils.clipboard.ClipboardChannel;
import com.galsario.utils.clipboard.ClipboardProvider;
import com.galsario.video.Decoder;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.nio.ByteBuffer;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Desktop remote session that wires together video streams, audio, clipboard sync, file transfer
 * and the controllers held by SessionDesktopViewModel. Instances come only from
 * SessionDesktopBuilder.build(), and the object serves as its own task (SessionInfoProvider).
 */
public class SessionDesktop extends Session implements RedirectMicListener, SessionInfoProvider, TaskFactory {
    final Logger log = LoggerFactory.getLogger("ST-Session");
    /**
     * True only when the builder enabled multi-video and the server info also reports it; fixed
     * once in the constructor and passed to sessionEventNotifier.
     */
    public final boolean multiVideoStream;
    public final SessionMessage.DisplayListHolder sessionEventNotifier;
    public final SessionMessage.SessionsInfoHolder benchmarkNotifier;
    public final SessionMessage.SrsSettingsHolder sessionInfoHolder;
    public final ClipboardChannel clipboardManager;
    public final ContextProvider sessionContext;
    public final FlagChecker featOption;
    public final FlagChecker featArOption;
    public final SessionConnectOption connectOption;
    /**
     * Always built as SessionAudioManagerImpl in the constructor, which is why start, stop, pause,
     * resume, getAudioClient and recorder creation can cast it.
     */
    public final AudioControl sessionController;
    private final FileClient.Client fileClient;
    private final TransferStatusViewModel fileListViewModel;
    private final TransferTaskViewModel fileTransferViewModel;
    public final SessionStateFlags permissionController;
    public final DefaultBenchmarkDetector detector;
    private final VideoEventCallback videoCallback;
    private final VideoClientImpl videoStreamManager;
    private final Observer audioStateObserver;
    private final AudioSink audioSink;
    private final TimestampCallback videoListener;
    /**
     * Last clip sent to the remote. syncLocalClipboard skips a clip equal to it, so repeated local
     * events for the same content send nothing.
     */
    public ClipContent lastClipboard;
    private final SessionCopyPasteTracking trackingCounter;
    private final ActivitySizeManager optionsHolder;
    public DataMessageReceiver dataReceiver;
    public CmdMessageReceiver cmdReceiver;
    /**
     * UI-facing model. Each bound controller that returns an int reports 0 when its command or
     * format was sent and a nonzero code naming the check that refused it.
     */
    private final SessionDesktopViewModel sessionRequests;
    private final Vhci usbConnection;
    /**
     * Surface last passed to getVideoPlayer with an existing stream. It stays null until then, and
     * the getActiveVideo* accessors return null or 0 while it is null.
     */
    private Integer activeVideoId;
    /**
     * Sink keys under which each VideoStream holds its player and its recorder. The getters below
     * cast whatever sink is stored under these keys.
     */
    private static final String PLAYER_TAG = "Player";
    private static final String RECORDER_TAG = "Recorder";

    /**
     * Several callbacks created first (video, audio state, timestamp, controllers) read fields
     * such as sessionRequests, sessionController and sessionInfoHolder that are assigned further
     * down. This works because they run only after construction has finished.
     */
    private SessionDesktop(SessionDesktopBuilder builder) {
        super(builder);

        videoCallback = new VideoEventCallback() {
            @Override
            public void onFrameInfo(
                    long sessionId, int surfaceKey, int codec, int decoderType, String name
            ) {
                // The handler is copied into a local so the null check and the send use one
                // reference. For codec 1 it posts message 4 with the surface key as arg1 and the
                // session id as obj.
                Handler target = handler;
                if (target != null && codec == 1) {
                    target.obtainMessage(4, surfaceKey, 0, sessionId).sendToTarget();
                }
                // The decoder type is recorded on every frame-info event, whatever the codec.
                sessionCallback.setCodec(decoderType);
            }
        };

        videoStreamManager = new VideoClientImpl(sessionId, jniClient, false);

        audioStateObserver = new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                // The observable is sessionController's state, because start() registers this
                // observer there; stop() removes it.
                final AudioControl.AudioState state = (AudioControl.AudioState) o;
                log.trace("AudioManager state change:{}", state);
                // Focus 2 forces mute on the UI model, and focus 1 mirrors the audio-muted flag.
                // Any other focus value leaves the mute state as it was.
                if (state.getAudioFocus() == 2) {
                    sessionRequests.setMuted(true);
                } else if (state.getAudioFocus() == 1) {
                    sessionRequests.setMuted(state.isAudioMuted());
                }
            }
        };

        audioSink = new AudioSink();

        videoListener = new TimestampCallback() {
            @Override
            public void onFrameTime(long pts) {
                sessionController.setFrameTime(pts);
            }
        };

        log.trace("init SessionDesktop");

        // Both receivers drain the base session's event queues. resume() replaces them if stop()
        // has left them cancelled.
        dataReceiver = new DataMessageReceiver(dataEventQueue);
        cmdReceiver = new CmdMessageReceiver(commandEventQueue);
        fileClient = builder.fileClient;
        // One RemoteFileModel backs both transfer view models. fileClient may be null here; only
        // the setSink call below checks for it.
        RemoteFileModel fileClientRemote = new RemoteFileModel(fileClient, builder.serverInfo.getServerUuid(), builder.serverInfo.getPlatformCode(), null);
        fileListViewModel = new TransferStatusViewModel(fileClientRemote);

        FileTransferClient fileTransferClient = new FileTransferClient(
                fileClientRemote,
                fileClient,
                builder.serverInfo.getServerUuid(),
                builder.serverInfo.getPlatformCode(),
                null
        );
        fileTransferViewModel = new TransferTaskViewModel(builder.sessionId,fileTransferClient);
        fileTransferViewModel.setSummaryReporter(builder.serviceConfig);
        // The transfer client becomes the file client's sink, so incoming transfer data reaches
        // the same client that the task view model drives.
        if(fileClient != null) {
            fileClient.setSink(fileTransferClient);
        }
        usbConnection = builder.usbConnection;
        multiVideoStream = builder.multiVideoEnabled && builder.serverInfo.multiVideoStream;
        sessionEventNotifier = new SessionMessage.DisplayListHolder(multiVideoStream);
        benchmarkNotifier = new SessionMessage.SessionsInfoHolder();
        sessionInfoHolder = new SessionMessage.SrsSettingsHolder();
        clipboardManager = builder.clipboardManager;
        sessionContext = builder.sessionContext;
        featOption = builder.serverInfo.getFeatOp();
        featArOption = builder.serverInfo.getFeatAr();
        connectOption = builder.connectOption;
        // audioSink receives format callbacks, which feed both the UI model and the format check
        // in getOrCreateVideoRecorder. The fourth argument is the negation of
        // sessionOptions.sendOnly.
        sessionController = new SessionAudioManagerImpl(
                jniClient, sessionId, builder.audioOptions, !sessionOptions.sendOnly, server, sessionOptions,
                audioSink
        ) ;

        optionsHolder = new ActivitySizeManager();

        sessionRequests = new SessionDesktopViewModel();

        // Returns 1 when tracking reports an error. Otherwise it sends message type 3 with wparam
        // 1 for true or 0 for false, and returns 0.
        sessionRequests.setCursorController(new LoadMode.Callback() {
            @Override
            public int onResult(boolean mode) {
                final int error;
                if (trackingInfo.hasError()) {
                    error = 1;
                } else {
                    SessionCmdBean command = new SessionCmdBean();

                    command.setPluginId((short) 0)
                            .setMsgType((short) 3)
                            .setWparam(mode ? 1 : 0);
                    sendCommand(command);

                    error = 0;
                }

                return error;
            }
        });

        // The checks run in order: a server type outside isState3To5Or10 gives 4, a tracking error
        // gives 3, and a primary session on platform code 5 gives 5. A policy in server settings
        // that sets blank screen gives 2. Missing settings or policy add no restriction. Only
        // after all of these is message 23 sent with wparam 6 and lparam 1 or 0, returning 0.
        sessionRequests.bindBlankScreenController(blankScreen -> {
            final int error;

            if (!StatusCodes.isState3To5Or10(server.macServerType)) {
                error = 4;
            } else if (trackingInfo.hasError()) {
                error = 3;
            } else if (sessionOptions.isPrimary() && 5 == server.getPlatformCode()) {
                error = 5;
            } else {
                boolean forceDisabled = false;

                SrsSettingsBean settings = sessionInfoHolder.getSettings();
                SrsSettingsBean.PolicyControl policy = settings == null ? null : settings.getPolicyControl();

                if (policy != null) {
                    if (Boolean.TRUE.equals(policy.getBlankScreen())) forceDisabled = true;
                }

                if (forceDisabled) {
                    error = 2;
                } else {
                    SessionCmdBean command = new SessionCmdBean();

                    command.setPluginId((short) 0)
                            .setMsgType((short) 23)
                            .setLparam(blankScreen ? 1 : 0)
                            .setWparam(6);
                    sendCommand(command);

                    error = 0;
                }
            }
            return error;
        });
        // Same shape as the blank-screen check, with its own codes. A server type outside
        // isState2Or13 gives 3, a tracking error 2, a primary not-ready session on platform 5
        // gives 4, and a policy that locks input gives 1. On success, message 23 goes out with
        // wparam 7.
        sessionRequests.bindLockKbdController(lockKbd -> {
            final int error;

            if (!StatusCodes.isState2Or13(server.macServerType)) {
                error = 3;
            } else if (trackingInfo.hasError()) {
                error = 2;
            } else if (sessionOptions.isPrimary() && !sessionOptions.isReady() &&
                    5 == server.getPlatformCode()) {
                error = 4;
            } else {
                boolean forceDisabled = false;

                SrsSettingsBean settings = sessionInfoHolder.getSettings();
                SrsSettingsBean.PolicyControl policy = settings == null ? null : settings.getPolicyControl();

                if (policy != null) {
                    if (Boolean.TRUE.equals(policy.getLockInput())) forceDisabled = true;
                }

                if (forceDisabled) {
                    error = 1;
                } else {
                    SessionCmdBean command = new SessionCmdBean();

                    command.setPluginId((short) 0)
                            .setMsgType((short) 23)
                            .setLparam(lockKbd ? 1 : 0)
                            .setWparam(7);
                    sendCommand(command);

                    error = 0;
                }
            }
            return error;
        });

        // The ceiling combines three optional sources (feature set, device policy and server
        // settings) pairwise through FpsCapability.min. When the result is null, no ceiling
        // applies and any rate passes the first check.
        sessionRequests.bindFpsController(toFps -> {
            log.trace("+, doRequest fps:{}", toFps);
            final int error;

            final FeatureManager featureSetO = FeatureViewModel.getInstance().getFeatureSet();
            final CapabilityResolver fpsResolver = new CapabilityResolver(featureSetO)
                    .setSupportMode(sessionOptions.isPrimary())
                    .setRmmMode(sessionOptions.isAllowed());

            final DevicePolicy devicePolicy = PolicyManager.getInstance().getPolicy();
            final SrsSettingsBean settings = sessionInfoHolder.getSettings();

            final Integer maxFps = settings == null ? null : settings.getMaxFps();
            final FpsCapability fpsOnSrsSettings = maxFps == null ? null : new FpsCapability(maxFps);

            final FpsCapability fpsOnBraravikO = fpsResolver.resolveFpsCapability();

            // A missing policy or feature-control object throws here. The catch leaves fpsPolicy
            // null, so device policy adds no limit.
            FpsCapability fpsPolicy = null;
            try {
                fpsPolicy = devicePolicy.getFeatureControl().connFpsFor(sessionOptions.isPrimary());
            } catch (Exception e) {
                // No policy limit available
            }

            final FpsCapability fpsSupport = FpsCapability.min(FpsCapability.min(fpsOnBraravikO, fpsPolicy), fpsOnSrsSettings);
            final Integer supportFps = fpsSupport == null ? null : fpsSupport.resolveFps();

            // When the request is over the ceiling, the code tells which source blocks it. Error 1
            // means the feature-set rate alone is also exceeded; otherwise error 2. Example:
            // supportFps 30 and request 45 give 2 when featureFps is 60, and give 1 when
            // featureFps is 30.
            if (supportFps != null && toFps > supportFps) {
                final Integer featureFps = fpsOnBraravikO == null ? null : fpsOnBraravikO.resolveFps();
                if (featureFps != null &&
                        toFps > featureFps) {
                    error = 1;
                } else {
                    error = 2;
                }
            } else if (240 == toFps && !serverInfo.getFeatOp().hasBit(18)) {
                error = 3;
            } else {
                SessionCmdBean command = new SessionCmdBean();

                command.setPluginId((short) 0)
                        .setMsgType((short) 2)
                        .setLparam(toFps == 0 ? 30 : toFps)
                        .setWparam(toFps == 0 ? 30 : toFps);
                sendCommand(command);

                error = 0;
            }

            // The reset count is set on every request, whatever the error. It is 1 after an
            // accepted 240 request, -1 when a ceiling is known and below 240, and 0 otherwise.
            if (240 == toFps && error == 0) {
                sessionCallback.setResetCount(1);
            } else if (supportFps != null && 240 > supportFps) {
                sessionCallback.setResetCount(-1);
            } else {
                sessionCallback.setResetCount(0);
            }

            log.trace("-, error:{}", error);
            return error;
        });

        final AnnotationCommandSender annotationCommands = new AnnotationCommandSender(
                builder.jniClient, builder.sessionId
        );
        // The factory is built and immediately asked for its session. The desktop controller is
        // therefore an AnnotationController over the command sender, a fresh
        // AnnotationModeController and trackingInfo.
        sessionRequests.bindDesktopController(new TrackingFactory(
                annotationCommands,
                new AnnotationModeController(),
                trackingCollector,
                trackingInfo
        ).create());

        // Flag bit 67 decides whether desktop enablement is taken from selection bit 7 (default
        // true). Without that flag, setDesktopEnabled is never called.
        if (builder.flags != null && builder.flags.getBit(67)) {
            sessionRequests.setDesktopEnabled(BitSetHelper.getOrDefault(sessionOptions.selection,
                    7, true));
        }

        // Read once at construction from feature bit 6. The audio controller below uses this
        // captured value for the whole session.
        final boolean audioAllowed = serverInfo.getFeatOp().hasBit(6);
        sessionRequests.muteState.setValue(new PolicyConstants.AudioPolicy(audioAllowed));
        sessionRequests.bindAudioController(new PolicyConstants.AudioResourceListener() {
            @Override
            public int onRequest(@NonNull AudioFormat audioFormat, @Nullable Integer audioQuality) {
                final int error;
                log.trace("doRequest audio fmt:{}, option:{}", audioFormat, audioQuality);

                if (!audioAllowed) {
                    error = 3;
                    log.warn("-, doSetAudioQuality error:{}", error);
                    return error;
                }

                final PolicyConstants.AudioPolicy a = sessionRequests.muteState.getValue();
                if (a != null && a.isConcurrentLimited()) {
                    error = 4;
                    log.warn("-, doSetAudioQuality error:{}", error);
                    return error;
                }

                final FeatureManager featureSetO = FeatureViewModel.getInstance().getFeatureSet();
                final CapabilityResolver audioResolver = new CapabilityResolver(featureSetO)
                        .setSupportMode(sessionOptions.isPrimary())
                        .setRmmMode(sessionOptions.isAllowed());

                final DevicePolicy devicePolicy = PolicyManager.getInstance().getPolicy();
                final SrsSettingsBean settings = sessionInfoHolder.getSettings();

                final Integer maxAudio = settings == null ? null : settings.getMaxAudio();
                final AudioCapability audioOnSrsSettings = maxAudio == null ? null : new AudioCapability(maxAudio);

                final AudioCapability audioOnBraravik = audioResolver.resolveAudioCapability();
                AudioCapability audioOnPolicy = null;
                try {
                    // A missing policy or feature-control object throws here. The catch leaves
                    // audioOnPolicy null, adding no limit.
                    audioOnPolicy = devicePolicy.getFeatureControl().audioQualityFor(sessionOptions.isPrimary());
                } catch (Exception e) {
                    // No policy limit available
                }

                final AudioCapability maxAudioCap = AudioCapability.max(
                        AudioCapability.max(audioOnBraravik, audioOnPolicy),
                        audioOnSrsSettings
                );
                log.debug("doQuality, featMax:{}, policyMax:{}, srsSettingMax:{}, request:{}",
                        audioOnBraravik, audioOnPolicy, audioOnSrsSettings, audioQuality);

                final Integer maxQuality = maxAudioCap == null ? null : maxAudioCap.index;
                // A null ceiling or a null requested quality always passes, and the format is
                // switched. Over the ceiling, the result is 1 when the feature-set index is known
                // and also exceeded, else 2.
                if (maxQuality == null || audioQuality == null || audioQuality <= maxQuality) {
                    error = 0;
                    sendAudioFormat(audioFormat);
                } else {
                    final Integer featureQuality = audioOnBraravik == null ? null : audioOnBraravik.index;
                    error = (featureQuality != null && audioQuality > featureQuality) ? 1 : 2;
                }
                log.trace("-, error:{}", error);

                return error;
            }

            @Override
            public boolean onBackgroundChanged(boolean voiceOn) {
                log.trace("");
                sessionController.setVoiceMute(voiceOn);

                if (voiceOn) {
                    sendKeepAlive();
                } else {
                    requestKeyFrame();
                }

                return true;
            }
        });
        // Error 1 when the feature capability lacks bit 0. Error 2 when a device policy profile
        // exists and lacks bit 0. Otherwise message 23 with wparam 11 carries the quality mapped
        // through toSecondaryKind.
        sessionRequests.bindVideoQualityController(videoQuality -> {
            log.trace("doRequest video quality:{}", videoQuality);
            final int errorCode;

            final FeatureManager featureSetO = FeatureViewModel.getInstance().getFeatureSet();
            final CapabilityResolver videoResolver = new CapabilityResolver(featureSetO)
                    .setSupportMode(sessionOptions.isPrimary())
                    .setRmmMode(sessionOptions.isAllowed());
            final VideoEncodeCapability videoSupport = videoResolver.resolveVideoCapability();

            if (!videoSupport.isSet(0)) {
                errorCode = 1;
            } else {
                DevicePolicy devicePolicy = null;
                // Either lookup may throw. A null devicePolicy makes the next call throw into its
                // catch, so in both cases there is no policy limit and the command still goes out.
                try {
                    devicePolicy = PolicyManager.getInstance().getPolicy();
                } catch (Exception e) {
                    // No policy available
                }
                VideoEncodeCapability videoPolicy = null;
                try {
                    videoPolicy = devicePolicy.getFeatureControl().videoProfileFor(sessionOptions.isPrimary());
                } catch (Exception e) {
                    // No policy limit available
                }

                if (videoPolicy != null && !videoPolicy.isSet(0)) {
                    errorCode = 2;
                } else {
                    SessionCmdBean command = new SessionCmdBean();

                    command.setPluginId((short) 0)
                            .setMsgType((short) 23)
                            .setWparam(11)
                            .setLparam(VideoEncodeCapability.toSecondaryKind(videoQuality));

                    sendCommand(command);
                    errorCode = 0;
                }
            }

            return errorCode;
        });

        // Initial video mode from the server profile. The settings listener in start() replaces it
        // whenever a bean carries an encoder profile.
        sessionRequests.setVideoMode(VideoEncodeCapability.toPrimaryKind(serverInfo.videoProfile));

        // Session switches are sent unchecked as message 23, wparam 4, with the target state id as
        // lparam. Nothing reports an error back.
        sessionRequests.bindSessionSwitcher(new SessionStates.SessionStateListener() {
            @Override
            public void onStateChanged(int toStateId) {
                SessionCmdBean command = new SessionCmdBean();
                command.setPluginId((short) 0)
                        .setMsgType((short) 23)
                        .setLparam(toStateId)
                        .setWparam(4);
                sendCommand(command);
            }
        });
        log.trace("asp bitset:{}", sessionOptions.selection);

        trackingCounter = new SessionCopyPasteTracking();

        // ClipboardSyncListener keeps a reference to this session and reads clipboardManager and
        // permissionController only when the state changes, not at construction.
        permissionController = new SessionStateFlags(new ClipboardSyncListener(this));

        // With a selection bitset, input-ready, paused and enabled come from bits 19, 18 and 1
        // (each default true), and force-on is off. Without one, only force-on is set.
        if (sessionOptions.selection != null) {
            permissionController
                    .setInputReady(BitSetHelper.getOrDefault(sessionOptions.selection,
                            19, true))
                    .setPaused(BitSetHelper.getOrDefault(sessionOptions.selection,
                            18, true))
                    .setEnabled(BitSetHelper.getOrDefault(sessionOptions.selection,
                            1, true))
                    .setForceOn(false);
        } else {
            permissionController.setForceOn(true);
        }

        detector = new DefaultBenchmarkDetector();
        // One BenchmarkBean instance is reused. provide() sends it and then returns it, so the
        // detector gets the same object that was passed to sendBenchmark.
        detector.setProvider(new BenchmarkDetector.BenchmarkProvider() {
            private final BenchmarkBean benchmark = new BenchmarkBean();

            @Override
            public BenchmarkBean provide() {
                sendBenchmark(benchmark);
                return benchmark;
            }
        });
        // Low-power sessions get no heartbeat listener. Otherwise a heartbeat with a 300 second
        // interval (five minutes) reports duration, ping, bandwidth and fps as a tracking entry
        // keyed by the options timestamp.
        if (!builder.lowPower) {
            HeartbeatDetector heartbeatDetector = new HeartbeatDetector((int) TimeUnit.MINUTES.toSeconds(5));
            heartbeatDetector.setListener((sessionDuration, ping, fps, bandwidth) -> {
                sessionCallback.setSessionId(String.valueOf(sessionOptions.getTimestamp()));
                SessionHeartbeatEntry entry = TrackingEntryFactory.createSessionHeartbeatEntry(sessionCallback);
                entry.setSessionDuration(sessionDuration)
                        .setBenchmarkPing(ping)
                        .setBenchmarkBandwidth(bandwidth)
                        .setBenchmarkFps(fps);

                // A NullPointerException from reporting is logged, so a failed heartbeat report
                // does not stop the detector callback.
                try {
                    TrackingHelper.report(entry);
                } catch (NullPointerException e1) {
                    log.warn("doSessionHeartbeatTracking tracking exception:", e1);
                }
            });
            detector.addListener(heartbeatDetector);
        }
    }

    /**
     * Holds the annotation dependencies until create() builds the AnnotationController from
     * reporter, collector and tracking.
     */
    private class TrackingFactory implements AnnotationSession.ListenerFactory {
        @NonNull
        final AnnotationCommandSender reporter;
        @NonNull
        final AnnotationModeSource collector;
        @NonNull
        final SessionContext tracking;
        @Nullable
        final ClipboardSyncTracking connTracking;

        public TrackingFactory(
                @NonNull AnnotationCommandSender reporter,
                @NonNull AnnotationModeSource collector,
                @Nullable ClipboardSyncTracking connTracking,
                @NonNull SessionContext tracking) {
            this.reporter = reporter;
            this.collector = collector;
            this.connTracking = connTracking;
            this.tracking = tracking;
        }

        @Override
        public AnnotationSession create() {
            return new AnnotationController(
                    reporter, collector, tracking);
        }
    }

    /**
     * Adds a sink only to an existing stream. For an unknown surface key the sink is dropped with
     * a warning.
     */
    public void addVideoSink(int surfaceKey, VideoSink videoSink) {
        VideoStream videoStream = videoStreamManager.getStream(surfaceKey);
        if (videoStream != null) {
            videoStream.addActiveSink(videoSink);
        } else {
            log.warn("vid:{}, sink:{}, missing StreamSink", surfaceKey, videoSink);

        }
    }

    /**
     * An unknown surface key is a silent no-op, unlike addVideoSink.
     */
    public void removeVideoSink(int surfaceKey, VideoSink videoSink) {
        VideoStream videoStream = videoStreamManager.getStream(surfaceKey);
        if (videoStream != null) {
            videoStream.removeActiveSink(videoSink);
        }
    }

    @Override
    public SessionInfoProvider getTask() {
        // The session serves as its own SessionInfoProvider task.
        return this;
    }

    @SuppressLint("SwitchIntDef")
    @Override
    public void dispatchOption(final int optId, final Long value, @NonNull final SessionOptionListener listener) {

        super.dispatchOption(optId, value, listener);

        switch (optId) {
            case 3:
                permissionController.setConnected(true);
                break;
            case 4:
                if (!isPaused()) {
                    onReady();
                }
                break;
            case 8:
                permissionController.setPaused(value != null && value == 1);
                break;
            case 9:
                permissionController.setInputReady(value != null && value == 1);
                break;
            case 10:
                permissionController.setEnabled(value != null && value == 1);
                break;
            case 11:
                if (value != null) {
                    videoStreamManager.setConcurrentClients(value);
                }
                break;
            case 12:
                if (value != null) {
                    boolean show = value == 1;
                    sessionRequests.setOptionState(1, show);
                }
                break;
        }
    }

    @Override
    @SuppressLint("WrongConstant")
    public void start() {
        log.trace("");

        super.start();

        videoStreamManager.open();


        ((SessionAudioManagerImpl) sessionController).openPlayback();

        benchmarkNotifier.setListener(new SessionMessage.SessionsInfoHolder.SessionsInfoListener() {
            @Override
            public void onActiveSession(@Nullable final SessionMessage.SessionsInfoBean.SessionInfoNode info) {
                sessionRequests.onSwitchFailed(info);
            }
        });

        // A null settings bean is ignored.
        sessionInfoHolder.setListener((bean) -> {
            if (bean == null) return;

            final Integer disId = bean.getAnnotation();
            if (disId != null) {
                sessionRequests.setDisplayIndex(disId);
            }

            sessionRequests.setBlankScreenAvailable(bean.getBlankScreen());
            sessionRequests.setLockKbdOption(bean.getLockInput());
            sessionRequests.setCursorOption(bean.getShowCursor());

            final Integer fpsOnSetting = bean.getFps();
            final Integer fpsSettingMax = new FpsCapability(bean.getMaxFps()).resolveFps();
            final Integer fpsOnFeature = new CapabilityResolver(FeatureViewModel.getInstance().getFeatureSet())
                    .setSupportMode(sessionOptions.isPrimary())
                    .setRmmMode(sessionOptions.isAllowed())
                    .resolveFpsCapability().resolveFps();

            // The fps result is reported only when both the bean's fps and the feature-set fps are
            // known. Otherwise the warning names which one is missing.
            if (fpsOnSetting == null || fpsOnFeature == null) {
                if (fpsOnSetting == null) {
                    log.warn("SRSSettings Callback, null fps");
                } else {
                    log.warn("SRSSettings Callback, null featFps from braravik:feature");
                }
            } else {
                sessionRequests.onFpsResult(fpsOnSetting, fpsSettingMax, fpsOnFeature);
            }

            final Integer audioQuality = bean.getMaxAudio();
            // Passed on even when null, unlike the display index and encoder profile, which are
            // applied only when present.
            sessionRequests.setMaxFeatures(audioQuality);

            final Integer videoQuality = bean.getEncoderProfile();
            if (videoQuality != null) {
                sessionRequests.setVideoMode(VideoEncodeCapability.toPrimaryKind(videoQuality));
            }

            final Integer audioSource = bean.getAudioOutput();
            // Remote audio is received only for a non-secure server whose audio output is not 2. A
            // null output counts as receive.
            final boolean shouldReceiveAudio = !server.isSecureServer() &&
                    (audioSource == null || audioSource != 2);

            ((SessionAudioManagerImpl) sessionController).startRemoteAudio(shouldReceiveAudio);
        });

        sessionController.getState().addObserver(audioStateObserver);
    }

    @Override
    public void stop() {
        log.trace("+");

        super.stop();

        // Each receiver's handlers are cleared before cancelAndWait. An interrupt is logged and
        // the thread's interrupt flag restored, and the remaining teardown continues.
        dataReceiver.clearHandlers();
        try {
            dataReceiver.cancelAndWait(true);
        } catch (InterruptedException e) {
            log.error("Session data receiver stop exception:\n", e);
            Thread.currentThread().interrupt();
        }

        cmdReceiver.clearHandlers();
        try {
            cmdReceiver.cancelAndWait(true);
        } catch (InterruptedException e) {
            log.error("Session cmd receiver stop exception:\n", e);
            Thread.currentThread().interrupt();
        }

        sessionEventNotifier.deleteObservers();
        benchmarkNotifier.deleteObservers();
        sessionInfoHolder.setListener(null);
        benchmarkNotifier.setListener(null);
        videoStreamManager.close();
        ((SessionAudioManagerImpl) sessionController).onStop();
        // Mode values: resume sets 1, pause 2, stop 3.
        permissionController.setMode(3);
        // Copy-paste counts are reported before the clipboard channel is released. A null
        // sessionCallback throws here, ending stop() before the later steps.
        doCopyPasteTracking();
        if (clipboardManager != null) {
            clipboardManager.release();
        }
        doSessionTracking();
        sessionController.getState().deleteObserver(audioStateObserver);
        detector.stop();
        fileTransferViewModel.clearTasks();
        log.trace("-");
    }


    @Override
    public void pause() {
        super.pause();

        log.trace("");
        ((SessionAudioManagerImpl) sessionController).onPause();
        // Pause drops the clipboard error listener; resume installs a new one.
        permissionController.setMode(2);
        if(clipboardManager != null)
        {
            clipboardManager.setErrorListener(null);
        }
    }

    @Override
    public void resume() {
        super.resume();

        log.trace("");
        ((SessionAudioManagerImpl) sessionController).onResume();

        // Receivers found cancelled, as stop() leaves them, are replaced with new ones on the same
        // event queues.
        if (dataReceiver.isCancelled()) {
            dataReceiver = new DataMessageReceiver(dataEventQueue);
        }

        if (cmdReceiver.isCancelled()) {
            cmdReceiver = new CmdMessageReceiver(commandEventQueue);
        }

        if (clipboardManager != null) {
           // A clipboard set error counts as a hard-limit event for copy-paste tracking and is
           // passed to the UI model.
           clipboardManager.setErrorListener(e -> {
               log.warn("clipboard set error:{}", e.getMessage());
               trackingCounter.recordHardLimit();
               sessionRequests.setError(e);
           });
        }
        // Mode 1 is set only after the error listener is in place.
        permissionController.setMode(1);
    }

    public void updateDisplayState(
            int[] displayIds, int currentDisplayId, int activeDisplayId
    ) {
        log.trace("main:{}, active:{}", currentDisplayId, activeDisplayId);
        videoStreamManager.setDisplayIds(
                displayIds, currentDisplayId, activeDisplayId
        );
    }

    public void selectDisplay(int displayId) {
        log.trace("dispId:{}", displayId);
        videoStreamManager.requestDisplay(displayId);
    }

    public ActivitySizeManager getPendingOptions() {
        return optionsHolder;
    }

    /**
     * Local to remote. Dropped in view-only mode (nonzero viewOnlyState) or when selection bit 1
     * is off (default true). lastClipboard is updated before conversion, and the data size is
     * counted for tracking before the send.
     */
    public void syncLocalClipboard(ClipContent clip) {
        if (IntegerChecks.isNonZero(sessionRequests.viewOnlyState.getValue())) return;

        if (BitSetHelper.getOrDefault(sessionOptions.selection,
                1, true)) {
            if (jniClient == null) {
                log.warn("JNIClient haven't initialized");
                return;
            }

            if (!clip.equals(lastClipboard)) {
                lastClipboard = clip;
                SessionClipData[] datas = ClipDataUtils.toClipData(clip, sessionContext.getContext());
                trackingCounter.recordLocalToRemote(ClipDataUtils.totalSize(datas));
                jniClient.sendClipboard(sessionId, datas);
            }
        }
    }

    /**
     * Remote to local. Returns on a null array or in view-only mode, and applies only with
     * canInput(). The channel key comes from this session's own id, not from the sessionId
     * parameter.
     */
    @Override
    public void onClipboardData(
            long sessionId, long apiVer, SessionClipData[] clipDataArr, Context ctx
    ) {
        if (clipDataArr == null || IntegerChecks.isNonZero(sessionRequests.viewOnlyState.getValue())) return;

        if (permissionController.canInput()) {
            Boolean show = sessionRequests.clipboardOption.getValue();
            // A null clipboardOption counts as false.
            boolean dev = show == null ? false : show;

            ClipContent content = ClipDataUtils.toClipContent(clipDataArr, ctx, dev);
            if (content == null) {
                log.warn("content is null");
                return;
            }
            trackingCounter.recordRemoteToLocal(ClipDataUtils.totalSize(clipDataArr));
            clipboardManager.onRemoteClip(String.valueOf(this.sessionId), content);
        } else {
            log.trace("No permission to perform copying clipboard from remote to local");
        }
    }

    public void sendStylus(@NonNull SessionStylusBean stylus) {
        // Ignored without notice when the native client is missing.
        if (jniClient != null) {
            jniClient.sendStylusEvent(sessionId, stylus);
        }
    }

    @SuppressLint("SwitchIntDef")
    public int checkClipboardFormat(long sessionId, int fmt) {
        // Without input permission the result is -2. Formats 1, 16 and 128 give -1. Formats 8 and
        // 64 give the result of creating a .bmp or .png file in the clipboard directory, and any
        // other format gives -3.
        if (permissionController.canInput()) {
            switch (fmt) {
                case 1:
                case 16:
                case 128:
                    return -1;
                case 8:
                    return ClipDataUtils.createClipFile(ClipboardProvider.getClipboardDir(), ".bmp");
                case 64:
                    return ClipDataUtils.createClipFile(ClipboardProvider.getClipboardDir(), ".png");
            }

            return -3;
        } else {
            return -2;
        }
    }

    @Override
    public com.galsario.remote.session.filemanger.mvvm.viewmodel.TransferTaskViewModel getFileViewModel() {
        return fileTransferViewModel;
    }

    public Vhci getUsbManager() {
        return usbConnection;
    }

    @NonNull
    public VideoClient getVideoStreamManager() {
        return videoStreamManager;
    }

    @Override
    public ServerInfoBean getServerInfo() {
        return serverInfo;
    }

    @Override
    @SuppressLint("SwitchIntDef")
    public void onStatusChanged(long sessionId, int status) {
        log.trace("onStatusChanged id:{}, status:{}", sessionId, status);

        // Device type 2 is the redirected microphone. When it exists, statuses 0, 1, 3, 4 and 5
        // map to mic status plus one (0 to 1, 5 to 6); status 2 and any other value leave it
        // unchanged.
        RedirectMic.Client micStateSink =
                (RedirectMic.Client) sessionController.getAudioDevice(2);

        if (micStateSink != null) {
            switch (status) {
                case 0:
                    micStateSink.setStatus(1);
                    break;
                case 1:
                    micStateSink.setStatus(2);
                    break;
                case 3:
                    micStateSink.setStatus(4);
                    break;
                case 4:
                    micStateSink.setStatus(5);
                    break;
                case 5:
                    micStateSink.setStatus(6);
                    break;
            }
        }
    }

    public SessionDesktopViewModel getSessionRequests() {
        return sessionRequests;
    }

    public void onAudioEvent(long sessionId, int audioId, int message) {
    }

    /**
     * Type 0 is playback, 1 capture and 2 call (the channels the session's bridges register);
     * any other value throws IllegalArgumentException.
     * The cast holds because the constructor always creates SessionAudioManagerImpl.
     */
    @NonNull
    public AudioClient getAudioClient(int type) {
        final AudioClient client;
        switch (type) {
            case 0: {
                client = ((SessionAudioManagerImpl) sessionController).playbackClient;
                break;
            }
            case 1: {
                client = ((SessionAudioManagerImpl) sessionController).captureClient;
                break;
            }
            case 2: {
                client = ((SessionAudioManagerImpl) sessionController).callClient;
                break;
            }
            default: {
                throw new IllegalArgumentException("Unsupported source type:" + type);
            }
        }
        return client;
    }

    // Platform category reported to the session API
    private int getPlatformType() {
        // Primary sessions give 10 when allowed, else 8. Non-primary sessions give 9 when allowed,
        // 3 for an enterprise server, and 4 otherwise.
        if (sessionOptions.isPrimary()) {
            if (sessionOptions.isAllowed()) {
                return 10;
            }
            return 8;
        }
        if (sessionOptions.isAllowed()) {
            return 9;
        }
        if (server.isEnterprise()) {
            return 3;
        }
        return 4;
    }

    @Override
    public RequestTask createTask(BraravikClient client) {
        // Builds a success report: the session id is the options timestamp, progress is fixed at
        // 2, the category comes from getPlatformType and the option is the resolved connection
        // code.
        final int connType = resolveSessionCode(serverInfo.sessionConnType(), server);
        final SessionRequest.SessionRequestBuilder builder = new SessionRequest.SessionRequestBuilder(client)
                .setSessionId(String.valueOf(sessionOptions.getTimestamp()))
                .setSrcDevUuid(client.getDeviceUuid())
                .setSrsDevUuid(server.getServerUuid())
                .setProgress(String.valueOf(2))
                .setResult(SessionRequest.ResultState.SUCCESS)
                .setCategory(String.valueOf(getPlatformType()))
                .setOption(String.valueOf(connType));
        final SessionRequest request = builder.build();
        return new ApiRequestTask(client, request);
    }

    @Override
    public final void onReady() {
        super.onReady();
        log.trace("");
        // Throws when sessionCallback is null. Otherwise it records a ping from
        // trackingInfo.startTime to now; a start at 1000 ms and an end at 1450 ms gives a duration
        // of 450.
        if (sessionCallback == null) {
            throw new IllegalArgumentException("connTrackingEntry should not allow empty");
        } else {
            long endTime = System.currentTimeMillis();
            long startTime = trackingInfo.startTime;
            long duration = endTime - trackingInfo.startTime;
            sessionCallback.addPing(duration, startTime, endTime).setTls(true, null);
        }

        // A NullPointerException from reporting is only logged, so onReady still completes.
        try {
            TrackingHelper.report(TrackingEntryFactory.createConnectionEntry(sessionCallback));
        } catch (NullPointerException e) {
            log.warn("SessionDesktop doConnectionSuccessTracking tracking exception: can't get tracking code:\n", e);
        }
    }

    private void doCopyPasteTracking() {
        if (sessionCallback == null) {
            throw new IllegalArgumentException("trackingCtx should not allow empty");
        } else if (trackingCounter.hasTransfers()) {
            try {
                CopyPasteEntry entry = TrackingEntryFactory.createCopyPasteEntry(sessionCallback);
                TrackingHelper.report(trackingCounter.applyTo(entry));
            } catch (NullPointerException e) {
                log.warn("SessionDesktop doCopyPasteTracking tracking exception: can't get tracking entry");
            }
        }
    }

    private void doSessionTracking() {
        // The state is flushed before submit, so the submitted data includes the latest state.
        trackingCollector.state.flush();
        if (sessionCallback == null) {
            throw new IllegalArgumentException("trackingCtx should not allow empty");
        } else {
            trackingCollector.submit(sessionCallback);
        }
    }

    @Override
    public void updateTracking(@Nullable SessionContext context) {
        super.updateTracking(context);
        // The pointer is enabled only for tracking error code 1. Desktop load is requested with
        // the tracking retry delay.
        sessionRequests.setPointerEnabled(trackingInfo.getErrorCode() == 1);
        sessionRequests.requestDesktopLoad(trackingInfo.getRetryDelay());
    }

    @Override
    public void sendKeyPacket(SessionKeyPacket keyPacket) {
        // Key packets are dropped in view-only mode.
        if (IntegerChecks.isNonZero(sessionRequests.viewOnlyState.getValue())) {
            return;
        }
        super.sendKeyPacket(keyPacket);
    }

    @Override
    public void sendInputEvent(TouchInputEvent event) {
        ResourceContract.Resource load = sessionRequests.desktopLoadState.getValue();
        final Integer lock = load != null ? load.mode : null;

        // Touch input is dropped in view-only mode unless the desktop load mode passes
        // isStateOneOrTwo. A missing load state passes null.
        if (IntegerChecks.isNonZero(sessionRequests.viewOnlyState.getValue()) && !IntegerStates.isStateOneOrTwo(lock)) {
            return;
        }

        super.sendInputEvent(event);
    }

    @Override
    public final void onBenchmark(BenchmarkBean benchmark) {
        super.onBenchmark(benchmark);
        log.trace("");
        // A null bean returns after base handling, with no report. A null sessionCallback throws
        // instead.
        if (benchmark == null) {
            log.warn("Illegal Argument BenchmarkBean:{}", benchmark);
            return;
        }
        if (sessionCallback == null) {
            throw new IllegalArgumentException("trackingCtx should not allow empty");
        }
        long stopTime = System.currentTimeMillis();
        // Whole seconds since start; 125000 ms elapsed gives 125, which formatDuration prints as
        // 00:02:05.
        long duration = (stopTime - trackingInfo.startTime) / 1000;

        sessionCallback.setCpuLoad(benchmark.fps.avg)
                .setErrorCode(benchmark.rtt.avg)
                .setRetryCount(benchmark.ping.avg)
                .setFps(benchmark.bps.avg >> 10) // convert to KB/s
                .setQuality((int) duration)
                .setOrigin(disconnectReason)
                .setLoopCount(getTrackingCode())
                .setSessionId(String.valueOf(sessionOptions.getTimestamp()));
        try {
            TrackingHelper.report(TrackingEntryFactory.createSessionEntry(sessionCallback));
        } catch (NullPointerException e) {
            log.warn("SessionDesktop doSessionTracking tracking exception: can't get tracking entry");
        }

        ConnectionType type = serverInfo.sessionConnType();
        // A QUIC entry is reported only when the connect option enables QUIC and the type is QUIC
        // or relay. The ping and relay-ping fields are filled only for QUIC.
        if (connectOption != null && connectOption.isQuicEnabled() && (ConnectionType.isQuic(type) || ConnectionType.isRelay(type))) {
            if (ConnectionType.isQuic(type)) {
                sessionCallback.setTimeoutMs(benchmark.ping.avg)
                        .setFpsTarget(benchmark.ping.min)
                        .setTtl(benchmark.relayPing.avg)
                        .setPort(benchmark.relayPing.min);
            }

            try {
                TrackingHelper.report(TrackingEntryFactory.createQuicEntry(sessionCallback));
            } catch (NullPointerException e) {
                log.warn("SessionDesktop doQuicTracking tracking exception:", e);
            }
        }
        // Bitrates are shifted right by 10 to KB, so 2097152 becomes 2048.
        log.info("[Session-{}][Benchmark] T:{}, FPS:{}({}<{}<{}), BPS:{}KB({}<{}<{}), RTT:{}({}<{}<{}), PING:{}({}<{}<{}), RTC({})",
                sessionId,
                formatDuration(duration),
                benchmark.fps.value, benchmark.fps.min, benchmark.fps.avg, benchmark.fps.max,
                benchmark.bps.value >> 10, benchmark.bps.min >> 10, benchmark.bps.avg >> 10, benchmark.bps.max >> 10,
                benchmark.rtt.value, benchmark.rtt.min, benchmark.rtt.avg, benchmark.rtt.max,
                benchmark.ping.value, benchmark.ping.min, benchmark.ping.avg, benchmark.ping.max,
                getTrackingCode()

        );
    }

    @Override
    public boolean acceptsCommand(@NonNull SessionCmdBean command) {
        // Message 32 goes to the audio controller on non-secure servers. All others, and message
        // 32 on secure servers, go to the base class.
        if (command.getMsgType() == 32 && !server.isSecureServer()) {
            return sessionController.handleCommand(command);
        }
        return super.acceptsCommand(command);
    }

    /**
     * These per-surface getters share one pattern: find the stream, cast its PLAYER_TAG sink to
     * VideoPlayer, and return null (or 0 for fps) when the stream, player or policy is missing.
     */
    public final String getVideoLevel(int surfaceKey) {
        VideoStream videoStream = videoStreamManager.getStream(surfaceKey);
        VideoPlayer videoPlayer = videoStream == null ? null :
                (VideoPlayer) videoStream.getSink(PLAYER_TAG);
        VideoPolicy sinkPolicy = videoPlayer == null ? null : videoPlayer.getPolicy();
        return sinkPolicy == null ? null : sinkPolicy.viewType.name();
    }

    public final String getVideoProfile(int surfaceKey) {
        VideoStream videoStream = videoStreamManager.getStream(surfaceKey);
        VideoPlayer videoPlayer = videoStream == null ? null :
                (VideoPlayer) videoStream.getSink(PLAYER_TAG);
        VideoPolicy sinkPolicy = videoPlayer == null ? null : videoPlayer.getPolicy();
        return sinkPolicy == null ? null : sinkPolicy.renderType.name();
    }

    public final String getVideoCodec(int surfaceKey) {
        VideoStream videoStream = videoStreamManager.getStream(surfaceKey);
        VideoPlayer videoPlayer = videoStream == null ? null :
                (VideoPlayer) videoStream.getSink(PLAYER_TAG);
        VideoPolicy sinkPolicy = videoPlayer == null ? null : videoPlayer.getPolicy();
        return sinkPolicy == null ? null : sinkPolicy.decoderType.name();
    }

    public final String getVideoResolutionString(int surfaceKey) {
        VideoStream videoStream = videoStreamManager.getStream(surfaceKey);
        VideoPlayer videoPlayer = videoStream == null ? null :
                (VideoPlayer) videoStream.getSink(PLAYER_TAG);
        Point videoSize = videoPlayer == null ? null : videoPlayer.getSize();
        return videoSize == null ? null :
                videoSize.x + " x " + videoSize.y;
    }

    public final int getVideoFps(int surfaceKey) {
        VideoStream videoStream = videoStreamManager.getStream(surfaceKey);
        VideoPlayer videoPlayer = videoStream == null ? null :
                (VideoPlayer) videoStream.getSink(PLAYER_TAG);
        return videoPlayer == null ? 0 : videoPlayer.getCodec();
    }

    public final String getDeviceName() {
        // These three read the latest server settings and return null until a settings bean is
        // held.
        final SrsSettingsBean settings = sessionInfoHolder.getSettings();
        return settings == null ? null : settings.getCaptor();
    }

    public final String getDeviceId() {
        final SrsSettingsBean settings = sessionInfoHolder.getSettings();
        return settings == null ? null : settings.getHwAcceleration();
    }

    public final Integer getDeviceType(int surfaceKey) {
        final SrsSettingsBean settings = sessionInfoHolder.getSettings();
        return settings == null ? null : settings.getEncoderProfile();
    }

    private void sendAudioFormat(@NonNull AudioFormat audioFormat) {
        if (jniClient != null) {
            jniClient.switchAudioQuality(sessionId, audioFormat);
        }
    }

    @SuppressLint("DefaultLocale")
    private static String formatDuration(long seconds) {
        // Hours are not wrapped; 3725 gives 01:02:05 and 90000 gives 25:00:00.
        long hours = seconds / 3600L;
        long minutes = seconds % 3600L / 60L;
        long secs = seconds % 60L;
        return String.format("%02d:%02d:%02d", hours, minutes, secs);
    }

    private void setActiveVideoId(int surface) {
        // Both branches assign, so the field always ends as the given surface.
        if (activeVideoId == null) {
            activeVideoId = surface;
        } else if (activeVideoId != surface) {
            activeVideoId = surface;
        }
    }

    public String getActiveVideoCodec() {
        final Integer index = activeVideoId;
        return index == null ? null : getVideoCodec(index);
    }

    public String getActiveVideoProfile() {
        final Integer index = activeVideoId;
        return index == null ? null : getVideoProfile(index);
    }

    public int getActiveVideoFps() {
        final Integer index = activeVideoId;
        return index == null ? 0 : getVideoFps(index);
    }

    public Point getActiveVideoResolution() {
        final Integer index = activeVideoId;
        if (index == null) return null;

        VideoStream videoStream = videoStreamManager.getStream(index);
        VideoPlayer videoPlayer = videoStream == null ? null :
                (VideoPlayer) videoStream.getSink(PLAYER_TAG);
        return videoPlayer == null ? null : videoPlayer.getSize();
    }

    @Nullable
    public VideoPlayer getVideoPlayer(int surfaceId) {
        // All three sink methods hold the videoStreamManager lock, so creation here is serialized
        // among them. An existing VideoPlayer is returned, yet the surface is still marked active.
        // Otherwise a player is built whose decoder callback reports this surface through
        // videoCallback and whose IDR controller calls videoStream::start. It is then wrapped in a
        // view model and stored under PLAYER_TAG.
        synchronized (videoStreamManager) {
            VideoStream videoStream = videoStreamManager.getStream(surfaceId);
            if (videoStream != null) {
                setActiveVideoId(surfaceId);
                VideoSink videoSink = videoStream.getSink(PLAYER_TAG);
                if (videoSink instanceof VideoPlayer) {
                    return (VideoPlayer) videoSink;
                }
                final Decoder.ErrorListener decoderCreator = (codec, decoderType, name) ->
                        videoCallback.onFrameInfo(
                                sessionId, surfaceId,
                                codec, decoderType, name
                        );

                VideoOutputPlayer videoOutputPlayer = new VideoOutputPlayer.Builder()
                        .setDecoderFactory(decoderCreator)
                        .setRecorder(
                                new DefaultIdrController(3)
                                        .setListener(videoStream::start)
                        )
                        .setFrameListener(videoListener)
                        .setIndex(surfaceId)
                        .build();

                VideoPlayerViewModel videoPlayerViewModel = new VideoPlayerViewModel(videoOutputPlayer);
                videoStream.addSink(PLAYER_TAG, videoPlayerViewModel);
                log.debug("create VideoOutputPlayer-{}", surfaceId);
                return videoPlayerViewModel;
            } else {
                log.warn("Missing video stream {}", surfaceId);
            }
        }

        return null;
    }

    @Nullable
    public RecorderViewModelApi getVideoRecorder(int surfaceId) {
        // Never creates a recorder. Returns whatever sink is under RECORDER_TAG, or null.
        synchronized (videoStreamManager) {
            VideoStream videoStream = videoStreamManager.getStream(surfaceId);
            if (videoStream != null) {
                return (RecorderViewModelApi) videoStream.getSink(RECORDER_TAG);
            } else {
                log.warn("Missing video stream {}", surfaceId);
            }
        }
        return null;
    }

    @Nullable
    public RecorderViewModelApi getOrCreateVideoRecorder(int surfaceId, Context context) {
        synchronized (videoStreamManager) {
            VideoStream videoStream = videoStreamManager.getStream(surfaceId);
            if (videoStream != null) {
                VideoSink videoSink = videoStream.getSink(RECORDER_TAG);
                if (videoSink != null) return (RecorderViewModelApi) videoSink;

                final MediaStorageClient videoStorage = new StorageClientFactory(
                        context.getApplicationContext().getContentResolver()).create();

                final RecorderViewModelApi viewModel = new RecorderViewModel(
                        new MediaMuxerRecorder(videoStorage));

                // Audio is left out for send-only sessions or before a valid audio format has
                // arrived. Because the recorder is reused afterwards, one created that early stays
                // video-only.
                final PcmAudioRecorder audioSrc = sessionOptions.sendOnly || !audioSink.isFormatValid() ? null :
                        new PcmAudioRecorder((AudioPipe) ((SessionAudioManagerImpl) sessionController).playbackClient);

                final PushVideoRecorder videoSrc = new PushVideoRecorder(
                        new DefaultIdrController(
                                3
                        ).setListener(
                                videoStream::start
                        ));
                viewModel.setSources(
                        audioSrc,
                        videoSrc
                );
                videoStream.addSink(RECORDER_TAG, viewModel);
                return viewModel;
            } else {
                log.warn("Missing video stream {}", surfaceId);
            }
        }
        return null;
    }

    @Override
    public com.galsario.remote.session.filemanger.mvvm.viewmodel.TransferStatusViewModel getViewModel() {
        return fileListViewModel;
    }

    public static class SessionDesktopBuilder extends Session.SessionBuilder {
        /**
         * Fields stay null when a setter is not called. The session checks clipboardManager and
         * fileClient against null in several places.
         */
        private AudioFocus.FocusFactory audioOptions;
        private com.galsario.utils.clipboard.ClipboardChannel clipboardManager;
        private ContextProvider sessionContext;
        private FileClient.Client fileClient;
        private TransferListener serviceConfig;
        private Vhci usbConnection;

        public SessionDesktopBuilder setAudioOptions(AudioFocus.FocusFactory audioOption) {
            this.audioOptions = audioOption;
            return this;
        }

        public SessionDesktopBuilder setClipboardManager(com.galsario.utils.clipboard.ClipboardChannel clipboardManager) {
            this.clipboardManager = clipboardManager;
            return this;
        }

        public SessionDesktopBuilder setSessionContext(ContextProvider sessionContext) {
            this.sessionContext = sessionContext;
            return this;
        }

        public SessionDesktopBuilder setFileClient(FileClient.Client fileClient) {
            this.fileClient = fileClient;
            return this;
        }

        public SessionDesktopBuilder setServiceConfig(TransferListener transferListener) {
            this.serviceConfig = transferListener;
            return this;
        }

        public SessionDesktopBuilder setUsbConnection(Vhci vhci) {
            this.usbConnection = vhci;
            return this;
        }

        @Override
        public Session build() {
            return new SessionDesktop(this);
        }

    }

    /**
     * Keeps the latest audio format under its own lock so isFormatValid, used during recorder
     * creation, reads a consistent value. The UI model is notified before the format is stored,
     * and audio data is ignored.
     */
    private final class AudioSink implements AudioSink2 {
        private AudioFormat format;

        public boolean isFormatValid() {
            synchronized (this) {
                return format != null && format.isValid();
            }
        }

        @Override
        public void onFormat(@NonNull final AudioFormat audioFormat) {
            log.trace("External Sink, onFormat:{}", audioFormat);
            sessionRequests.setAudioFormat(audioFormat);
            synchronized (this) {
                this.format = audioFormat;
            }
        }

        @Override
        public void onData2(@NonNull AudioBufferInfo bufferInfo, ByteBuffer data) {
            // NOP
        }
    }

    @Retention(RetentionPolicy.SOURCE)
    @interface SourceType {}
}
