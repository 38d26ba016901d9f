/*
 * Wraps a native event loop: the static block loads the iris-jni library, the private constructor
 * creates the native object and starts its loop, and finalize stops and then frees it. nativePtr
 * holds the native handle; zero means not yet created or already freed, and each guard checks it
 * before calling native code.
 */
package com.galsario.remote;

import androidx.annotation.Keep;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MainEventLoopJni {
    private static final Logger LOGGER = LoggerFactory.getLogger("ST-MainEventLoop");

    @Keep
    private long nativePtr;

    static {
        try {
            Runtime.getRuntime().loadLibrary("iris-jni");
        } catch (UnsatisfiedLinkError e) {
            // When loading fails, the class still initializes, but any native method called later
            // throws UnsatisfiedLinkError.
            LOGGER.error("Failed to load native library\n", e);
        }
    }

    private native long nativeInitialize();

    private native void nativeDeinitialize();

    private native boolean nativeStart();

    private native void nativeStop();

    private native long nativeGetLoop();

    private MainEventLoopJni() {
        initialize();
        startLoop();
    }

    private void releaseNative() {
        if (nativePtr == 0) {
            LOGGER.error("--> not initialized");
            return;
        }

        nativeDeinitialize();
        nativePtr = 0;
    }

    private void initialize() {
        nativePtr = nativeInitialize();
        LOGGER.trace("nativePtr:{}", nativePtr);
    }

    private synchronized void startLoop() {
        LOGGER.trace("");
        if (nativePtr == 0) {
            LOGGER.error("--> not initialized");
            return;
        }

        nativeStart();
    }

    private synchronized void stopLoop() {
        LOGGER.trace("");
        if (nativePtr == 0) {
            LOGGER.error("--> not initialized");
            return;
        }

        nativeStop();
    }

    public long getLoopHandle() {
        if (nativePtr == 0) {
            LOGGER.error("--> not initialized");
            return 0;
        }

        return nativeGetLoop();
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        stopLoop();
        releaseNative();
    }
}
