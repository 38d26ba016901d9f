/*
 * Immutable description of one audio buffer, holding flag bits, the byte offset and size of its
 * data, and a presentation timestamp, with a toString for logging.
 */
package com.galsario.recorder;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class AudioBufferInfo2 {

    public final @AudioBufferFlags.AudioBufferFlagsMarker int flags;

    public final int offset;
    public final int size;
    public final long pts;

    public AudioBufferInfo2(@AudioBufferFlags.AudioBufferFlagsMarker int mFlags, int mOffset, int mSize, long mPts) {
        flags = mFlags;
        offset = mOffset;
        size = mSize;
        pts = mPts;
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

    public interface AudioBufferFlags {

        /**
         * Source-only marker that tags ints meant to hold the FLAG_ constants below; it is dropped
         * at compile time and checks nothing.
         */
        @Retention(RetentionPolicy.SOURCE)
        @interface AudioBufferFlagsMarker {}

        int FLAG_NONE = 0;
        int FLAG_KEY_FRAME = 1;
    }
}
