/*
 * Describes one packet moving through the sink chain: its flag, where its bytes sit in the
 * accompanying ByteBuffer, a timestamp, and for error packets the Throwable behind them.
 */
package com.galsario.media.audio;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class PacketInfo {

    /**
     * SOURCE retention makes PacketFlag a lint check on arguments only; nothing is enforced at
     * runtime.
     */
    @IntDef({FLAG_NONE, FLAG_CODEC_CONFIG, FLAG_END_OF_STREAM, FLAG_ERROR})
    @Retention(RetentionPolicy.SOURCE)
    public @interface PacketFlag {
    }

    public final static int FLAG_NONE = 0;
    public final static int FLAG_CODEC_CONFIG = 0x00000002;
    /**
     * End-of-stream and error are negative, apart from FLAG_CODEC_CONFIG; FileSink matches them
     * with ==.
     */
    public final static int FLAG_END_OF_STREAM = -2;
    public final static int FLAG_ERROR = -1;

    /**
     * The flag of this packet
     *
     * @see #FLAG_NONE
     * @see #FLAG_CODEC_CONFIG
     * @see #FLAG_END_OF_STREAM
     */
    public int flags;

    /**
     * The start position in the buffer
     */
    public int offset;
    /**
     * The total byte data size
     */
    public int size;
    /**
     * The presentation timestamp for this packet
     */
    public long timestamp;

    /**
     * The exception info transfer though pipeline
     */
    public Throwable error;

    /**
     * Leaves every field at its default: FLAG_NONE, zero offset, size and timestamp, null error.
     */
    public PacketInfo() {

    }

    /**
     * Offset and size stay 0, so FileSink copies no bytes for an error packet.
     */
    public static PacketInfo fromError(Throwable th) {
        PacketInfo info = new PacketInfo();
        info.flags = FLAG_ERROR;
        info.error = th;
        return info;
    }

    @NonNull
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();

        // error is left out of the string.
        builder.append("<").append(Integer.toHexString(hashCode())).append(" flags:").append(flags).
                append(" offset:").append(offset)
                .append(" size:").append(size)
                .append(" timestamp:").append(timestamp)
                .append(">");
        return builder.toString();
    }

    public PacketInfo(@PacketFlag int flags, int offset, int size, long timestamp) {
        this.flags = flags;
        this.offset = offset;
        this.size = size;
        this.timestamp = timestamp;
    }
}
