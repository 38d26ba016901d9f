/*
 * Immutable set of four choices for playing video: decoder type, decoder mode, render type and
 * view type. The Builder collects them and build copies them into final fields. Three factory
 * methods give fixed combinations, all on TextureView. equals and hashCode cover all four fields,
 * so two policies built with the same choices are interchangeable.
 */
package com.galsario.remote.video;

import com.galsario.remote.utils.ObjectsExt;
import com.galsario.video.Decoder;

public class VideoPolicy {
    public final DecoderType decoderType;
    public final Decoder.Mode decoderMode;
    public final RenderType renderType;
    public final ViewType viewType;

    /**
     * Differs from hwPolicy only in decoder type and render type, and VideoFactory maps both
     * NATIVE and SURFACE to the same surface output.
     */
    public static VideoPolicy surfacePolicy() {
        return new Builder()
                .decoderType(DecoderType.FFMPEG)
                .decoderMode(Decoder.Mode.SURFACE)
                .renderType(RenderType.NATIVE)
                .viewType(ViewType.TextureView)
                .build();
    }

    public static VideoPolicy hwPolicy() {
        return new Builder()
                .decoderType(DecoderType.HW)
                .decoderMode(Decoder.Mode.SURFACE)
                .renderType(RenderType.SURFACE)
                .viewType(ViewType.TextureView)
                .build();
    }

    /**
     * The only preset that uses BUFFER mode and CANVAS rendering.
     */
    public static VideoPolicy defaultPolicy() {
        return new Builder()
                .decoderType(DecoderType.FFMPEG)
                .decoderMode(Decoder.Mode.BUFFER)
                .renderType(RenderType.CANVAS)
                .viewType(ViewType.TextureView)
                .build();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        VideoPolicy that = (VideoPolicy) o;
        return decoderType == that.decoderType &&
                decoderMode == that.decoderMode &&
                renderType == that.renderType &&
                viewType == that.viewType;
    }

    @Override
    public int hashCode() {
        // Uses the same four fields as equals, which keeps equal policies at equal hash codes.
        return ObjectsExt.deepHashCodeOf(decoderType, decoderMode, renderType, viewType);
    }

    @Override
    public String toString() {
        return "VideoPolicy{" +
                "decoderType=" + decoderType +
                ", decoderMode=" + decoderMode +
                ", renderType=" + renderType +
                ", viewType=" + viewType +
                '}';
    }

    /**
     * UNKNOWN comes first, but Builder fields start as null rather than UNKNOWN, so a field left
     * unset holds null.
     */
    public enum RenderType {
        UNKNOWN,
        CANVAS,
        SURFACE,
        NATIVE
    }

    public enum DecoderType {
        UNKNOWN,
        FFMPEG,
        HW,
    }

    public enum ViewType {
        UNKNOWN,
        TextureView,
        SurfaceView
    }

    /**
     * Copies the builder's fields, so changing the builder afterwards does not alter a policy
     * already built.
     */
    private VideoPolicy(Builder builder) {
        this.decoderType = builder.decoderType;
        this.decoderMode = builder.decoderMode;
        this.renderType = builder.renderType;
        this.viewType = builder.viewType;
    }

    /**
     * Fields are public and unchecked, and build accepts nulls; VideoFactory then throws on a null
     * view or render type.
     */
    public static class Builder {
        public Decoder.Mode decoderMode;
        public DecoderType decoderType;
        public RenderType renderType;
        public ViewType viewType;

        public Builder() {
        }

        public Builder decoderType(DecoderType decoderType) {
            this.decoderType = decoderType;
            return this;
        }

        public Builder decoderMode(Decoder.Mode decoderMode) {
            this.decoderMode = decoderMode;
            return this;
        }

        public Builder renderType(RenderType renderType) {
            this.renderType = renderType;
            return this;
        }

        public Builder viewType(ViewType viewType) {
            this.viewType = viewType;
            return this;
        }

        /**
         * Each call makes a new policy, so one builder can produce several.
         */
        public VideoPolicy build() {
            return new VideoPolicy(this);
        }
    }
}
