package com.galsario.remote;

import android.graphics.Bitmap;
import android.view.Surface;

import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.ServerInfoBean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The engine's static entry points of the older screens (player, hotkeys, trackpad, progress).
 * They live in the same native library as JNILib2 and act on the engine's current session, the
 * one that started last.
 */
public class JNILib {
    private static final Logger LOG = LoggerFactory.getLogger("ST-Main");

    static {
        try {
            Runtime.getRuntime().loadLibrary("iris-jni");
        } catch (UnsatisfiedLinkError e) {
            LOG.error("Failed to load native library\n", e);
        }
    }

    public static native void nativeSendMouseEvent(int type, int x, int y, int param);

    public static native void nativeSendKeyboardEvent(int action, int keyCode);

    public static native void nativeSendKeyboardEvent(int action, int keyCode, int scanCode);

    public static native void nativeEventLoop(int dx, int dy, int type);

    public static native void nativeSetOption(int option, int value);

    public static native void nativeSendClipboardData(String text);

    public static native void nativeSessionStop();

    public static native int nativeGetSessionST();

    public static native int nativeSessionStatusWait();

    public static native int nativeGetDataChannel(byte[] data, int length);

    public static native void nativeAudioStart();

    public static native void nativeAudioStop();

    public static native void nativeOnZoom(float offsetLeft, float offsetTop, float zoom);

    public static native void nativeVideoInit();

    public static native void nativeVideoStart();

    public static native void nativeVideoStop();

    public static native void nativeVideoSetSurface(Surface surface);

    public static native void nativeVideoSetSurfaceSize(int width, int height);

    public static native int nativeVideoGetBitmap(Bitmap bitmap);

    public static native int nativeConnectToServer(ServerBean server, boolean isClientNative, ServerInfoBean serverInfo);

    public static native ServerBean[] nativeLiteHandshake(ServerBean[] servers, int timeout, boolean isRetry, byte[] uid);

    public static native void nativeLocalProbeServer(int ip, int retries, String name);
}
