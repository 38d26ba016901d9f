package com.galsario.media.video;

import android.media.MediaCodec;
import android.view.Surface;

import androidx.annotation.CheckResult;
import androidx.annotation.IntDef;
import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.nio.ByteBuffer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base class of the video decoders.
 * A {@link CodecInput} supplies the input buffers and a {@link DecoderListener}
 * receives the decoded output and format changes.
 */
public class Decoder {
    private static final Logger LOG = LoggerFactory.getLogger("ST-Media");

    public interface ErrorListener {
        @IntDef(value = {
                ErrorListener.CODE_0,
                ErrorListener.CODE_1,
                ErrorListener.CODE_2,
                ErrorListener.CODE_3,
                ErrorListener.CODE_4,
        })
        @Retention(RetentionPolicy.SOURCE)
        @interface ErrorCodeDef {
        }

        int CODE_0 = 0;
        int CODE_1 = 1;
        int CODE_2 = 2;
        int CODE_3 = 3;
        int CODE_4 = 4;

        void onError(@ErrorCodeDef int code, int value, String description);
    }

    /**
     * The input and output sides have separate locks, so reading input never waits on listener
     * callbacks, which run under outputLock.
     */
    private final byte[] inputLock = new byte[0];
    private final byte[] outputLock = new byte[0];

    public static int FLAG_NONE = 0;
    public static int FLAG_BIT0 = MediaCodec.BUFFER_FLAG_KEY_FRAME;
    public static int FLAG_BIT1 = MediaCodec.BUFFER_FLAG_CODEC_CONFIG;
    public static int FLAG_BIT2 = MediaCodec.BUFFER_FLAG_END_OF_STREAM;
    public static int FLAG_BIT3 = MediaCodec.BUFFER_FLAG_PARTIAL_FRAME;

    /**
     * UNDEFINED marks a closed decoder: open rejects it and close returns to it.
     */
    public enum Mode {UNDEFINED, BUFFER, SURFACE}

    private CodecInput input;
    private DecoderListener output;
    private ErrorListener errorListener;
    private VideoFormat format;
    private boolean enabled;
    private Mode mode = Mode.UNDEFINED;
    private Surface surface;

    protected Decoder() {
    }

    /**
     * Assigns a mode for the decoder.
     *
     * @param mode The provided {@link Mode}.
     * @return {@code true} if the <em>mode</em> updated. {@code false} otherwise.
     */
    private boolean setMode(Mode mode) {
        if (this.mode != mode) {
            this.mode = mode;
            LOG.trace("Decoder mode --> {}", this.mode);
            return true;
        }
        return false;
    }

    /**
     * Closes then resets the mode to the initial state,
     * {@link Mode#UNDEFINED}.
     *
     * @return This decoder itself for chain calling.
     * @see #setSurface(Surface)
     */
    @CheckResult
    public synchronized Decoder close() {
        LOG.trace("");
        // Closing twice does nothing. The input is only closed while a mode is set.
        if (Mode.UNDEFINED == mode) {
            LOG.trace("Already closed");
            return this;
        }

        CodecInput input;
        // The input is taken under inputLock but closed outside it, so a slow close does not hold
        // up setInput or queueBuffer.
        synchronized (inputLock) {
            input = this.input;
            if (input == null) {
            }
        }

        if (input != null) {
            input.close();
        }

        synchronized (outputLock) {
            // With the format cleared, the next valid updateFormat is reported even if it equals
            // the old one.
            format = null;
        }

        this.setMode(Mode.UNDEFINED);
        return this;
    }

    /**
     * Gets the current {@link VideoFormat} applied for this decoder.
     *
     * @return The current {@link VideoFormat}.
     * Or {@code null} if it is not assigned.
     */
    public final VideoFormat getFormat() {
        // A later, different format updates this same object in place until close clears it.
        return format;
    }

    /**
     * Gets the current {@link CodecInput} applied for this decoder.
     *
     * @return The current {@link CodecInput}.
     * Or {@code null} if it is not assigned.
     */
    public final CodecInput getInput() {
        return input;
    }

    /**
     * Gets current mode for {@link Decoder}
     *
     * @return The current {@link Mode}.
     */
    protected final Mode getMode() {
        return this.mode;
    }

    protected final Surface getSurface() {
        return this.surface;
    }

    /**
     * Checks whether this decoder is currently enabled.
     *
     * @return {@code true} if the decoder is enabled. {@code false} otherwise.
     */
    public final boolean getEnabled() {
        return this.enabled;
    }

    protected void notifyError(@Decoder.ErrorListener.ErrorCodeDef int code, int value, String description) {
        if (errorListener != null) errorListener.onError(code, value, description);
    }

