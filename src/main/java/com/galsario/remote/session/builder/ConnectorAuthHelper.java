/*
 * Turns a native connect or session start into a blocking call: connect or startSession clears any
 * earlier result and starts the native work, and awaitResult then blocks the caller on a private
 * lock until onStateChanged publishes a PendingResult. The private lock guards ready and
 * pendingResult. It is separate from the object monitor that serializes connect, disconnect and
 * startSession, so a thread waiting in awaitResult does not hold that monitor. States 6 and 9, and
 * state 4 with an error other than BUILDER_ERROR_NONE, end the wait; any other state is only
 * recorded.
 */
package com.galsario.remote.session.builder;

import android.annotation.SuppressLint;

import androidx.annotation.NonNull;

import com.galsario.remote.JNILib2;
import com.galsario.remote.bean.ClientInfoBean;
import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.ServerInfoBean;
import com.galsario.remote.bean.SessionConnectOption;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConnectorAuthHelper {
    private static final Logger log = LoggerFactory.getLogger("ST-ConnectorAuthHelper");


    /**
     * Zero-length array used only as the monitor for ready and pendingResult; awaitResult waits on
     * it and publishResult notifies it.
     */
    private final byte[] lock = new byte[0];
    private boolean ready = false;
    private PendingResult pendingResult;
    private int state;

    private final JNILib2 jni;

    public ConnectorAuthHelper(@NonNull final JNILib2 jni) {
        this.jni = jni;
    }

    private void clearPending() {
        log.trace("+");
        synchronized (lock) {
            pendingResult = null;
            ready = false;
        }
        log.trace("-");
    }

    /**
     * Replaces any earlier result and wakes every waiter; ready is set under the same lock the
     * waiter checks it under, so a waiter either sees it before waiting or is woken by notifyAll.
     */
    private void publishResult(boolean canConnect, ServerInfoBean serverInfo, SessionBuilder.BuilderErrorInfo errorInfo) {
        log.trace("+");
        synchronized (lock) {
            pendingResult = new PendingResult();
            pendingResult.success = canConnect;
            pendingResult.serverInfo = serverInfo;
            pendingResult.error = errorInfo;
            ready = true;
            lock.notifyAll();
        }
        log.trace("-");
    }

    private void setState(int state) {
        if (this.state != state) {
            log.trace("state:{}", state);
            this.state = state;
        }
    }

    public synchronized boolean connect(final Long sessionId, final ServerBean serverBean, final SessionConnectOption connectOption) {
        log.trace("+");
        if (sessionId == null) {
            log.warn("Invalid sessionId");
            log.trace("-");

            return false;

        }
        if (Thread.currentThread().isInterrupted()) {
            log.warn("[ConnectorAuth] --> currentThread isInterrupted, skip");
            return false;
        }
        // Cleared before the native call so awaitResult cannot return a result from an earlier
        // attempt; clearing afterwards could wipe a result published while connectorAuth was
        // running.
        clearPending();
        boolean result = jni.connectorAuth(sessionId, serverBean, connectOption);
        log.trace("-");
        return result;
    }

    public synchronized void disconnect(final Long sessionId) {
        log.trace("+");
        if (sessionId == null) {
            log.warn("Invalid sessionId");
            log.trace("-");
            return;

        }
        jni.disconnectFromServer(sessionId);
        log.trace("-");
    }

    public synchronized long startSession(final ServerBean serverBean, final SessionConnectOption connectOption, long connInfo, final ClientInfoBean clientInfo) {
        log.trace("+");
        if (Thread.currentThread().isInterrupted()) {
            log.warn("[ConnectorAuth] --> currentThread isInterrupted, skip");
            return 0;
        }
        // Same reason as in connect: a result left from an earlier attempt must not satisfy the
        // next awaitResult.
        clearPending();
        long sessionId = jni.connectToServer(serverBean, connectOption, connInfo, clientInfo);
        log.trace("-, sessionId:{}", sessionId);
        return sessionId;
    }

    /**
     * Returns the published result, or, if the thread is interrupted while nothing is ready,
     * whatever pendingResult holds, which can be null; an interrupt that arrives during
     * lock.wait() throws InterruptedException instead.
     */
    public PendingResult awaitResult() throws InterruptedException {
        log.trace("+");
        synchronized (lock) {
            while (!ready && !Thread.currentThread().isInterrupted()) {
                lock.wait();
            }
        }
        log.trace("-");
        return pendingResult;
    }


    @SuppressLint("SwitchIntDef")
    public void onStateChanged(int state, @NonNull SessionBuilder.BuilderError2 error, @NonNull ServerInfoBean serverInfo) {
        setState(state);
        // Only states 4, 6 and 9 publish; for state 4 a null or BUILDER_ERROR_NONE error publishes
        // nothing and any waiter keeps blocking.
        switch (state) {
            case 4:
                if (error != null) {
                    switch (error) {
                        case BUILDER_ERROR_NONE:
                            // normal
                            break;
                        default:
                            publishResult(false, serverInfo, new SessionBuilder.BuilderErrorInfo(error, serverInfo.socketErr, serverInfo.sslErr));
                            break;
                    }
                }
                break;
            case 6:
                publishResult(true, serverInfo, null);
                break;
            case 9:
                // Unlike the state 4 failure, serverInfo is left out of the result, though it
                // still supplies socketErr and sslErr.
                publishResult(false, null, new SessionBuilder.BuilderErrorInfo(error, serverInfo.socketErr, serverInfo.sslErr));
                break;
        }
    }

    public static class PendingResult {
        public boolean success;
        public ServerInfoBean serverInfo;
        public SessionBuilder.BuilderErrorInfo error;

    }
}
