/*
 * Wraps a native discovery engine from the iris-jni library. The constructor stores a native
 * handle in nativePtr, and start and stop calls go into native code, which reports back through
 * onDiscoveryResult and onDiscoveryStateChanged. Found servers collect in one shared list that
 * each start clears. Each state report passes through updateJniState, which wakes threads blocked
 * in discover, posts a native stop after a finished run and maps native states to listener states.
 */
package com.galsario.remote.discovery;

import android.os.Handler;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.remote.bean.ServerBean;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DiscoveryHelperJni {
    private static final Logger LOG = LoggerFactory.getLogger("ST-Discov");

    public interface DiscoveryListener {
        void onServerFound(ServerBean bean);

        void onStateChanged(DiscoveryState state);
    }

    public enum DiscoveryState {
        DISC_START,
        DISC_FINISH,
        DISC_CANCEL
    }

    public enum DiscoveryJniState {
        DISC_JNI_INIT,
        DISC_JNI_START, DISC_JNI_FINISH, DISC_JNI_STOPPING, DISC_JNI_STOP;
    }

    /**
     * Last state reported by native code; discover blocks only while this is DISC_JNI_START, so
     * from any other value, including the initial DISC_JNI_INIT, its wait returns at once.
     */
    private DiscoveryJniState jniState = DiscoveryJniState.DISC_JNI_INIT;
    private DiscoveryState state;
    private DiscoveryListener listener;
    private Handler handler;
    private final DiscoveryStateMapper stateMapper = new DiscoveryStateMapper();

    public final static int DEFAULT_TIMEOUT = 10;

    /**
     * Handle from nativeInitialize; zero means never initialized or already released, and each
     * public entry point checks it before calling native code.
     */
    @Keep
    private long nativePtr;

    /**
     * Used only as a monitor: discover waits on it, and updateJniState notifies it on finish and
     * stop.
     */
    private final byte[] lock = {};
    private final List<ServerBean> servers = new ArrayList<>();
    /**
     * Returns the live list, not a copy; the next start clears it and onDiscoveryResult appends to
     * it.
     */
    public List<ServerBean> getServers (){
        return servers;
    }

    static {
        try {
            Runtime.getRuntime().loadLibrary("iris-jni");
        } catch (UnsatisfiedLinkError e) {
            LOG.error("Failed to load native library\n", e);
        }
    }

    public DiscoveryHelperJni() {
        initialize();
    }

    @Override
    protected void finalize() throws Throwable {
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

    private void clearServers() {
        servers.clear();
    }

    private DiscoveryHelperJni setListener(DiscoveryListener listener) {
        this.listener = listener;
        return this;
    }

    private DiscoveryHelperJni setHandler(Handler handler) {
        this.handler = handler;
        return this;
    }

    /**
     * Trace of a run that ends by itself: START clears cancelling and dispatches DISC_START;
     * FINISH wakes waiters, posts nativeDiscoveryStop to the handler, sets cancelling and
     * dispatches DISC_FINISH; the STOP that follows maps to null, so listeners see no cancel. A
     * run stopped early goes START then STOP with cancelling false, which dispatches DISC_CANCEL.
     */
    private void updateJniState(DiscoveryJniState newState) {
        if (jniState == newState) {
            return;
        }
        jniState = newState;
        synchronized (lock) {
            switch (jniState) {
                case DISC_JNI_START:
                    stateMapper.setCancelling(false);
                    break;
                case DISC_JNI_FINISH:
                    lock.notifyAll();
                    if (handler != null) {
                        handler.post(this::nativeDiscoveryStop);
                    }
                    stateMapper.setCancelling(true);
                    break;
                case DISC_JNI_STOP:
                    lock.notifyAll();
                    break;
            }
        }
        dispatchState(stateMapper.toDiscoveryState(newState));
    }

    /**
     * Null and unchanged states are dropped; the listener is read into a local so the null check
     * and the call use the same object.
     */
    private void dispatchState(@Nullable DiscoveryState newState) {
        if (newState == null || state == newState) {
            return;
        }
        LOG.trace("state:{}", newState);
        state = newState;

        DiscoveryListener listener = this.listener;
        if (listener != null) {
            listener.onStateChanged(newState);
        }
    }

    private native boolean nativeDiscoveryStart(int timeout, byte[] serverType);

    private native void nativeDiscoveryStop();

    /**
     * Listener and handler are set before the native start so this run's callbacks reach them;
     * with a null handler nothing posts a stop after the run finishes.
     */
    public synchronized void startDiscovery(int timeout, @Nullable byte[] types, @NonNull DiscoveryHelperJni.DiscoveryListener listener, @Nullable Handler handler) {
        LOG.trace("");

        if (nativePtr == 0) {
            LOG.error("--> not initialized");
            return;
        }

        clearServers();
        this.setListener(listener)
                .setHandler(handler);


        nativeDiscoveryStart(timeout, types);
    }

    /**
     * Keeps whatever listener an earlier startDiscovery set, and waits outside the object monitor
     * so stopDiscovery can run from another thread. Returns the live list, or null when not
     * initialized.
     */
    public List<ServerBean> discover(int timeout, @Nullable byte[] types) throws InterruptedException {
        LOG.trace("");

        synchronized (this) {
            if (nativePtr == 0) {
                LOG.error("--> not initialized");
                return null;
            }

            clearServers();

            nativeDiscoveryStart(timeout, types);
        }

        synchronized (lock) {
            while (DiscoveryJniState.DISC_JNI_START == jniState) {
                lock.wait();
            }
        }

        nativeDiscoveryStop();
        return servers;
    }

    public synchronized void stopDiscovery() {
        LOG.trace("");

        if (nativePtr == 0) {
            LOG.error("--> not initialized");
            return;
        }

        nativeDiscoveryStop();
    }

    @Keep
    public void onDiscoveryResult(ServerBean server) {
        if (server != null) {
            servers.add(server);

            DiscoveryListener listener = this.listener;
            if (listener != null) {
                listener.onServerFound(server);
            }
        }
    }

    @Keep
    public void onDiscoveryStateChanged(int state) {
        LOG.trace("state:{}", state);
        try {
            // The int is a DiscoveryJniState ordinal, so native codes follow declaration order: 0
            // INIT, 1 START, 2 FINISH, 3 STOPPING, 4 STOP; an out-of-range value throws and is
            // only logged.
            DiscoveryJniState jniState = DiscoveryJniState.values()[state];
            updateJniState(jniState);
        } catch (Exception e) {
            LOG.error("Exception:\n", e);
        }
    }

    public static class DiscoveryStateMapper {
        private boolean cancelling;

        public @Nullable
        DiscoveryState toDiscoveryState(@NonNull DiscoveryJniState value) {
            DiscoveryState state = null;
            switch (value) {
                case DISC_JNI_START:
                    state = DiscoveryState.DISC_START;
                    break;
                case DISC_JNI_FINISH:
                    state = DiscoveryState.DISC_FINISH;
                    break;
                case DISC_JNI_STOP:
                    // Set after FINISH, so the STOP that ends a finished run does not also report
                    // a cancel.
                    if (cancelling) {
                        break;
                    }
                    state = DiscoveryState.DISC_CANCEL;
                    break;
            }
            return state;
        }

        public DiscoveryStateMapper setCancelling(boolean cancelling) {
            this.cancelling = cancelling;
            return this;
        }
    }
}
