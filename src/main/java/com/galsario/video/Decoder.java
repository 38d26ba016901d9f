/*
 * Base decoder that holds an input backend, an open mode, the current video format and an output
 * listener, and lets subclasses pull data from the backend and push results to the listener. open
 * and close are synchronized on the instance and open or close whichever backend is set at that
 * moment, so setBackend should come first. Subclasses call decodeBuffer and queryFormat to read
 * from the backend. They call updateFormat to record a format and notify once per change, and
 * notifyOutput to hand each frame on. Two private locks split the shared state: bufferLock covers
 * the backend reference and outputLock covers the format and listener.
 */
package com.galsario.video;

import android.view.Surface;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;
import androidx.annotation.CallSuper;
import androidx.annotation.VisibleForTesting;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.nio.ByteBuffer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Decoder {
    /**
     * Left at the int default of 0, meaning no bits set. The other flags are distinct single bits
     * (1, 2, 4, 8), so several can be OR-ed into VideoBufferInfo.flags and tested one at a time
     * with hasFlag.
     */
    public static int BUFFER_FLAG_NONE;
    public static int BUFFER_FLAG_KEY_FRAME = 1;
    public static int BUFFER_FLAG_PARTIAL_FRAME = 8;
    public static int BUFFER_FLAG_CODEC_CONFIG = 2;
    public static int BUFFER_FLAG_END_OF_STREAM = 4;

    private final Logger logger = LoggerFactory.getLogger("ST-Video");

    /**
     * UNDEFINED marks a closed decoder: open refuses it as a target and close returns to it, while
     * BUFFER and SURFACE are the modes open can select.
     */
    public enum Mode {
        UNDEFINED,
        BUFFER, SURFACE,
    }

    /**
     * Receives failures passed through notifyError; errorCode is one of the CODE_ constants below
     * and backendErrorCode is forwarded unchanged.
     */
    public interface ErrorListener {

        /**
         * Source-retention marker only: it tags the errorCode parameter for readers and is
         * discarded after compilation, so nothing enforces it at run time.
         */
        @Retention(RetentionPolicy.SOURCE)
        @interface ErrorMarker {
        }

        int CODE_UNKNOWN = 0x0000;

        /**
         * The error happen when init input source or decoder
         */
        int CODE_INIT = 0x0001;
        /**
         * The error happen when fetch from input source
         */
        int CODE_INPUT = 0x0002;

        /**
         * The error happen when send input source to decoder
         */
        int CODE_DECODE = 0x0003;

        /**
         * The error happen when send decoded buffer to output
         */
        int CODE_OUTPUT = 0x0004;

        void onError(@ErrorMarker int errorCode, int backendErrorCode, String errorMessage);

    }

    /**
     * Plain int state constants from 0 to 3; the decoder itself tracks its lifecycle through Mode
     * rather than these values.
     */
    public interface DecoderState {
        int STATE_IDLE = 0;
        int STATE_OPENED = 1;
        int STATE_RUNNING = 2;
        int STATE_STOPPED = 3;

        @Retention(RetentionPolicy.SOURCE)
        @interface StateMarker {
        }
    }

    @Keep
    public static class VideoFormat {
        /**
         * -1 in width or height marks an unknown size, and isValid checks only these two fields.
         */
        public int width;
        public int height;
        public int rotate;
        /**
         * Stays 0 unless the four-argument constructor sets it.
         */
        public int codec;

        @VisibleForTesting
        public VideoFormat() {
            width = -1;
            height = -1;
            rotate = -1;
            codec = 0;
        }

        @VisibleForTesting
        public VideoFormat(int w, int h, int r) {
            width = w;
            height = h;
            rotate = r;
        }

        public VideoFormat(int w, int h, int deg, int codec) {
            width = w;
            height = h;
            rotate = deg;
            this.codec = codec;
        }

        /**
         * Requires the exact same runtime class, so a subclass instance never equals a plain
         * VideoFormat, and then compares all four fields; updateFormat relies on this to skip
         * unchanged formats.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            VideoFormat format = (VideoFormat) o;
            if (width != format.width) return false;
            if (height != format.height) return false;
            if (rotate != format.rotate) return false;

            if (codec != format.codec) {
                return false;
            }
            return true;
        }

        /**
         * Null-tolerant helper: two nulls are equal by reference, a null first argument against a
         * non-null second gives false, and otherwise the first argument's equals decides.
         */
        public static boolean equals(Object first, Object second) {
            return first == second || first != null && first.equals(second);
        }

        /**
         * Uses the 31-multiplier pattern over the same fields equals compares; for example 2x3
         * with rotate 0 and codec 0 gives (2*31+3)*31*31 = 62465.
         */
        @Override
        public int hashCode() {
            int result = width;
            result = 31 * result + height;
            result = 31 * result + rotate;
            result = 31 * result + codec;
            return result;
        }

        /**
         * A 0 x 0 format or one with rotate -1 still counts as valid here.
         */
        public boolean isValid() {
            return width != -1 && height != -1;
        }

        @Override
        public String toString() {
            return "<" + Integer.toHexString(hashCode()) +
                    " width:" + width + " height:" + height + " rotate:" + rotate
                    + " codec:" + codec + ">";
        }
    }

    /**
     * This is simple buffer info but represent for Image Frame with Presentation Timestamp
     */
    @Keep
    public static class VideoBufferInfo {
        public int flags;
        public int offset;
        public int size;
        public long pts;

        public VideoBufferInfo() {
        }

        /**
         * True only when every bit of flag is set. With flags 5 (key frame plus end of stream),
         * hasFlag(1) is true but hasFlag(3) is false since 5 & 3 = 1. hasFlag(0) is always true.
         */
        public boolean hasFlag(int flag) {
            return (flags & flag) == flag;
        }

        public VideoBufferInfo(int flags, int offset, int size, long pts) {
            this.flags = flags;
            this.offset = offset;
            this.size = size;
            this.pts = pts;
        }

        @Override
        public String toString() {
            return "<" + Integer.toHexString(hashCode()) +
                    " flags:" + flags + " offset:" + offset + " size:" + size + " pts:" + pts
                    + ">";
        }
    }

    /**
     * Null until setBackend; while null, open and close skip the backend step and decodeBuffer and
     * queryFormat return null.
     */
    private InputSource2 backend;

    /**
     * Zero-length arrays used only as monitors, so frame delivery under outputLock does not wait
     * on backend swaps under bufferLock.
     */
    private final byte[] bufferLock = new byte[0];
    private final byte[] outputLock = new byte[0];

    private Mode mode = Mode.UNDEFINED;
    private Surface outputSurface;
    private VideoFormat videoFormat;
    private boolean lowLatency;
    private ErrorListener errorListener;
    private VideoListener outputListener;

    protected Decoder() {
    }

    /**
     * Rejects null and UNDEFINED with IllegalArgumentException. Asking for the current mode
     * returns at once without touching the backend, but switching from one mode to the other while
     * open calls backend.open again. The backend is read under bufferLock and opened outside it.
     */
    @CallSuper
    public synchronized Decoder open(Mode mode) {
        logger.trace("mode:{}", mode);
        if (mode == null || Mode.UNDEFINED == mode) {
            throw new IllegalArgumentException("Illegal Mode");
        }

        if (this.mode == mode) {
            logger.trace("already opened");
            return this;
        }

        final InputSource2 backend;
        synchronized (bufferLock) {
            backend = this.backend != null ? this.backend : null;
        }
        // With no backend the mode still changes, and a backend supplied later is not opened by
        // this call.
        if (backend != null) {
            backend.open();
        }

        changeMode(mode);
        return this;
    }

    private final boolean changeMode(Mode mode) {
        if (this.mode != mode) {
            this.mode = mode;
            logger.trace("Decoder mode --> {}", mode);
            return true;
        }
        return false;
    }

    /**
     * Close the decoder object that served all resource except Output Surface
     *
     * @return self
     */
    @CallSuper
    public synchronized Decoder close() {
        // Only the backend and the stored format are released; the output surface and listeners
        // stay set.
        logger.trace("");

        // A second close, or a close before any open, returns here without closing the backend.
        if (Mode.UNDEFINED == this.mode) {
            logger.trace("Already closed");
            return this;
        }

        final InputSource2 backend;
        synchronized (bufferLock) {
            backend = this.backend != null ? this.backend : null;
        }
        if (backend != null) {
            backend.close();
        }

        // With the format cleared, the first updateFormat after the next open creates a fresh copy
        // and notifies even for an unchanged size, and setOutputListener has nothing stale to
        // replay.
        synchronized (outputLock) {
            videoFormat = null;
        }

        changeMode(Mode.UNDEFINED);
        return this;
    }

    /**
     * Reads errorListener without a lock; with no listener the error is dropped.
     */
    protected void notifyError(int errorCode, int backendErrorCode, String errorMessage) {
        if (errorListener != null) {
            errorListener.onError(errorCode, backendErrorCode, errorMessage);
        }
    }

    /**
     * onStart runs while outputLock is held, so it cannot overlap setOutputListener, updateFormat
     * or notifyOutput on another thread.
     */
    protected void notifyOutputAvailable() {
        synchronized (outputLock) {
            if (outputListener != null) {
                outputListener.onStart(this);
            } else {
                logger.warn("DecoderOutput not assigned");
            }
        }
    }

    public Decoder prepare() {
        return this;
    }

    /**
     * Returns the stored object itself, read without outputLock; updateFormat overwrites its
     * fields in place, so holders see later values.
     */
    public final VideoFormat getVideoFormat() {
        return videoFormat;
    }

    public final InputSource2 getBackend() {
        return backend;
    }

    protected final Mode getMode() {
        return mode;
    }

    protected final Surface getOutputSurface() {
        return outputSurface;
    }

    public final boolean getLowLatency() {
        return lowLatency;
    }

    public final Decoder setLowLatency(boolean lowLatency) {
        this.lowLatency = lowLatency;
        return this;
    }

    public final Decoder setErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
        return this;
    }

    /**
     * Swapping the backend neither opens nor closes either backend and leaves the mode alone.
     */
    @CallSuper
    public final Decoder setBackend(InputSource2 input) {
        synchronized (bufferLock) {
            this.backend = input;
            return this;
        }
    }

    /**
     * A listener attached after a valid format is already known gets onFormat straight away under
     * outputLock; passing null stops delivery.
     */
    @CallSuper
    public final Decoder setOutputListener(@Nullable VideoListener handlerOutput) {
        synchronized (outputLock) {
            this.outputListener = handlerOutput;

            if (outputListener != null && videoFormat != null) {
                if (videoFormat.isValid()) {
                    outputListener.onFormat(this, videoFormat);
                }
            }
            return this;
        }
    }

    /**
     * Set the parent output Surface
     */
    @CallSuper
    public synchronized Decoder setOutputSurface(@Nullable Surface surface) {
        // Only stores the surface under the instance lock that open and close also use; subclasses
        // read it through getOutputSurface.
        logger.info("surface:{}", surface);
        this.outputSurface = surface;

        return this;
    }

    /**
     * Pull buffer from the current backend.
     */
    protected final VideoBufferInfo decodeBuffer(ByteBuffer outBuffer) {
        // Snapshots the backend under bufferLock and reads outside it. Returns null when no
        // backend is set or when the backend throws IllegalStateException, which is logged and
        // swallowed; other exceptions reach the caller.
        VideoBufferInfo bufferInfo;
        final InputSource2 backend;

        synchronized (bufferLock) {
            backend = this.backend;
        }

        if (backend != null) {
            try {
                bufferInfo = backend.readBuffer(outBuffer);
            } catch (IllegalStateException ex) {
                logger.warn("IllegalStateException:\n", ex);
                bufferInfo = null;
            }
            return bufferInfo;
        } else {
            return null;
        }
    }

    /**
     * Same snapshot pattern as decodeBuffer: null when there is no backend or readFormat throws
     * IllegalStateException.
     */
    protected final VideoFormat queryFormat() {
        final InputSource2 backend;

        synchronized (bufferLock) {
            backend = this.backend;
        }

        if (backend != null) {
            try {
                return backend.readFormat();
            } catch (IllegalStateException ex) {
                logger.warn("IllegalStateException:\n", ex);
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Update decoder video format and notify the output listener when it changes.
     */
    protected final void updateFormat(VideoFormat format) throws IllegalStateException {
        // Null and invalid formats are dropped here, so listeners only see sizes that pass
        // isValid.
        if (format == null || !format.isValid()) {
            return;
        }

        synchronized (outputLock) {
            // An equal format returns before notifying: feeding 1920x1080 rotate 0 twice yields
            // one onFormat, and a later rotate 90 triggers a second.
            if (videoFormat != null) {
                if (!videoFormat.equals(format)) {
                    videoFormat.width = format.width;
                    videoFormat.height = format.height;
                    videoFormat.rotate = format.rotate;
                    videoFormat.codec = format.codec;
                } else {
                    // same format
                    return;
                }
            } else {
                // new format
                videoFormat = new VideoFormat(format.width, format.height, format.rotate, format.codec);
            }

            if (outputListener != null) {
                // The listener receives the caller's object, not the stored copy.
                outputListener.onFormat(this, format);
            } else {
                logger.warn("DecoderOutput not assigned");
            }
        }
    }

    /**
     * Put the obtained buffer to handler
     */
    protected final void notifyOutput(VideoBufferInfo info, ByteBuffer preprocessingBuffer) {
        // onFrame runs while outputLock is held, so a concurrent setOutputListener waits until the
        // frame is delivered.
        synchronized (outputLock) {
            if (outputListener != null) {
                outputListener.onFrame(this, info, preprocessingBuffer);
            } else {
                logger.warn("DecoderOutput not assigned");
            }
        }
    }

}
