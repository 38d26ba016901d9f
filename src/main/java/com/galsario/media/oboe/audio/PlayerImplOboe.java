/*
 * Bridges an AudioPlayer to a native player through JNI. The static block loads the native
 * library, and open creates a native handle, replays the options buffered by setOption onto it,
 * then opens it with the stream parameters. processBuffer hands each frame to native code, either
 * as a direct ByteBuffer or as the buffer's backing array. Native code reports playback back
 * through onNativePlay, which forwards to notifyPlayed. release frees the handle and zeroes it;
 * mute and setVolume return early on a zero handle, while processBuffer and syncClock pass the
 * handle as it stands.
 */
package com.galsario.media.oboe.audio;

import android.util.SparseIntArray;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.galsario.media.audio.AudioFrame;
import com.galsario.media.audio.AudioPlayer;

import java.nio.ByteBuffer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

// Native AudioPlayer implement by Oboe
public class PlayerImplOboe extends AudioPlayer {
    private static final Logger LOG = LoggerFactory.getLogger("ST-Media");

    static {
        // A load failure is only logged, so the class still initializes; a native method called
        // afterwards then throws UnsatisfiedLinkError.
        try {
            System.loadLibrary("media-oboe-jni");
        } catch (UnsatisfiedLinkError e) {
            LOG.error("Failed to load library.\n", e);
        }
    }

    /**
     * Handle returned by nativeCreate. Zero means there is no native player, both before open and
     * after release.
     */
    private long nativePlayer;

    /**
     * Filled by setOption and copied to the native player in open, so an option set after open
     * does not reach the current handle. A repeated key keeps only its last value.
     */
    private final SparseIntArray options = new SparseIntArray();


    @Keep
    private void onNativePlay(long ts_ms, int size, boolean started) {
        notifyPlayed(ts_ms, size, started);
    }

    @Override
    protected void release(boolean waitStop) {
        LOG.trace("waitClose:{}", waitStop);
        // Zeroing the handle after nativeRelease makes a second release call a no-op.
        if (nativePlayer != 0) {
            nativeRelease(nativePlayer, waitStop);
            nativePlayer = 0;
        }
    }

    @Override
    protected void processBuffer(@NonNull AudioFrame frame, @NonNull ByteBuffer buffer) {
        // Only a negative size is dropped; a zero-length frame still reaches native code.
        if (frame.size < 0) {
            LOG.warn("exit for buffer invalid");
            return;
        }
        int length = frame.size;
        int offset = frame.offset;
        // A direct buffer is passed by reference. A heap buffer is passed as array() with
        // frame.offset and frame.size unchanged.
        if (buffer.isDirect()) {
            nativeProcessBuffer(nativePlayer, buffer, offset, length, frame.timestamp);
        } else {
            nativeProcessArray(nativePlayer, buffer.array(), offset, length, frame.timestamp);
        }
    }

    @Override
    protected void syncClock(long ts_ms) {
        nativeSyncClock(nativePlayer, ts_ms);
    }

    @Override
    protected void open(int channel, int rate, int format, int latencyInfo) {
        // Each open creates a new handle, and the option loop must run between nativeCreate and
        // nativeOpen.
        nativePlayer = nativeCreate();

        // Example: setOption(3, 1) then setOption(3, 2) leaves the single entry 3→2, so
        // nativeSetOption runs once, with 2.
        for (int i = 0; i < options.size(); i++) {
            final int key = options.keyAt(i);
            final int value = options.get(key);
            nativeSetOption(nativePlayer, key, value);
        }

        nativeOpen(nativePlayer, channel, rate, format, latencyInfo);
    }

    @Override
    protected void mute(boolean mute) {
        if (nativePlayer == 0) {
            LOG.warn("exit for native player not created");
            return;
        }
        nativeMute(nativePlayer, mute);
    }

    @Override
    protected void setOption(int option, int value) {
        LOG.trace("option:{}:{}", option, value);
        options.put(option, value);
    }

    @Override
    protected void setVolume(float gain) {
        if (nativePlayer == 0) {
            LOG.warn("exit for native player not created");
            return;
        }
        nativeSetVolume(nativePlayer, gain);
    }

    private native long nativeCreate();

    private native void nativeSetOption(long player, int option, int value);

    private native void nativeOpen(long player, int channel, int rate, int format, int latencyInfo);

    private native void nativeMute(long player, boolean mute);

    private native void nativeProcessBuffer(long player, ByteBuffer buffer, int offset, int length, long ts_tb_ms);

    private native void nativeProcessArray(long player, byte[] buffer, int offset, int length, long ts_tb_ms);

    private native void nativeSyncClock(long player, long ts_ms);

    private native void nativeRelease(long player, boolean waitStop);

    private native void nativeSetVolume(long player, float gain);
}
