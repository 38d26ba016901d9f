/*
 * Represents one remote session in the native engine: it holds the session id, device and server
 * data, credentials, tracking context and option state. It forwards each outgoing action
 * (commands, data, input, text, pings, stop) to jniClient, keyed by sessionId, and each forwarder
 * only logs a warning when no jniClient was supplied. Incoming engine events arrive through
 * handleDataCommand and dispatchOption, which update sessionOptions and call the given listener
 * only when the state really changed. The lifecycle calls move status, and stop also empties both
 * event queues. Instances are created by a concrete SessionBuilder subclass, which must provide
 * server and serverInfo because the constructor reads their fields.
 */
package com.galsario.remote.session.builder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.braravik.BitFlags;
import com.galsario.braravik.GsonHolder;
import com.galsario.remote.JNILib2;
import com.galsario.remote.bean.BenchmarkBean;
import com.galsario.remote.bean.DataCommandJson;
import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.ServerInfoBean;
import com.galsario.remote.bean.SessionArgs;
import com.galsario.remote.bean.SessionCmdBean;
import com.galsario.remote.bean.SessionConnectOption;
import com.galsario.remote.bean.SessionDataBean;
import com.galsario.remote.bean.SessionMessage;
import com.galsario.remote.bean.TouchInputEvent;
import com.galsario.remote.clipboard.SessionClipData;
import com.galsario.remote.service.ClientService;
import com.galsario.remote.service.PolicyManager;
import com.galsario.remote.session.BitSetHelper;
import com.galsario.remote.session.SessionInfoBuilder;
import com.galsario.remote.session.builder.task.SessionInfoProvider;
import com.galsario.remote.session.input.key.SessionKeyPacket;
import com.galsario.remote.session.tracking.ClipboardSyncTracking;
import com.galsario.remote.session.tracking.SessionContext;
import com.galsario.remote.utils.SessionCodes;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.BitSet;
import java.util.concurrent.LinkedBlockingQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Session {
    /**
     * This field is protected, and in this class it is only assigned, through setHandler.
     */
    protected Handler handler;
    private final Logger logger = LoggerFactory.getLogger("ST-Session");
    /**
     * The initializer is overwritten at once, because the constructor copies builder.status into
     * this field.
     */
    public SessionStatus status = SessionStatus.STATUS_SESSION_INITILIZED;
    @NonNull
    protected SessionEof disconnectReason = SessionEof.NORMAL;
    /**
     * Holds the values behind the key, token, secret, key-bytes and key-extra getters and setters.
     * It is created once per session and never replaced, so those setters change its contents in
     * place.
     */
    private final SessionCredentials dataStore = new SessionCredentials();
    private SessionTimeLimit streamInfo;
    private WatermarkConfig sessionInfo;
    /**
     * These are the last display index and time that setActiveDisplay sent. With the starting
     * values -1 and 0, the first call with a positive time and any index other than -1 is sent.
     */
    private int activeDisplay = -1;
    private long lastActiveTime = 0L;
    /**
     * This is the engine handle for the session, and every jniClient call passes it as the first
     * argument.
     */
    public final long sessionId;
    public final String deviceId;
    public final String subDeviceId;
    /**
     * Can be null if the builder never set it. Every sender checks for that and, when it is null,
     * logs a warning and sends nothing.
     */
    protected final JNILib2 jniClient;
    public final int sessionType;
    public final String accountName;
    public final ServerBean server;
    public final ServerInfoBean serverInfo;
    public final boolean secure;
    /**
     * Public and replaceable through updateTracking; getStartTime and getTrackingCode always read
     * whichever context is current.
     */
    public SessionContext trackingInfo;

    /**
     * Unbounded queues that enqueueData and enqueueCommand fill and that stop clears. This class
     * itself never takes items out of them.
     */
    public final LinkedBlockingQueue<SessionMessage> dataEventQueue;
    public final LinkedBlockingQueue<SessionCmdBean> commandEventQueue;
    /**
     * Built once in the constructor. handleDataCommand and dispatchOption later read and change
     * these flags, and only call listeners when a change is reported.
     */
    public final SessionState sessionOptions;
    public final SessionInfoBuilder sessionCallback;
    /**
     * This flag is independent of status: pause and resume do not touch it, and only setPaused
     * does.
     */
    private boolean paused;
    private boolean retryEnabled;
    public final ClipboardSyncTracking trackingCollector ;

    /**
     * Builds a switchUser command and sends it as JSON. withAudio is checked first, so when it is
     * set the request is type 1 with no account fields, even if withVideo is also set. Only
     * withVideo without withAudio gives type 0 and fills OsAcct, OsPwd and OsDomain from
     * deviceName, description and title.
     */
    private void sendSwitchUser(SessionArgs sessionArgs) {
        DataCommandJson dataCommandJson = new DataCommandJson();
        dataCommandJson.setCommand("switchUser");
        if (sessionArgs.withAudio) {
            dataCommandJson.setType(1);
            this.jniClient.sendCommandData(this.sessionId, GsonHolder.getGson().toJson(dataCommandJson));
        } else if (sessionArgs.withVideo) {
            dataCommandJson.setType(0).setOsAcct(sessionArgs.deviceName).setOsPwd(sessionArgs.description).setOsDomain(sessionArgs.title);
            this.jniClient.sendCommandData(this.sessionId, GsonHolder.getGson().toJson(dataCommandJson));
        } else {
            dataCommandJson.setType(1);
            this.jniClient.sendCommandData(this.sessionId, GsonHolder.getGson().toJson(dataCommandJson));
        }
    }

    /**
     * Type is 1 when readOnly is false and 0 when it is true, and autoLogin is 1 only when
     * fullScreen is set. With withVideo, the OsAcct, OsPwd and OsDomain fields come from
     * deviceName, description and title; otherwise askUserForCredentials is set to 1 and no
     * account fields are added.
     */
    private void sendReboot(SessionArgs sessionArgs) {
        DataCommandJson dataCommandJson = new DataCommandJson();
        dataCommandJson.setCommand("reboot");
        dataCommandJson.setType(!sessionArgs.readOnly ? 1 : 0);
        dataCommandJson.setAutoLogin(sessionArgs.fullScreen ? 1 : 0);
        if (sessionArgs.withVideo) {
            dataCommandJson.setOsAcct(sessionArgs.deviceName).setOsPwd(sessionArgs.description).setOsDomain(sessionArgs.title);
            this.jniClient.sendCommandData(this.sessionId, GsonHolder.getGson().toJson(dataCommandJson));
        } else {
            dataCommandJson.setAskUserForCredentials(1);
            this.jniClient.sendCommandData(this.sessionId, GsonHolder.getGson().toJson(dataCommandJson));
        }
    }

    /**
     * withVideo gives type 0 plus the three account fields, and any other case gives type 1 alone.
     * The JSON is sent exactly once, after the branch.
     */
    private void sendElevatePrivilege(SessionArgs sessionArgs) {
        DataCommandJson dataCommandJson = new DataCommandJson();
        dataCommandJson.setCommand("elevatePrivilege");
        if (sessionArgs.withVideo) {
            dataCommandJson.setType(0).setOsAcct(sessionArgs.deviceName).setOsPwd(sessionArgs.description).setOsDomain(sessionArgs.title);
        } else {
            dataCommandJson.setType(1);
        }
        this.jniClient.sendCommandData(this.sessionId, GsonHolder.getGson().toJson(dataCommandJson));
    }

    /**
     * Passes the option and its value to the engine for this session only; it does not change
     * local state.
     */
    public final void setOption(ClientService.SessionOption option, int value) {
        if (this.jniClient == null) {
            this.logger.warn("JNIClient haven't initialized");
        } else {
            this.logger.trace("option:{}, value:{}", option, value);
            this.jniClient.setSessionOption(this.sessionId, option, value);
        }
    }

    /**
     * Calls jniClient.startSession with this session id; it does not change status.
     */
    public final void flushInput() {
        this.logger.trace("id:{}", this.sessionId);
        if (this.jniClient == null) {
            this.logger.warn("JNIClient haven't initialized");
        } else {
            this.jniClient.startSession(this.sessionId);
        }
    }

    /**
     * Ends the session in the engine, which closes the computer's connection, with reason 7
     * (SessionEof's DISCONNECTED: the user disconnected).
     */
    public final boolean disconnect() {
        return this.stopSession(7);
    }

    /**
     * Returns the engine's result, or false when there is no jniClient. It leaves status
     * unchanged; only stop() moves status to STOP.
     */
    public final boolean stopSession(int reason) {
        this.logger.trace("id:{}", this.sessionId);
        if (this.jniClient == null) {
            this.logger.warn("JNIClient haven't initialized");
        } else {
            return this.jniClient.stopSession(this.sessionId, reason);
        }
        return false;
    }

    public SessionCredentials getDataStore() {
        return this.dataStore;
    }

    /**
     * Hands the bean to jniClient.getBenchmark for this session.
     */
    public final void sendBenchmark(BenchmarkBean benchmark) {
        if (this.jniClient == null) {
            this.logger.warn("JNIClient haven't initialized");
        } else {
            this.jniClient.getBenchmark(this.sessionId, benchmark);
        }
    }

    @androidx.annotation.NonNull
    public final SessionEof getDisconnectReason() {
        return this.disconnectReason;
    }

    /**
     * The base class returns null, so callers must handle a missing provider.
     */
    public SessionInfoProvider getTask() {
        return null;
    }

    public String getSessionKey() {
        return this.dataStore.getAccessToken();
    }

    public String getSessionToken() {
        return this.dataStore.getUserName();
    }

    public String getRemoteSecret() {
        return this.dataStore.getPassword();
    }

    public byte[] getKeyBytes() {
        return this.dataStore.getKeyData();
    }

    /**
     * Reads the retry count from the current trackingInfo, so the result can change after
     * updateTracking. Throws NullPointerException if trackingInfo was never set, which cannot
     * happen after the constructor.
     */
    public int getTrackingCode() {
        return trackingInfo.getRetryCount();
    }

    public byte[] getKeyExtra() {
        return this.dataStore.getDataBlob();
    }

    public SessionTimeLimit getStreamInfo() {
        return streamInfo;
    }

    /**
     * The constructor sets this to the clock time at construction, and updateTracking can replace
     * it with the start time of the supplied context.
     */
    public long getStartTime() {
        return this.trackingInfo.startTime;
    }

    public WatermarkConfig getSessionInfo() {
        return sessionInfo;
    }

    public boolean isPaused() {
        return this.paused;
    }

    /**
     * INITILIZED and STOP count as inactive. A session is therefore active once start, pause or
     * resume has run, or when the builder supplied one of those states, and until stop is called.
     */
    public final boolean isActive() {
        return this.status == SessionStatus.STATUS_SESSION_START || this.status == SessionStatus.STATUS_SESSION_PAUSED || this.status == SessionStatus.STATUS_SESSION_RESUME;
    }

    /**
     * Copies the identity and connection fields from the builder before using any of them. server
     * and serverInfo must be non-null, because their fields are read right here.
     */
    Session(SessionBuilder builder) {
        this.streamInfo = null;
        this.sessionInfo = null;
        this.paused = false;
        this.sessionId = builder.sessionId;
        this.deviceId = builder.deviceId;
        this.subDeviceId = builder.subDeviceId;
        this.jniClient = builder.jniClient;
        this.sessionType = builder.sessionType;
        this.accountName = builder.accountName;
        this.server = builder.server;
        this.serverInfo = builder.serverInfo;
        // the computer's voice call support, as the engine reported it when the session connected
        server.setVoiceSupported(serverInfo.voiceSupported);
        this.status = builder.status;
        this.secure = builder.secure;
        // The tracking context starts at the current time. The connection-pool target id is set
        // only when SessionCodes.isCode34Or35 accepts the server type, and is null otherwise.
        this.trackingInfo  = new SessionContext.Builder().setStartTime(System.currentTimeMillis()).setSessionId(sessionId).setConnPoolTargetId(SessionCodes.isCode34Or35(server.getServerType()) ? server.getTargetId() : null).setPermissionToken(serverInfo.permissionToken).build();
        this.dataEventQueue = new LinkedBlockingQueue<>();
        this.commandEventQueue = new LinkedBlockingQueue<>();
        // setAllowed is true only when the server type is exactly 9. primary, selection and
        // sendOnly come straight from the builder.
        this.sessionOptions = (new SessionState.SessionStateBuilder())
                .setPrimary(builder.primary)
                .setAllowed(9 == builder.server.getServerType())
                .setSelection(builder.selection)
                .setSendOnly(builder.sendOnly)
                .build();
        this.sessionCallback = builder.sessionCallback;
        trackingCollector = new ClipboardSyncTracking();
    }

    /**
     * When this returns true, enqueueCommand drops the command instead of queuing it. This base
     * version returns false, so every non-null command is queued.
     */
    public boolean acceptsCommand(@androidx.annotation.NonNull SessionCmdBean cmd) {
        return false;
    }

    /**
     * start, pause and resume only change status. They send nothing to the engine and do not touch
     * the paused flag.
     */
    public void start() {
        this.status = SessionStatus.STATUS_SESSION_START;
    }

    public void onReady() {
    }

    public void onBenchmark(BenchmarkBean bean) {
    }

    public void pause() {
        this.status = SessionStatus.STATUS_SESSION_PAUSED;
    }

    public void resume() {
        this.status = SessionStatus.STATUS_SESSION_RESUME;
    }

    /**
     * Clearing both queues drops every event not yet taken. Later enqueue calls still add to the
     * queues, because they do not check status.
     */
    public void stop() {
        this.status = SessionStatus.STATUS_SESSION_STOP;
        this.dataEventQueue.clear();
        this.commandEventQueue.clear();
    }

    /**
     * Null is ignored. A reason that isSameReason reports as equal to the current one is neither
     * stored nor logged. Any other reason overwrites the current one, even a non-NORMAL reason
     * that was set earlier.
     */
    public final void setDisconnectReason(@Nullable SessionEof reason) {
        if (reason != null && !this.disconnectReason.isSameReason(reason)) {
            this.disconnectReason = reason;
            this.logger.info("session disconnect reason:{}", reason);
        }
    }

    public void onClipboardData(long size, long cmd, SessionClipData[] clipData, Context context) {
    }

    /**
     * Null beans and beans that acceptsCommand accepts are dropped. put on this unbounded queue
     * blocks only once it holds Integer.MAX_VALUE items. If the thread is interrupted, the bean is
     * lost and the interrupt flag is restored so that callers still see it.
     */
    public final void enqueueCommand(SessionCmdBean bean) {
        try {
            if (bean != null && !this.acceptsCommand(bean)) {
                this.commandEventQueue.put(bean);
            }
        } catch (InterruptedException exception) {
            this.logger.error("commandEventQueue exception:\n", exception);
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Works like enqueueCommand but without the acceptsCommand filter, so only null is dropped.
     */
    public final void enqueueData(SessionMessage bean) {
        try {
            if (bean != null) {
                this.dataEventQueue.put(bean);
            }
        } catch (InterruptedException exception) {
            this.logger.error("dataEventQueue exception:\n", exception);
            Thread.currentThread().interrupt();
        }
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * The credential setters write into dataStore, and the getter with the same name returns
     * whatever was last stored.
     */
    public void setSessionKey(String key) {
        this.dataStore.setAccessToken(key);
    }

    public void setSessionToken(String username) {
        this.dataStore.setUserName(username);
    }

    public void setRemoteSecret(String password) {
        this.dataStore.setPassword(password);
    }

    public void setKeyBytes(byte[] data) {
        this.dataStore.setKeyData(data);
    }

    /**
     * Calls jniClient.pauseAudio with this session id; status and the paused flag are left as they
     * are.
     */
    public final void sendKeepAlive() {
        this.logger.trace("id:{}", this.sessionId);
        if (this.jniClient == null) {
            this.logger.warn("JNIClient haven't initialized");
        } else {
            this.jniClient.pauseAudio(this.sessionId);
        }
    }

    public void setPaused(boolean bool) {
        this.paused = bool;
    }

    public void setRetryEnabled(boolean retryEnabled) {
        this.retryEnabled = retryEnabled;
    }

    /**
     * Calls jniClient.resumeAudio with this session id.
     */
    public final void requestKeyFrame() {
        this.logger.trace("id:{}", this.sessionId);
        if (this.jniClient == null) {
            this.logger.warn("JNIClient haven't initialized");
        } else {
            this.jniClient.resumeAudio(this.sessionId);
        }
    }

    public void setKeyExtra(byte[] data) {
        this.dataStore.setDataBlob(data);
    }

    public void setStreamInfo(SessionTimeLimit timeLimit) {
        this.streamInfo = timeLimit;
    }

    /**
     * Calls jniClient.pauseSession with this session id; status is not changed.
     */
    public final void sendPing() {
        this.logger.trace("id:{}", this.sessionId);
        if (this.jniClient == null) {
            this.logger.warn("JNIClient haven't initialized");
        } else {
            this.jniClient.pauseSession(this.sessionId);
        }
    }

    public void setSessionInfo(WatermarkConfig config) {
        this.sessionInfo = config;
    }

    /**
     * A null context keeps the current trackingInfo. Otherwise trackingInfo is replaced by
     * context.toBuilder().build(), so later calls to getStartTime and getTrackingCode read the new
     * values.
     */
    public void updateTracking(@Nullable SessionContext context) {
        if (context != null) {
            this.trackingInfo = context.toBuilder().build();
        }
    }

    public final void sendDisconnect() {
        this.logger.trace("id:{}", this.sessionId);
        if (this.jniClient == null) {
            this.logger.warn("JNIClient haven't initialized");
        } else {
            this.jniClient.resumeSession(this.sessionId);
        }
    }

    /**
     * Sends cmd straight to the engine, bypassing commandEventQueue and acceptsCommand.
     */
    public final void sendCommand(SessionCmdBean cmd) {
        if (this.jniClient == null) {
            this.logger.warn("JNIClient haven't initialized");
        } else {
            this.jniClient.sendSessionCmd(this.sessionId, cmd);
        }
    }

    public final void sendData(SessionDataBean data) {
        if (this.jniClient == null) {
            this.logger.warn("JNIClient haven't initialized");
        } else {
            this.jniClient.sendSessionData(this.sessionId, data);
        }
    }

    /**
     * The session id is printed twice, once in hex and once in decimal, together with the identity
     * hash and status. For example, id 255 gives "sessionId:0xff sessionId:255".
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        String hash = Integer.toHexString(this.hashCode());
        builder.append("<@" + hash + " deviceId:" + this.deviceId + " subDeviceId:" + this.subDeviceId + " sessionId:0x" + Long.toHexString(this.sessionId) + " sessionId:" + this.sessionId + " state:" + this.status + ">");
        return builder.toString();
    }

    /**
     * Unlike most senders here, this method and sendInputEvent are not final, so subclasses can
     * override them.
     */
    public void sendKeyPacket(SessionKeyPacket sessionKeyPacket) {
        if (this.jniClient == null) {
            this.logger.warn("JNIClient haven't initialized");
        } else {
            this.jniClient.sendKeyboardEvent(this.sessionId, sessionKeyPacket);
        }
    }

    public void sendInputEvent(TouchInputEvent touchInputEvent) {
        if (this.jniClient == null) {
            this.logger.warn("JNIClient haven't initialized");
        } else {
            this.jniClient.sendMouseEvent(this.sessionId, touchInputEvent);
        }
    }

    public final void sendText(String text) {
        if (this.jniClient == null) {
            this.logger.warn("JNIClient haven't initialized");
        } else {
            this.jniClient.sendChatMessage(this.sessionId, text);
        }
    }

    /**
     * sessionArgs.sessionId picks the request: 1 sends elevatePrivilege, 2 sends switchUser and 3
     * sends reboot. Any other value sends nothing, and nothing is logged.
     */
    public final void dispatchSwitch(@androidx.annotation.NonNull SessionArgs sessionArgs) {
        if (this.jniClient == null) {
            this.logger.warn("JNIClient haven't initialized");
        } else {
            int type = sessionArgs.sessionId;
            switch (type) {
                case 1:
                    this.sendElevatePrivilege(sessionArgs);
                    break;
                case 2:
                    this.sendSwitchUser(sessionArgs);
                    break;
                case 3:
                    this.sendReboot(sessionArgs);
            }
        }
    }

    /**
     * Starts at 8, or at the typeId of type when type is non-null. Server mode 4 or 5 then
     * replaces that value with the display code for that mode, which depends on policy feature 95.
     * Example: LOCAL_SSL (typeId 8) with mode 4 gives 15 if the feature is allowed and 7 if not. A
     * null type with mode 5 gives 10, and a null type with a null server stays 8.
     */
    protected static int resolveSessionCode(ConnectionType type, ServerBean server) {
        int result = 8;
        boolean featureEnabled = PolicyManager.getInstance().isFeatureAllowed(95);
        if (type != null) {
            result = type.getTypeId();
        }

        if (server != null) {
            int mode = server.getSessionMode();
            if (mode == 4) {
                if (type != null) {
                    result = type.getDisplayCode(featureEnabled);
                } else {
                    result = 7;
                }
            } else if (mode == 5) {
                if (type != null) {
                    result = type.getDisplayCodeAlt(featureEnabled);
                } else {
                    result = 10;
                }
            }
        }

        return result;
    }

    /**
     * Sends message type 26, with the display index as wparam, only when time is newer than the
     * last sent time and the index differs from the last sent index; both values are then
     * recorded. Example: after (1, 100), the call (1, 200) sends and logs nothing and leaves
     * lastActiveTime at 100, while (2, 50) is logged as outdated.
     */
    public final void setActiveDisplay(int index, long time) {
        if (this.jniClient == null) {
            this.logger.warn("JNIClient haven't initialized");
        } else if (time > this.lastActiveTime && index != this.activeDisplay) {
            SessionCmdBean cmd = (new SessionCmdBean())
                    .setPluginId((short) 0)
                    .setMsgType((short) 26)
                    .setWparam(index);
            this.activeDisplay = index;
            this.logger.info("Try to switch remote session activated display to {}", index);
            this.jniClient.sendSessionCmd(this.sessionId, cmd);
            this.lastActiveTime = time;
        } else if (time <= this.lastActiveTime) {
            this.logger.warn("skip the outdated active command");
        }

    }

    /**
     * A null data is ignored. data.command must not be null, because a switch on a null String
     * throws NullPointerException. Commands with no matching case are ignored.
     */
    public final void handleDataCommand(DataCommandJson data, @androidx.annotation.NonNull SessionCommandListener listener) {
        if (data != null) {
            this.logger.trace("onSessionDataCommand commandJson:{}", data);
            String command = data.command;
            switch (command) {
                // The three switch requests all go to onSwitchCommand unchanged; this class does
                // not handle them itself.
                case "switchUser":
                case "reboot":
                case "elevatePrivilege":
                    listener.onSwitchCommand(data);
                    break;
                case "updateAutoLogin":
                    // The listener gets the value read back from sessionOptions after setProgress,
                    // not the raw field. If the field is missing, both steps are skipped.
                    Integer autoLoginState = data.sosAutoLoginState;
                    if (autoLoginState != null) {
                        this.sessionOptions.setProgress(autoLoginState);
                        listener.onAutoLoginChanged(this.sessionOptions.getProgress());
                    }
                    break;
                case "updatePrivilege":
                    // Only the value 1 counts as privileged; 0 or any other value stores false
                    // through setPaused.
                    Integer privileged = data.sosPrivilegeState;
                    if (privileged != null) {
                        this.sessionOptions.setPaused(1 == privileged);
                        listener.onPrivilegeChanged(this.sessionOptions.isPaused());
                    }
                    break;
                // Stops the session in the engine with reason 14, then records disconnect reason 14 with
                // the remote code and message. setDisconnectReason ignores it if an equal reason
                // is already set.
                case "RDPDisconnect":
                    String message = data.message;
                    Integer code = data.code;
                    this.logger.error("RDPDisconnect DataCommand, msg:{}, code:{}, reason:{}", message, code, 14);
                    this.stopSession(14);
                    this.setDisconnectReason((new SessionEof.SessionEofBuilder()).setReason(14).setSrsError(code).setMessage(message).build());
            }
        }

    }

    /**
     * Cases 0, 1, 2, 4 and 5 each set one sessionOptions flag to true, and case 3 stores tag as
     * the timestamp. Each calls its listener method only when the setter returns true, so a
     * repeated option gives no second callback. Case 3 with a null tag does nothing. Cases 6 to 9
     * set or clear selection bits 16 to 19, and any other option value is ignored.
     */
    @SuppressLint({"SwitchIntDef"})
    public void dispatchOption(int option, Long tag, @androidx.annotation.NonNull SessionOptionListener listener) {
        boolean enabled = false;
        switch (option) {
            case 0:
                if (this.sessionOptions.setHidden(true)) {
                    listener.onVoiceMuteChanged(this.sessionOptions.isHidden());
                }
                break;
            case 1:
                if (this.sessionOptions.setCancelled(true)) {
                    listener.onAudioMuteChanged(this.sessionOptions.isCancelled());
                }
                break;
            case 2:
                if (this.sessionOptions.setDone(true)) {
                    listener.onSoundChanged(this.sessionOptions.isDone());
                }
                break;
            case 4:
                if (this.sessionOptions.setReady(true)) {
                    listener.onResumed();
                }
                break;
            case 5:
                if (this.sessionOptions.setLocked(true)) {
                    listener.onVideoSwitched();
                }
                break;
            case 3:
                if (tag != null && this.sessionOptions.setTimestamp(tag)) {
                    listener.onSessionTimeChanged(this.sessionOptions.getTimestamp());
                }
                break;
            case 6:
                // The Long is unboxed for the comparison, and the null check comes first, so only
                // a non-null tag equal to 1 enables the bit. Example: option 6 with tag 0 clears
                // bit 16 and reports {16} and {false}, but only if the bit was set before.
                enabled = tag != null && tag == 1L;
                if (BitSetHelper.setIfChanged(this.sessionOptions.selection, 16, enabled)) {
                    listener.onOptionsChanged(new int[]{16}, new boolean[]{enabled});
                }
                break;
            case 7:
                enabled = tag != null && tag == 1L;
                if (BitSetHelper.setIfChanged(this.sessionOptions.selection, 17, enabled)) {
                    listener.onOptionsChanged(new int[]{17}, new boolean[]{enabled});
                }
                break;
            case 8:
                enabled = tag != null && tag == 1L;
                if (BitSetHelper.setIfChanged(this.sessionOptions.selection, 18, enabled)) {
                    listener.onOptionsChanged(new int[]{18}, new boolean[]{enabled});
                }
                break;
            case 9:
                    enabled = tag != null && tag == 1L;
                    if (BitSetHelper.setIfChanged(this.sessionOptions.selection, 19, enabled)) {
                        listener.onOptionsChanged(new int[]{19}, new boolean[]{enabled});
                    }
                    break;
        }

    }

    /**
     * Collects the values for a new Session. A concrete subclass implements build, and the Session
     * constructor copies the fields it needs from here. Until set, sessionType is 0, status is
     * INITILIZED, booleans are false and references are null. Each setter returns this for
     * chaining.
     */
    abstract static class SessionBuilder {
        boolean  primary;
        boolean  readOnly;
        BitSet selection;
        String deviceId;
        String subDeviceId;
        JNILib2 jniClient;
        boolean secure;
        long sessionId;
        int sessionType = 0;
        ServerBean server;
        ServerInfoBean serverInfo;
        SessionInfoBuilder sessionCallback;
        SessionStatus status = SessionStatus.STATUS_SESSION_INITILIZED;
        boolean sendOnly;
        String accountName;
        long lastActiveTime;
        private boolean hidden;
        BitFlags flags;
        SessionConnectOption connectOption;
        boolean quietMode;
        boolean debugMode;
        boolean multiVideoEnabled;
        boolean lowPower;
        boolean lockOnExit;
        boolean fullScreen;
        boolean autoScale;
        boolean touchEnabled;
        int quality;
        int frameRate;

        public SessionBuilder setAccountName(String name) {
            this.accountName = name;
            return this;
        }

        public SessionBuilder setQuietMode(boolean b) {
            this.quietMode = b;
            return this;
        }

        public SessionBuilder setFlags(BitFlags flags) {
            this.flags = flags;
            return this;
        }

        public SessionBuilder setConnectOption(SessionConnectOption connectOption) {
            this.connectOption = connectOption;
            return this;
        }

        public SessionBuilder setDeviceId(String deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        public SessionBuilder setSubDeviceId(String deviceId) {
            this.subDeviceId = deviceId;
            return this;
        }

        public SessionBuilder setJniClient(JNILib2 jniClient) {
            this.jniClient = jniClient;
            return this;
        }

        public SessionBuilder setSecure(boolean secure) {
            this.secure = secure;
            return this;
        }

        public SessionBuilder setReadOnly(boolean b) {
            this.readOnly = b;
            return this;
        }

        public SessionBuilder setSelection(BitSet selection) {
            this.selection = selection;
            return this;
        }

        public SessionBuilder setServer(ServerBean server) {
            this.server = server;
            return this;
        }

        public SessionBuilder setServerInfo(ServerInfoBean info) {
            this.serverInfo = info;
            return this;
        }

        public SessionBuilder setSessionId(long sessionId) {
            this.sessionId = sessionId;
            return this;
        }

        public SessionBuilder setSessionType(int sessionType) {
            this.sessionType = sessionType;
            return this;
        }

        public SessionBuilder setSendOnly(boolean sendOnly) {
            this.sendOnly = sendOnly;
            return this;
        }

        public SessionBuilder setLastActiveTime(long time) {
            this.lastActiveTime = time;
            return this;
        }

        public SessionBuilder setStatus(SessionStatus status) {
            this.status = status;
            return this;
        }

        public SessionBuilder setSessionCallback(SessionInfoBuilder callback) {
            this.sessionCallback = callback;
            return this;
        }

        public SessionBuilder setHidden(boolean bool) {
            this.hidden = bool;
            return this;
        }

        public SessionBuilder setDebugMode(boolean bool) {
            this.debugMode = bool;
            return this;
        }

        public SessionBuilder setMultiMonitor(boolean multiMonitor) {
            this.multiVideoEnabled = multiMonitor;
            return this;
        }

        public SessionBuilder setLowPower(boolean lowPower) {
            this.lowPower = lowPower;
            return this;
        }

        public SessionBuilder setLockOnExit(boolean lockOnExit) {
            this.lockOnExit = lockOnExit;
            return this;
        }

        public SessionBuilder setFullScreen(boolean fullScreen) {
            this.fullScreen = fullScreen;
            return this;
        }

        public SessionBuilder setAutoScale(boolean autoScale) {
            this.autoScale = autoScale;
            return this;
        }

        public SessionBuilder setTouchEnabled(boolean touchEnabled) {
            this.touchEnabled = touchEnabled;
            return this;
        }

        public SessionBuilder setQuality(int quality) {
            this.quality = quality;
            return this;
        }

        public SessionBuilder setFrameRate(int frameRate) {
            this.frameRate = frameRate;
            return this;
        }

        public SessionBuilder setPrimary(boolean primary) {
            this.primary = primary;
            return this;
        }

        public abstract Session build();
    }

    public interface SessionCommandListener {
        void onAutoLoginChanged(int state);

        void onSwitchCommand(DataCommandJson command);

        void onPrivilegeChanged(boolean privileged);
    }

    public interface SessionOptionListener {
        void onAudioMuteChanged(boolean value);

        void onVideoSwitched();

        void onVoiceMuteChanged(boolean value);

        void onSoundChanged(boolean value);

        void onSessionTimeChanged(long time);

        void onResumed();

        void onOptionsChanged(int[] commands, boolean[] results);
    }

    public static enum VideoSwitchMonitor {
        VIDEO_SWITCH_MONITOR_DISABLE,
        VIDEO_SWITCH_MONITOR_PREVIOUS,
        VIDEO_SWITCH_MONITOR_NEXT;

        private VideoSwitchMonitor() {
        }
    }

    /**
     * Each constant carries a short label, a numeric code, a typeId that resolveSessionCode and
     * the display-code methods read, and a readable description. RELAY and RELAY_TUNNEL share code
     * 201 and typeId 6, so the code alone cannot tell them apart.
     */
    public static enum ConnectionType {
        SESSION_CONN_TYPE_NONE("N/A", 0, 1, "N/A"),
        SESSION_CONN_TYPE_LOCAL_SSL("LANS", 102,  8, "Local"),
        SESSION_CONN_TYPE_RELAY("RELAY", 201,  6, "Relay"),
        SESSION_CONN_TYPE_RELAY_TUNNEL("RELAYT", 201, 6, "Relay"),
        SESSION_CONN_TYPE_RELAY_MESH("RELAYM", 204,6, "Mesh Relay"),
        SESSION_CONN_TYPE_QUIC_DIRECT("QUICD", 301, 11, "Quic"),
        SESSION_CONN_TYPE_QUIC_STUN("QUICS", 303,11, "Quic"),
        SESSION_CONN_TYPE_QUIC_TURN("QUICT", 304, 11, "Quic"),
        SESSION_CONN_TYPE_RELAY_WS("RELAYW", 203,6, "RelayWs");

        private final String label;
        private final int code;
        private final int typeId;
        public final String description;

        private ConnectionType(String label, int code, int typeId, String description) {
            this.label = label;
            this.code = code;
            this.typeId = typeId;
            this.description = description;
        }

        /**
         * Returns true for RELAY, RELAY_TUNNEL and RELAY_MESH only; RELAY_WS and null give false.
         */
        public static final boolean isRelay(ConnectionType type) {
            return SESSION_CONN_TYPE_RELAY == type || SESSION_CONN_TYPE_RELAY_TUNNEL == type
                    || SESSION_CONN_TYPE_RELAY_MESH == type;
        }

        /**
         * Returns true for the three QUIC constants only; null gives false.
         */
        public static final boolean isQuic(ConnectionType type) {
            return SESSION_CONN_TYPE_QUIC_DIRECT == type || SESSION_CONN_TYPE_QUIC_STUN == type
                    || SESSION_CONN_TYPE_QUIC_TURN == type;
        }

        public final int getCode() {
            return code;
        }

        public final String getLabel() {
            return label;
        }

        public final int getTypeId() {
            return typeId;
        }

        /**
         * Used for server mode 4. With the feature disabled it returns 7. Otherwise typeId 8
         * (LOCAL_SSL) gives 15, typeId 11 (the QUIC types) gives 13 and any other typeId gives 7.
         */
        public final int getDisplayCode(boolean featureEnabled) {
            if (!featureEnabled) return 7;
            if (typeId == 8) {
                return 15;
            } else {
                return typeId == 11 ? 13 : 7;
            }
        }

        /**
         * Used for server mode 5. With the feature disabled it returns 10. Otherwise typeId 8
         * gives 16, typeId 11 gives 14 and any other typeId gives 10.
         */
        public final int getDisplayCodeAlt(boolean featureEnabled) {
            if (!featureEnabled) return 10;
            if (typeId == 8) {
                return 16;
            } else {
                return typeId == 11 ? 14 : 10;
            }
        }
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface SourceAnnotation {
    }

    @Retention(RetentionPolicy.SOURCE)
    @interface IntDefAnnotation {
    }

    /**
     * In isActive, START, PAUSED and RESUME count as active, and INITILIZED and STOP do not.
     */
    public static enum SessionStatus {
        STATUS_SESSION_INITILIZED,
        STATUS_SESSION_STOP,
        STATUS_SESSION_START,
        STATUS_SESSION_PAUSED,
        STATUS_SESSION_RESUME;

        private SessionStatus() {
        }
    }

    /**
     * Some names share a value: CODE_3 and CODE_3_ALT are both 3, CODE_4 and CODE_4_ALT are both
     * 4, and the 8, 9 and 10 pairs work the same way. A value therefore cannot be mapped back to a
     * single name.
     */
    public static final int CODE_0 = 0;
    public static final int CODE_1 = 1;
    public static final int CODE_2 = 2;
    public static final int CODE_3 = 3;
    public static final int CODE_4_ALT = 4;
    public static final int CODE_5 = 5;
    public static final int CODE_6 = 6;
    public static final int CODE_7 = 7;
    public static final int CODE_8_ALT = 8;
    public static final int CODE_9_ALT = 9;
    public static final int CODE_10_ALT = 10;
    public static final int CODE_11 = 11;
    public static final int CODE_12 = 12;
    public static final int CODE_3_ALT = 3;
    public static final int CODE_4 = 4;
    public static final int CODE_8 = 8;
    public static final int CODE_9 = 9;
    public static final int CODE_10 = 10;
    public static final int CODE_13 = 13;
    public static final int CODE_14 = 14;
    public static final int CODE_15 = 15;
    public static final int CODE_16 = 16;
    public static final int CODE_17 = 17;
    public static final int CODE_18 = 18;
    public static final int CODE_44 = 44;
}
