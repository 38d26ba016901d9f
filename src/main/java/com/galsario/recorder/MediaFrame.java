/*
 * Immutable video or audio frame whose fields are set once through MediaFrameBuilder. The
 * builder's setters return the builder for chaining, and build passes it to the private
 * constructor, which copies every field.
 */
package com.galsario.recorder;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.nio.ByteBuffer;

public class MediaFrame {

    /**
     * Image width in pixels
     */
    public final int width;
    /**
     * Image height in pixels
     */
    public final int height;

    /**
     * Bytes between the same vertical position in consecutive rows.
     */
    public final int stride;
    /**
     * Audio sampleRate in Hz
     */
    public final int sampleRate;
    /**
     * Audio bitsPerSample bit per sample
     */
    public final int bitsPerSample;

    /**
     * Buffer to hold image or audio data
     */
    public final ByteBuffer buffer;

    /**
     * Validate MediaFrame
     *
     * @return true if valid
     */
    public boolean isValid() {
        // All four of width, height, stride and sampleRate must be positive, so a frame built with
        // only a sample rate, or only image sizes, is invalid; bitsPerSample and buffer are not
        // checked.
        return height > 0 && width > 0 && sampleRate > 0 && stride > 0;
    }

    /**
     * Unset fields stay at 0 and null, and build may be called again, with each call taking the
     * builder's current values.
     */
    public static class MediaFrameBuilder {
        private int width;
        private int height;
        private int stride;
        private int sampleRate;
        private int bitsPerSample;
        private ByteBuffer buffer;
        public MediaFrame build() {
            return new MediaFrame(this);
        }



        public MediaFrameBuilder setStride(int value) {
            stride = value;
            return this;
        }

        public MediaFrameBuilder setBitsPerSample(int bitsPerSample) {
            this.bitsPerSample = bitsPerSample;
            return this;
        }

        public MediaFrameBuilder setBuffer(ByteBuffer buffer) {
            this.buffer = buffer;
            return this;
        }


        public MediaFrameBuilder setSampleRate(int sampleRate) {
            this.sampleRate = sampleRate;
            return this;
        }

        public MediaFrameBuilder setHeight(int height) {
            this.height = height;
            return this;
        }

        public MediaFrameBuilder setWidth(int value) {
            width = value;
            return this;
        }
    }
    private MediaFrame(MediaFrameBuilder builder) {
        width = builder.width;
        height = builder.height;
        stride = builder.stride;
        sampleRate  = builder.sampleRate;
        bitsPerSample = builder.bitsPerSample;
        // The buffer reference is shared with the builder and the caller rather than copied, so
        // later writes to it show in the frame.
        buffer = builder.buffer;
    }


    /**
     * Int constants for frame pixel layouts; the SOURCE-retained marker is discarded after
     * compilation.
     */
    public interface MediaFrameFormat {
        int FORMAT_RAW = 0;
        int FORMAT_NV12 = 1;
        int FORMAT_I420 = 2;
        int FORMAT_RGBA = 3;

        @Retention(RetentionPolicy.SOURCE)
        @interface MediaFrameFormatMarker {}
    }
}
