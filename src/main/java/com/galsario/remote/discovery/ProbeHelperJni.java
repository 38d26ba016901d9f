/*
 * Drives a native probe of given servers through the iris-jni library: a native handle in
 * nativePtr, native start and stop calls, and callbacks onProbeResult, onProbeError and
 * onProbeStateChanged coming back from native code. Answering servers collect in one shared list
 * that each start clears. updateJniState wakes threads blocked in probe, posts a native stop
 * through the caller's Handler after a finished run, and maps native states to listener states
 * with ProbeStateMapper. Both start paths pass isReprobe as true.
 */
package com.galsario.remote.discovery;

import android.os.Handler;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.jni.StreamError;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProbeHelperJni {
    private static final Logger LOG = LoggerFactory.getLogger("ST-Probe");

    private final boolean enabled = true;


    /**
     * probe blocks only while this equals PROBE_JNI_START; from any other value, including the
     * initial PROBE_JNI_INIT, its wait returns at once.
     */
    private ProbeJniState jniState = ProbeJniState.PROBE_JNI_INIT;
    private ProbeState state;
    private ProbeListener listener;
    private Handler handler;
    private final ProbeStateMapper stateMapper = new ProbeStateMapper();

    public final static int MAX_RETRIES = 15;

    /**
     * Handle from nativeInitialize; zero means never initialized or already released, and each
     * public entry point checks it before calling native code.
     */
    @Keep
    private long nativePtr;

    /**
     * Used only as a monitor: probe waits on it, and updateJniState notifies it on finish and
     * stop.
     */
    private final byte[] lock = {};
    private final List<ServerBean> probes = new ArrayList<>();


    static {
        try {
            Runtime.getRuntime().loadLibrary("iris-jni");
        } catch (UnsatisfiedLinkError e) {
            LOG.error("Failed to load native library\n", e);
        }
    }


    public ProbeHelperJni() {
        initialize();
    }

    @Override
    public void finalize() throws Throwable {
        LOG.trace("");
        super.finalize();
        // release zeroes nativePtr, so a second call only logs instead of freeing the native side
        // twice.
        release();
    }

    private void release() {
        if (nativePtr == 0) {
            LOG.error("--> not initialized");
            return;
        }
        nativeDeinitialize();
        nativePtr = 0;
    }

    private void initialize() {
        long nativePtr = nativeInitialize();
        LOG.trace("nativePtr:{}", nativePtr);
        this.nativePtr = nativePtr;
    }

    private native void nativeDeinitialize();

    private native long nativeInitialize();

    private void clearProbes() {
        probes.clear();
    }

    private ProbeHelperJni setListener(ProbeListener listener) {
        this.listener = listener;
        return this;
    }

    private ProbeHelperJni setHandler(Handler handler) {
        this.handler = handler;
        return this;
    }

    /**
     * Trace of a run that ends by itself: START clears cancelling and dispatches PROBE_START;
     * FINISH wakes waiters, posts nativeHandshakeStop to the handler and sets cancelling,
     * dispatching PROBE_FINISH; the following STOP maps to null. A run stopped early goes START
     * then STOP with cancelling false, dispatching PROBE_CANCEL.
     */
    private void updateJniState(ProbeJniState newState) {
        if (jniState == newState) {
            return;
        }
        jniState = newState;
        synchronized (lock) {
            switch (jniState) {
                case PROBE_JNI_START:
                    stateMapper.setCancelling(false);
                    break;
                case PROBE_JNI_FINISH:
                    lock.notifyAll();
                    if (handler != null) {
                        handler.post(this::nativeHandshakeStop);
                    }
                    stateMapper.setCancelling(true);
                    break;
                case PROBE_JNI_STOP:
                    lock.notifyAll();
                    break;
            }
        }
        dispatchState(stateMapper.toProbeState(newState));
    }

    /**
     * Null and unchanged states are dropped; the listener is read into a local so the null check
     * and the call use the same object.
     */
    private void dispatchState(@Nullable ProbeState newState) {
        if (newState == null || state == newState) {
            return;
        }
        LOG.trace("state:{}", newState);
        state = newState;

        ProbeListener listener = this.listener;
        if (listener != null) {
            listener.onStateChanged(newState);
        }
    }

    /**
     * Live list, not a copy; the next start clears it and onProbeResult appends to it.
     */
    public List<ServerBean> getProbes() {
        return probes;
    }


    /**
     * Run the probe and return the servers that answered.
     * <p>Blocks until the probe is no longer running.</p>
     *
     * @param probeServers the servers to probe
     * @return list of servers found, or null when not initialized
     */
    public List<ServerBean> probe(ServerBean[] probeServers, int retries, int timeout) throws InterruptedException {
        // Leaves the listener and handler from any earlier startProbe in place, so that listener
        // still receives this run's callbacks.
        LOG.trace("");

        synchronized (this) {
            if (nativePtr == 0) {
                LOG.error("--> not initialized");
                return null;
            }

            clearProbes();

            // The start result is only logged; whether the wait below blocks depends only on the
            // state native code has reported.
            boolean result = nativeHandshakeStart(probeServers, retries, timeout, true);
            LOG.trace("nativeHandshakeStart result:{}", result);

        }
        synchronized (lock) {
            // Exits once native code reports FINISH or STOP, or if the interrupted flag is already
            // set; an interrupt during wait throws InterruptedException out of the method,
            // skipping nativeHandshakeStop below.
            while (ProbeJniState.PROBE_JNI_START == jniState && !Thread.currentThread().isInterrupted()) {
                lock.wait();
            }
        }
        // Stops native work after a normal finish too, besides any stop posted by updateJniState.
        nativeHandshakeStop();
        return probes;
    }


    private native boolean nativeHandshakeStart(ServerBean[] servers, int retries, int timeout, boolean isReprobe);

    /**
     * Start probe running and notify result on probe listener.
     *
     * @param probeServers the servers to probe
     * @param listener     the listener to listen the probe result
     * @param handler      the handler used to stop the probe once it finishes
     * @return the result of starting the native probe, false when not initialized
     */
    public synchronized boolean startProbe(ServerBean[] probeServers, int retries, int timeout, @NonNull ProbeListener listener, @Nullable Handler handler) {
        // Unlike probe, this stores the new listener and handler before the native start, so
        // callbacks from this run reach them, and returns the native start result.
        LOG.trace("");

        if (nativePtr == 0) {
            LOG.error("--> not initialized");
            return false;
        }

        clearProbes();
        this.setListener(listener)
                .setHandler(handler);


        return nativeHandshakeStart(probeServers, retries, timeout, true);
    }

    private native void nativeHandshakeStop();

    public synchronized void stopProbe() {
        LOG.trace("");

        if (nativePtr == 0) {
            LOG.error("--> not initialized");
            return;
        }

        nativeHandshakeStop();
    }

    /**
     * Called from native code; null beans are ignored, others are stored and then passed to the
     * listener.
     */
    @Keep
    public void onProbeResult(ServerBean probe) {
        LOG.trace("bean:{}", probe);

        if (probe != null) {
            probes.add(probe);

            ProbeListener listener = this.listener;
            if (listener != null) {
                listener.onServerFound(probe);
            }
        }
    }

    /**
     * errorCode is a ProbeErrorCode ordinal; an out-of-range code is logged and the listener is
     * not called. Errors are never added to probes.
     */
    @Keep
    public void onProbeError(ServerBean bean, int errorCode, StreamError rts_error) {
        LOG.trace("+, bean:{}", bean);
        if (bean == null) {
            return;
        }
        if (listener != null) {
            try {
                DiscoveryCallbacks.ProbeErrorCode cbErrorCode = DiscoveryCallbacks.ProbeErrorCode.values()[errorCode];
                DiscoveryCallbacks.ProbeErrorInfo probeErrorInfo = new DiscoveryCallbacks.ProbeErrorInfo(cbErrorCode, rts_error);
                listener.onProbeError(bean, probeErrorInfo);
            } catch (IndexOutOfBoundsException e) {
                LOG.error("Unknown PROBE_NATIVE_ERROR, error:{}", errorCode);
            }
        }
        LOG.trace("-");
    }

    @Keep
    public void onProbeStateChanged(int state) {
        LOG.trace("state:{}", state);
        try {
            // The int is a ProbeJniState ordinal: 0 INIT, 1 START, 2 FINISH, 3 STOPPING, 4 STOP;
            // other values throw and are only logged.
            ProbeJniState jniState = ProbeJniState.values()[state];
            updateJniState(jniState);
        } catch (Exception e) {
            LOG.error("Exception:\n", e);
        }
    }

    public enum ProbeState {
        PROBE_START, PROBE_FINISH, PROBE_CANCEL
    }

    public enum ProbeJniState {
        PROBE_JNI_INIT,
        PROBE_JNI_START, PROBE_JNI_FINISH, PROBE_JNI_STOPPING, PROBE_JNI_STOP;
    }

    public interface ProbeListener {
        void onServerFound(ServerBean bean);

        void onStateChanged(ProbeState state);

        void onProbeError(ServerBean bean, DiscoveryCallbacks.ProbeErrorInfo error);
    }

    /**
     * PROBE_JNI_INIT and PROBE_JNI_STOPPING map to null, which dispatchState ignores; STOP becomes
     * PROBE_CANCEL only while cancelling is false.
     */
    public static class ProbeStateMapper {
        private boolean cancelling;

        public @Nullable
        ProbeState toProbeState(@NonNull ProbeJniState value) {
            ProbeState state = null;
            switch (value) {
                case PROBE_JNI_START:
                    state = ProbeState.PROBE_START;
                    break;
                case PROBE_JNI_FINISH:
                    state = ProbeState.PROBE_FINISH;
                    break;
                case PROBE_JNI_STOP:
                    if (cancelling) {
                        break;
                    }
                    state = ProbeState.PROBE_CANCEL;
                    break;
            }

            return state;
        }

        public ProbeStateMapper setCancelling(boolean cancelling) {
            this.cancelling = cancelling;
            return this;
        }
    }

}
