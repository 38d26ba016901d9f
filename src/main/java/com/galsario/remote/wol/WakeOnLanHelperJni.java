/*
 * Java-side wrapper for a native wake-on-LAN sender loaded from the "iris-jni" library.
 * getInstance lazily creates one shared instance, which holds the native handle in nativePtr.
 * wakeOnLan forwards to native code only while that handle is non-zero, and finalize releases the
 * handle.
 */
package com.galsario.remote.wol;

import androidx.annotation.Keep;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WakeOnLanHelperJni {
    private static final Logger logger = LoggerFactory.getLogger("ST-WOL");
    @Keep
    private long nativePtr;

    private WakeOnLanHelperJni() {
        initialize();
    }

    private void release() {
        // A zero handle means native init returned 0 or the handle was already released, so
        // release does nothing twice.
        if (nativePtr == 0) {
            logger.error("--> not initialized");
            return;
        }
        nativeDeinitialize();
        nativePtr = 0;
    }

    private static WakeOnLanHelperJni instance;

    /**
     * synchronized so concurrent first calls create exactly one instance.
     */
    public static synchronized WakeOnLanHelperJni getInstance() {
        if (instance == null) {
            instance = new WakeOnLanHelperJni();
        }
        return instance;
    }

    private void initialize() {
        nativePtr = nativeInitialize();
        logger.trace("nativePtr:{}", nativePtr);
    }

    public void wakeOnLan(String ip, byte[] mac, int port) {
        // Calls made without a handle are logged and dropped; the caller gets no signal.
        if (nativePtr == 0) {
            logger.error("--> not initialized");
            return;
        }

        nativeWakeOnLAN(ip, mac, port);
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        release();
    }

    private native long nativeInitialize();

    private native void nativeDeinitialize();

    private native void nativeWakeOnLAN(String ip, byte[] mac, int port);

    static {
        // A load failure is only logged; the first native call, made by the constructor, then
        // throws UnsatisfiedLinkError.
        try {
            Runtime.getRuntime().loadLibrary("iris-jni");
        } catch (UnsatisfiedLinkError e) {
            logger.error("Failed to load native library\n", e);
        }
    }
}