    /**
     * Opens the {@link Decoder} with the given {@link Mode mode}.
     * The {@link CodecInput} is opened unless this decoder is enabled.
     *
     * @param mode The desired {@code Decoder.Mode} for the opening.
     * @return The {@code Decoder} with a specific mode
     * @throws IllegalArgumentException If {@link Mode} is illegal.
     * @throws IllegalStateException If no {@link CodecInput} is assigned.
     */
    @CheckResult
    public synchronized Decoder open(Mode mode) {
        LOG.trace("mode:{}", mode);
        final Mode newMode = mode;

        if (null == newMode || Mode.UNDEFINED == newMode) {
            throw new IllegalArgumentException("Illegal Mode");
        }

        if (this.mode != newMode) {
            // The mode changes only after input.open returns; if open throws, the mode stays as it
            // was.
            if (!this.getEnabled()) {
                CodecInput input;
                synchronized (inputLock) {
                    input = this.input;
                    if (input == null) {
                        throw new IllegalStateException("Illegal DecoderInput");
                    }
                }

                // Opened outside inputLock, as in close, so a blocking open does not hold up
                // setInput.
                input.open();
            }

            this.setMode(newMode);
        } else {
            LOG.trace("already opened");
        }
        return this;
    }

    /**
     * Reads the next input buffer from the assigned {@link CodecInput}.
     *
     * @param outBuf The {@code ByteBuffer} to receive the input data.
     * @return The {@code VideoBufferInfo} of the data read, or {@code null} if none.
     */
    protected final VideoBufferInfo queueBuffer(ByteBuffer outBuf) {
        CodecInput input;
        synchronized (inputLock) {
            input = this.input;
        }

        // With no input the result is null. An IllegalStateException from the input is logged and
        // also becomes null, so callers cannot tell the two cases apart.
        if (input != null) {
            try {
                return input.readBufferInfo(outBuf);
            } catch (IllegalStateException e) {
                LOG.warn("IllegalStateException:\n", e);
            }
        }

        return null;
    }

    protected final VideoFormat readInputFormat() {
        CodecInput input;
        synchronized (inputLock) {
            input = this.input;
        }
        // Same null rules as queueBuffer.
        if (input != null) {
            try {
                return input.getFormat();
            } catch (IllegalStateException e) {
                LOG.warn("IllegalStateException:\n", e);
            }
        }
        return null;
    }

    /**
     * Sends the decoded information and {@code ByteBuffer} to the {@link DecoderListener} assigned.
     *
     * @param info The meta data of the decoded frame.
     * @param buff The {@code ByteBuffer} which holds the content of the decoded frame.
     */
    protected final void deliverOutput(VideoBufferInfo info, ByteBuffer buff) {
        // The listener runs while outputLock is held, so setOutput and the other output callbacks
        // wait until it returns.
        synchronized (outputLock) {
            if (output != null) {
                output.onFrameDecoded(this, info, buff);
            } else {
                LOG.warn("DecoderOutput not assigned");
            }
        }
    }

    protected void notifyOutputEnd() {
        synchronized (outputLock) {
            if (output != null) {
                output.onOutputEnd(this);
            } else {
                LOG.warn("DecoderOutput not assigned");
            }
        }
    }

    /**
     * Sends a new {@link VideoFormat} to the {@link DecoderListener} once there is any change
     * observed in the decoded stream.
     *
     * @param newFormat The new {@code VideoFormat} from the decoded stream.
     */
    protected final void updateFormat(VideoFormat newFormat) throws IllegalStateException {
        // Null formats, and invalid ones with width or height -1, are dropped and never reach the
        // listener.
        if (newFormat == null || !newFormat.isValid()) {
            return;
        }

        synchronized (outputLock) {
            VideoFormat current = this.format;

            if (current == null) {
                // Stored as a copy, so later changes to the caller's object do not alter the
                // stored format.
                this.format = new VideoFormat(
                        newFormat.width,
                        newFormat.height,
                        newFormat.rotate,
                        newFormat.codec);
            } else if (!current.equals(newFormat)) {
                // Updated in place, so references obtained from getFormat see the new values.
                this.format.width = newFormat.width;
                this.format.height = newFormat.height;
                this.format.rotate = newFormat.rotate;
                this.format.codec = newFormat.codec;
            } else {
                // An equal format is not reported again.
                return;
            }

            if (output != null) {
                // The listener receives the caller's object, not the stored copy.
                output.onFormatChanged(this, newFormat);
            } else {
                LOG.warn("DecoderOutput not assigned");
            }
        }
    }

    /**
     * Returns itself to the overrides this function.
     *
     * @return This {@code Decoder} itself.
     */
    public Decoder self() {
        return this;
    }

    /**
     * Enables or disables this {@link Decoder}
     *
     * @param enabled {@code true} to enable this {@code Decoder}. Otherwise, disables.
     * @return Current {@code Decoder} with specified enabled state
     */
    public final Decoder setEnabled(boolean enabled) {
        // Only open reads this: an enabled decoder changes mode without opening its input.
        this.enabled = enabled;
        return this;
    }

