/*
 * Immutable per-frame metadata: a bit set of flags plus offset, size and presentation timestamp.
 */
package com.galsario.recorder;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class VideoBufferInfo2 {
    public interface Flags {
        int FLAG_NONE           = 0;

        int FLAG_KEY_FRAME      = 1 << 0;
        int FLAG_CODEC_CONFIG   = 1 << 1;
        int FLAG_END_OF_STREAM  = 1 << 2;
        int FLAG_PARTIAL_FRAME  = 1 << 3;

        /**
         * flag = true lets lint accept OR-combinations of these constants, such as FLAG_KEY_FRAME
         * | FLAG_CODEC_CONFIG.
         */
        @Retention(RetentionPolicy.SOURCE)
        @IntDef(flag = true, value = {
                Flags.FLAG_NONE,
                Flags.FLAG_KEY_FRAME,
                Flags.FLAG_CODEC_CONFIG,
                Flags.FLAG_END_OF_STREAM,
                Flags.FLAG_PARTIAL_FRAME
        })
        @interface FlagDef {}
    }

    public final int    flags;
    public final int    offset;
    public final int    size;
    public final long   pts;

    public VideoBufferInfo2(int flags, int offset, int size, long pts) {
        this.flags = flags;
        this.offset = offset;
        this.size = size;
        this.pts = pts;
    }

    /**
     * True only when every bit of flag is set: with flags 3, hasFlag(1) is true, hasFlag(5) is
     * false, and hasFlag(FLAG_NONE) is always true.
     */
    public boolean hasFlag(int flag) {
        return ((flags & flag) == flag);
    }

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
