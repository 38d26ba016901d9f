/*
 * Bridges a native command-relay authentication step to Java and makes it a blocking call. The
 * constructor obtains a native handle, and startCommandAuth starts the native step and then waits
 * on stateLock while the state is SESSION_CMD_RELAY_START. The native side reports back through
 * onStateChanged, onAckResult and onError, which set the state, the parsed ack and the last error.
 * The wait ends when setState reaches FINISH, FAILED or STOP and calls notifyAll, or when the
 * thread is interrupted. Native stop always runs afterwards, and the stored ack is returned.
 */
package com.galsario.remote.session.builder;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;
import com.galsario.remote.bean.QuicInfoBean;
import com.galsario.remote.bean.RelayInfo;
import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.jni.StreamError;
import com.galsario.remote.utils.ByteUtils;
import com.galsario.remote.utils.json.GsonHolder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CommandRelayHelperJni {

    private static final Logger LOG = LoggerFactory.getLogger("ST-CmdRelay");

    /**
     * Zero means not initialized or already released. Both public entry points and release check
     * it before touching native code.
     */
    @Keep
    private long nativePtr;

    private AckResult ackResult;
    private SessionBuilder.BuilderErrorInfo lastError;

    private CommandRelayState state = CommandRelayState.SESSION_CMD_RELAY_IDLE;
    /**
     * An empty array used only as the monitor that startCommandAuth waits on and setState
     * notifies.
     */
    private final byte[] stateLock = new byte[0];

    static {
        try {
            // If loading fails, the error is only logged, and the first native call,
            // nativeInitialize in the constructor, then throws UnsatisfiedLinkError.
            Runtime.getRuntime().loadLibrary("iris-jni");
        } catch (UnsatisfiedLinkError e) {
            LOG.error("[CommandAuthAck] --> Failed to load native library\n", e);
        }
    }

    private native long nativeInitialize();

    private native void nativeDeinitialize();

    private native boolean nativeStartCommandAuth(long request, ServerBean server, @NonNull CommandAuth commandAuth);

    private native void nativeStopCommandAuth();

    public enum CommandRelayState {
        SESSION_CMD_RELAY_IDLE,
        SESSION_CMD_RELAY_START,
        SESSION_CMD_RELAY_FINISH,
        SESSION_CMD_RELAY_FAILED,
        SESSION_CMD_RELAY_STOPPING,
        SESSION_CMD_RELAY_STOP
    }

    @Keep
    public static class CommandAuth {
        public String command;
        public boolean premiumRelay;
        public String type;
        public String uuid;
        public String sessionPermission;
        public String spid;
        public int quicVersion;
    }

    public static class AckResult {
        public final int code;
        public final CommandAuthJson json;

        /**
         * code is kept even when parsing fails. Any exception from reading the C string or from
         * Gson leaves json null, and the finally block assigns the final field exactly once on
         * both paths.
         */
        AckResult(int code, byte[] bytes) {
            this.code = code;
            CommandAuthJson parsed = null;
            try {
                String jsonString = ByteUtils.readCString(bytes);
                LOG.trace("CommandAuthAck raw relay json str:{}", jsonString);
                parsed = GsonHolder.getGson().fromJson(jsonString, CommandAuthJson.class);
                LOG.info("CommandAuthAck Got new relay info from CmdRelay {}", parsed);
            } catch (Exception e) {
                LOG.error("CommandAuthAck Parser ack json str exception:\n", e);
            } finally {
                this.json = parsed;
            }
        }
    }

    public static class CommandAuthJson {
        @SerializedName("message")
        public String message;
        @SerializedName("premiumRelay")
        public Boolean premiumRelay;
        @SerializedName("relay_info")
        public RelayInfo relayInfo;
        @SerializedName("quic_info")
        public QuicInfoBean quicInfo;
        @SerializedName("quicVersion")
        public Integer quicVersion;
        @SerializedName("quicTimeout")
        public Integer quicTimeout;

        @Override
        public String toString() {
            return "CommandAuthJson{" +
                    "relay_info=" + relayInfo +
                    "quic_info=" + quicInfo +
                    ", message='" + message + '\'' +
                    ", premiumRelay=" + premiumRelay +
                    '}';
        }
    }

    private void release() {
        // Guards against deinitializing twice, since finalize may call this after the handle is
        // already zero.
        if (nativePtr == 0) {
            LOG.error("[CommandAuthAck] --> not initialized");
            return;
        }
        nativeDeinitialize();
        nativePtr = 0;
    }

    private void init() {
        nativePtr = nativeInitialize();
        LOG.trace("nativePtr:{}", nativePtr);
    }

    /**
     * The state field is updated before the lock is taken. Only the three end states wake waiters,
     * so a change to START, STOPPING or IDLE leaves a waiting startCommandAuth asleep.
     */
    private void setState(CommandRelayState newState) {
        if (state != newState) {
            LOG.trace("state:{}", newState);
            state = newState;
            synchronized (stateLock) {
                switch (newState) {
                    case SESSION_CMD_RELAY_FAILED:
                    case SESSION_CMD_RELAY_FINISH:
                    case SESSION_CMD_RELAY_STOP:
                        stateLock.notifyAll();
                    default:
                        break;
                }
            }
        }
    }

    public CommandRelayHelperJni() {
        init();
    }

    /**
     * Returns null when the handle is zero, when the thread is already interrupted, or when the
     * native start reports false. Otherwise it returns whatever ackResult holds after the wait,
     * which is null if no ack arrived.
     */
    public final AckResult startCommandAuth(long request, ServerBean server, @NonNull CommandAuth commandAuth) throws InterruptedException {
        LOG.trace("+");
        synchronized (this) {
            if (nativePtr == 0) {
                LOG.error("[CommandAuthAck] --> not initialized");
                LOG.trace("-");
                return null;
            }
            if (Thread.currentThread().isInterrupted()) {
                LOG.warn("[CommandAuthAck] --> currentThread isInterrupted, skip");
                return null;
            }

            // Reset first so getError and the returned ack reflect only this attempt.
            lastError = null;
            ackResult = null;
            // The this lock is held only up to here. The wait below runs outside it so that
            // stopCommandAuth and getError stay callable during the wait.
            if(!nativeStartCommandAuth(request, server, commandAuth)) {
                LOG.trace("-");
                return null;
            }
        }
        try {
            synchronized (stateLock) {
                // The loop rechecks the state after every wakeup, so a spurious wakeup goes back
                // to waiting. An interrupt during wait throws InterruptedException out of this
                // method after the finally block has run.
                while (CommandRelayState.SESSION_CMD_RELAY_START == state && !Thread.currentThread().isInterrupted()) {
                    stateLock.wait();
                }
            }
        } finally {
            // Runs on both normal and exceptional exit, so the native step is stopped even when
            // the wait is interrupted.
            nativeStopCommandAuth();
        }
        LOG.trace("-");
        return ackResult;
    }

    public final synchronized void stopCommandAuth() {
        LOG.trace("+");
        if (nativePtr == 0) {
            LOG.error("[CommandAuthAck] --> not initialized");
            LOG.trace("-");
            return;
        }
        // Can run while a startCommandAuth call is waiting. Clearing ackResult then makes that
        // call return null unless a new ack arrives before it returns.
        nativeStopCommandAuth();
        ackResult = null;
        LOG.trace("-");
    }

    /**
     * Holds only the error from the latest start. startCommandAuth resets it to null, and onError
     * sets it.
     */
    public final synchronized SessionBuilder.BuilderErrorInfo getError() {
        return lastError;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        release();
    }

    @Keep
    public void onAckResult(int code, byte[] jsonResult) {
        LOG.trace("ack:{}",code);
        ackResult = new AckResult(code, jsonResult);
    }

    @Keep
    public void onError(int error, StreamError streamError) {
        LOG.trace("nativeError:{}, streamError:{}", error, streamError);
        SessionBuilder.BuilderError2 builderError;
        try {
            // The native code indexes BuilderError2 by ordinal. A negative or too large value
            // throws ArrayIndexOutOfBoundsException, which is caught below and leaves lastError
            // unchanged.
            builderError = SessionBuilder.BuilderError2.values()[error];
            lastError = new SessionBuilder.BuilderErrorInfo(builderError, streamError);
        } catch (IndexOutOfBoundsException e) {
            LOG.error("[CommandAuthAck] --> Unknown SESSION_BUILDER_NATIVE_ERROR, error:{}", error);
        }
    }

    @Keep
    public void onStateChanged(int stateCode) {
        LOG.trace("state:{}", stateCode);
        CommandRelayState newState;
        try {
            // Ordinals map in declaration order: 0 IDLE, 1 START, 2 FINISH, 3 FAILED, 4 STOPPING,
            // 5 STOP. For example, stateCode 2 sets FINISH and wakes the waiter, while stateCode 6
            // throws, is logged, and leaves the state as it was.
            newState = CommandRelayState.values()[stateCode];
            setState(newState);
        } catch (Exception e) {
            LOG.error("Exception:\n", e);
        }
    }
}
