/*
 * Value object for a stream's format: width and height in pixels, a codec code and a rotation
 * code, with @IntDef sets that restrict those two codes in source. Two formats are equal when all
 * four fields match, and hashCode is built from the same four, so equal formats hash alike.
 */
package com.galsario.remote.video;

import androidx.annotation.IntDef;
import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.remote.utils.ObjectsExt;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Keep this class match native implementation
 */
@Keep
public class VideoFormat {

    /**
     * The constants are plain ints and the annotation is kept only in source, so any int can still
     * reach codec at run time.
     */
    public interface CodecType {
        int CODEC_0 = 0;
        int CODEC_1 = 1;
        int CODEC_2 = 2;
        int CODEC_3 = 3;

        @IntDef({
                CODEC_0,
                CODEC_1,
                CODEC_2,
                CODEC_3
        })
        @Retention(RetentionPolicy.SOURCE)
        @interface CodecTypeDef {
        }
    }

    /**
     * Values are indexes 0 to 3, not degrees: a 90-degree turn is stored as 1 and 270 degrees as
     * 3.
     */
    public interface RotationMode {
        int ROTATE_0 = 0;
        int ROTATE_90 = 1;
        int ROTATE_180 = 2;
        int ROTATE_270 = 3;

        @IntDef({
                ROTATE_0,
                ROTATE_90,
                ROTATE_180,
                ROTATE_270
        })
        @Retention(RetentionPolicy.SOURCE)
        @interface RotationModeDef {
        }
    }

    public int width; /* In pixel */
    public int height; /* In pixel */
    /**
     * Holds one of the CodecType values.
     */
    public int codec;
    /**
     * Constructors without a rotation leave 0, which is ROTATE_0.
     */
    public int rotation;

    public VideoFormat() {
    }

    /**
     * Leaves rotation at 0, so this equals the four-argument form called with ROTATE_0.
     */
    public VideoFormat(int width, int height, int codec) {
        this.width = width;
        this.height = height;
        this.codec = codec;
    }

    public VideoFormat(int width, int height, int codec, int rotation) {
        this.width = width;
        this.height = height;
        this.codec = codec;
        this.rotation = rotation;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        // Comparing getClass means a subclass instance never equals a plain VideoFormat.
        if (o == null || getClass() != o.getClass()) return false;
        VideoFormat that = (VideoFormat) o;
        return width == that.width &&
                height == that.height &&
                codec == that.codec &&
                rotation == that.rotation;
    }

    @Override
    public int hashCode() {
        return ObjectsExt.deepHashCodeOf(width, height, codec, rotation);
    }

    @NonNull
    @Override
    public String toString() {
        return "VideoFormat{" +
                "width=" + width +
                ", height=" + height +
                ", codec=" + codec +
                ", rotation=" + rotation +
                '}';
    }
}
