/*
 * Immutable description of one audio buffer from the client: flag bits, the offset and size of the
 * data in its buffer, and its presentation timestamp. The no-argument constructor gives an empty
 * info with every field zero and FLAG_NONE.
 */
package com.galsario.remote.audio;

import androidx.annotation.Keep;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Keep
public class AudioBufferInfo {
    interface BufferFlags {
        int FLAG_NONE = 0;
        /**
         * Bit flag that AudioClientJniImpl.onClose sets on a zero-size info with no buffer.
         */
        int FLAG_END_OF_STREAM = 0x1;

        @Retention(RetentionPolicy.SOURCE)
        @interface BufferFlagsDef {
        }
    }

    public final int flags;
    public final int offset;
    public final int size;
    public final long pts;


    public AudioBufferInfo(int flags, int offset, int size, long pts) {
        this.flags = flags;
        this.offset = offset;
        this.size = size;
        this.pts = pts;
    }

    public AudioBufferInfo() {
        this.flags = 0;
        this.offset = 0;
        this.size = 0;
        this.pts = 0L;
    }

    @Override
    public String toString() {
        return "AudioBufferInfo{" +
                "flags=" + flags +
                ", offset=" + offset +
                ", size=" + size +
                ", pts=" + pts +
                '}';
    }
}