    /**
     * @param errorListener to notify the error to listener
     * @return Current {@code Decoder} with specified error listener
     */
    public final Decoder setErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
        return this;
    }

    /**
     * Assigns the {@link CodecInput} to be used in this {@link Decoder}
     *
     * @param input The input assigned.
     * @return The {@code Decoder} with the provided {@code CodecInput} using.
     */
    @CheckResult
    public final Decoder setInput(CodecInput input) {
        synchronized (inputLock) {
            this.input = input;
            return this;
        }
    }

    /**
     * Assigns the {@link DecoderListener} to be attached to this {@link Decoder}
     *
     * @param listener Listener for the decoded frames and format changes.
     * @return The {@code Decoder} with the provided {@code DecoderOutput} using.
     */
    @CheckResult
    public final Decoder setOutput(@Nullable DecoderListener listener) {
        synchronized (outputLock) {
            this.output = listener;

            // Replays the current format to a newly set listener, so it does not miss a change
            // reported before it was attached.
            if (this.format != null && this.format.isValid() && this.output != null) {
                this.output.onFormatChanged(this, this.format);
            }
        }
        return this;
    }

    /**
     * Sets the given {@link Surface} for this {@link Decoder}.
     *
     * @param surface The {@code Surface} assigned.
     * @return The {@code Decoder} with the provided {@code Surface} using.
     * @see #close()
     */
    @CheckResult
    public synchronized Decoder setSurface(@Nullable Surface surface) {
        LOG.info("surface:{}", surface);
        // Only stored here. Subclasses read it through getSurface.
        this.surface = surface;
        return this;
    }

    @Keep
    public static class VideoBufferInfo {
        public int flags;
        public int offset;
        public int size;
        public long pts;

        public VideoBufferInfo() {
        }

        public VideoBufferInfo(int flags, int offset, int size, long pts) {
            this.flags = flags;
            this.offset = offset;
            this.size = size;
            this.pts = pts;
        }

        /**
         * True only when every bit of flag is set. For example, flags 3 with flag 1 is true, and
         * flag 0 is always true.
         */
        public boolean hasFlag(int flag) {
            return (flags & flag) == flag;
        }

        @Override
        public String toString() {
            // This class does not override hashCode, so the hex value is the identity hash and
            // tells instances apart in logs.
            String hashHex = Integer.toHexString(hashCode());
            String flagsStr = " flags:" + flags;
            String offsetStr = " offset:" + offset;
            String sizeStr = " size:" + size;
            String ptsStr = " pts:" + pts;
            return "<" + hashHex + flagsStr + offsetStr + sizeStr + ptsStr + ">";
        }
    }

    @Keep
    public static class VideoFormat {
        public int width;
        public int height;
        public int rotate;
        public int codec;

        public VideoFormat() {
            this.width = -1;
            this.height = -1;
            this.rotate = -1;
            this.codec = 0;
        }

        public VideoFormat(int w, int h, int r) {
            this.codec = 0;
            this.width = w;
            this.height = h;
            this.rotate = r;
        }

        public VideoFormat(int w, int h, int r, int c) {
            this.width = w;
            this.height = h;
            this.rotate = r;
            this.codec = c;
        }


        /**
         * Null-safe comparison in which two nulls count as equal.
         */
        public static boolean equals(Object a, Object b) {
            return a == b || a != null && a.equals(b);
        }

        public boolean isValid() {
            return this.width != -1 && this.height != -1;
        }

        /**
         * All four fields must match. updateFormat relies on this to skip repeat notifications.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            } else if (o != null && this.getClass() == o.getClass()) {
                VideoFormat format = (VideoFormat) o;
                if (this.width != format.width) {
                    return false;
                } else if (this.height != format.height) {
                    return false;
                } else if (this.rotate != format.rotate) {
                    return false;
                } else {
                    return this.codec == format.codec;
                }
            } else {
                return false;
            }
        }

        @Override
        public int hashCode() {
            // Uses the same four fields as equals, so equal formats hash alike and show the same
            // hash in toString.
            int result = this.width;
            result = 31 * result + this.height;
            result = 31 * result + this.rotate;
            result = 31 * result + this.codec;
            return result;
        }

        @Override
        public String toString() {
            String hashHex = Integer.toHexString(hashCode());
            String widthStr = " width:" + width;
            String heightStr = " height:" + height;
            String rotateStr = " rotate:" + rotate;
            String codecStr = " codec:" + codec;
            return "<" + hashHex + widthStr + heightStr + rotateStr + codecStr + ">";
        }
    }

    public interface OutputKind {
        @IntDef(value = {
                OutputKind.VALUE_0,
                OutputKind.VALUE_1,
                OutputKind.VALUE_2,
                OutputKind.VALUE_3,
        })
        @Retention(RetentionPolicy.SOURCE)
        @interface OutputKindDef {
        }

        int VALUE_0 = 0;
        int VALUE_1 = 1;
        int VALUE_2 = 2;
        int VALUE_3 = 3;
    }
}
