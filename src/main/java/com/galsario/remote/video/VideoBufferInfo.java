package com.galsario.remote.video;

import androidx.annotation.IntDef;
import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Flags are single bits, so several can be combined with OR in one buffer.
 */
@Keep
public class VideoBufferInfo {

    /**
     * No flags set.
     */
    public static final int FLAG_NONE = 0b00000000;

    /**
     * This indicates that the (encoded) buffer marked as such contains the data for a key frame.
     */
    public static final int FLAG_KEY = 0b00000001;

    /**
     * This indicates that the buffer contains codec-specific-data rather than media data.
     */
    public static final int FLAG_CFG = 0b00000010;

    /**
     * End-of-Stream frame.
     */
    public static final int FLAG_EOS = 0b00000100;

    /**
     * Format-Changed
     */
    public static final int FLAG_FORMAT_CHANGED = 0b00001000;

    /**
     * flag = true lets lint accept OR combinations of these constants.
     */
    @IntDef(
        flag = true,
        value = {
            FLAG_KEY,
            FLAG_CFG,
            FLAG_EOS,
            FLAG_FORMAT_CHANGED,
        }
    )
    @Retention(RetentionPolicy.SOURCE)
    @interface VideoBufferFlagDef {
    }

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
     * True only if every bit of flag is set: with flags 0b0011, FLAG_KEY gives true and FLAG_KEY |
     * FLAG_EOS gives false. FLAG_NONE always gives true.
     */
    public boolean hasFlag(int flag) {
        return (flags & flag) == flag;
    }

    @NonNull
    @Override
    public String toString() {
        return "VideoBufferInfo{" +
                "flags=" + flags +
                ", offset=" + offset +
                ", size=" + size +
                ", pts=" + pts +
                '}';
    }
}
