/*
 * Immutable stream format holding size, rotation, a codec id and three parameter-set buffers; it
 * is built through Builder, whose values the private constructor reads once at build time.
 */
package com.galsario.recorder;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.nio.ByteBuffer;

public class VideoFormat2 {

    public interface Codec {
        int CODEC_0 = 0;
        int CODEC_1 = 1;
        int CODEC_2 = 2;
        int CODEC_3 = 3;

        /**
         * Source-retained IntDef so lint limits codec arguments to these four values; it has no
         * runtime effect.
         */
        @Retention(RetentionPolicy.SOURCE)
        @IntDef(value = {Codec.CODEC_0, Codec.CODEC_1, Codec.CODEC_2, Codec.CODEC_3})
        @interface CodecDef {}
    }

    public final int   width;
    public final int   height;
    public final int   rotate;
    public final int   codec;
    /**
     * Buffers are stored by reference, not copied, so relative reads move the position seen by
     * every holder of the same buffer; each is null when never set.
     */
    public final ByteBuffer sps, pps, vps;

    @Override
    public String toString() {
        return "VideoFormat{" +
                "width=" + width +
                ", height=" + height +
                ", rotate=" + rotate +
                ", codec=" + codec +
                ", sps=" + sps +
                ", pps=" + pps +
                ", vps=" + vps +
                '}';
    }

    public static class Builder {
        /**
         * -1 marks width, height and rotate as never set; codec defaults to CODEC_0.
         */
        private int width       = -1;
        private int height      = -1;
        private int rotate      = -1;
        private int codec       = Codec.CODEC_0;
        private ByteBuffer sps;
        private ByteBuffer pps;
        private ByteBuffer vps;

        /**
         * Each call creates a new instance from the current values, so one builder can produce
         * several formats; later setter calls don't affect earlier results, except through the
         * shared buffers.
         */
        public VideoFormat2 build() {
            return new VideoFormat2(this);
        }

        public Builder setWidth(int width){
            this.width = width;
            return this;
        }

        public Builder setHeight(int height){
            this.height = height;
            return this;
        }

        public Builder setRotate(int rotate){
            this.rotate = rotate;
            return this;
        }

        public Builder setCodec(int codec){
            this.codec = codec;
            return this;
        }

        public Builder setSps(ByteBuffer sps) {
            this.sps = sps;
            return this;
        }

        public Builder setPps(ByteBuffer pps) {
            this.pps = pps;
            return this;
        }

        public Builder setVps(ByteBuffer vps) {
            this.vps = vps;
            return this;
        }
    }

    private VideoFormat2(Builder builder) {
        width   = builder.width;
        height  = builder.height;
        rotate  = builder.rotate;
        codec   = builder.codec;
        sps     = builder.sps;
        pps     = builder.pps;
        vps     = builder.vps;
    }
}
