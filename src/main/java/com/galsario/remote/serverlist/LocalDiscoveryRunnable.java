/*
 * Wraps a native discovery helper as a Runnable. Setters supply the probe key, an optional Handler
 * and a listener, and run starts discovery. The helper reports back through the two
 * DiscoveryListener methods, which pass found servers and start, finish and cancel states on to
 * the LocalDiscoveryListener. The setters return this for chaining and must be called before run,
 * because run reads the key and handler at that moment.
 */
package com.galsario.remote.serverlist;

import android.os.Handler;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.discovery.DiscoveryHelperJni;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LocalDiscoveryRunnable implements Runnable, DiscoveryHelperJni.DiscoveryListener {
    public interface LocalDiscoveryListener {
        void onStart();

        void onFinish();

        void onCancel();

        void onServerFound(ServerBean serverBean);
    }

    private static final Logger LOGGER = LoggerFactory.getLogger("ST-Probe");
    private static final String LOG_TAG = "[LocalProbe]";
    private final DiscoveryHelperJni discoveryHelper = new DiscoveryHelperJni();
    private byte[] key;

    private LocalDiscoveryListener listener;
    private Handler callerHandler;

    @Override
    public void onServerFound(ServerBean serverBean) {
        // Servers without a local IP are dropped with a warning, so listeners only receive beans
        // that carry one.
        if (serverBean != null && !TextUtils.isEmpty(serverBean.getLocalIp())) {
            if (listener != null) {
                listener.onServerFound(serverBean);
            }
        } else {
            LOGGER.warn("Empty serverBean");
        }
    }

    @Override
    public void onStateChanged(DiscoveryHelperJni.DiscoveryState discoveryState) {
        LOGGER.trace("state:{}", discoveryState);
        // Each handled state calls the matching listener method only when a listener is set; with
        // a null listener the state is just logged.
        switch (discoveryState) {
            case DISC_CANCEL: {
                if (listener != null) {
                    listener.onCancel();
                }
            }
            break;
            case DISC_FINISH: {
                if (listener != null) {
                    listener.onFinish();
                }
            }
            break;
            case DISC_START: {
                if (listener != null) {
                    listener.onStart();
                }
            }
            break;
        }
    }

    @SuppressWarnings("UnusedReturnValue")
    public LocalDiscoveryRunnable setListener(@Nullable LocalDiscoveryListener listener) {
        this.listener = listener;
        return this;
    }

    @SuppressWarnings("UnusedReturnValue")
    public LocalDiscoveryRunnable setCallerHandler(@Nullable Handler handle) {
        this.callerHandler = handle;
        return this;
    }

    public void stop() {
        LOGGER.trace("");
        discoveryHelper.stopDiscovery();
    }

    @SuppressWarnings("UnusedReturnValue")
    public LocalDiscoveryRunnable setKey(final byte[] key) {
        this.key = key;
        return this;
    }

    @Override
    public void run() {
        LOGGER.trace("+");
        // The interrupt check reads the thread that calls run, which is the caller's own thread
        // when run is invoked directly.
        if (!Thread.currentThread().isInterrupted()) {
            // Passes this object as the DiscoveryListener; the key and handler go through as set,
            // and either may still be null.
            discoveryHelper.startDiscovery(10, key, LocalDiscoveryRunnable.this, callerHandler);
        } else {
            LOGGER.warn("LocalDiscoveryRunnable had interrupted");
        }
        LOGGER.trace("-");
    }
}
