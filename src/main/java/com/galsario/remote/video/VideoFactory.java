/*
 * Builds the decoder and the display objects that a VideoPolicy asks for. createDecoder maps the
 * decoder type to a DecoderImplFFmpeg for FFMPEG or a MediaCodecDecoder for HW. createComponents
 * creates an Android view of the chosen kind, wraps it, and puts a renderer on that wrapper. It
 * returns all three together, so the caller holds both the view to lay out and the renderer that
 * draws into it.
 */
package com.galsario.remote.video;

import android.content.Context;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;

import androidx.annotation.NonNull;

import com.galsario.video.BaseVideoOutput;
import com.galsario.video.CanvasVideoOutput;
import com.galsario.video.Decoder;
import com.galsario.video.DecoderImplFFmpeg;
import com.galsario.video.MediaCodecDecoder;
import com.galsario.video.SurfaceVideoOutput;
import com.galsario.video.SurfaceVideoView;
import com.galsario.video.TextureVideoView;
import com.galsario.video.VideoViewBase;

public class VideoFactory {

    public static Decoder createDecoder(@NonNull VideoPolicy policy) {
        final Decoder decoder;
        switch (policy.decoderType) {
            case FFMPEG:
                decoder = new DecoderImplFFmpeg();
                break;
            case HW:
                decoder = new MediaCodecDecoder();
                break;
            // UNKNOWN yields null, so callers must check the result; a null decoder type instead
            // throws NullPointerException from the switch.
            default:
                decoder = null;
                break;
        }
        return decoder;
    }

    public static class VideoComponents {
        public final View view;
        public final VideoViewBase surfaceWrapper;
        public final BaseVideoOutput renderer;

        /**
         * Private, so only createComponents builds one; the renderer is always created on the same
         * wrapper that is stored here.
         */
        private VideoComponents(@NonNull View view,
                                @NonNull VideoViewBase surfaceWrapper,
                                @NonNull BaseVideoOutput renderer) {
            this.view = view;
            this.surfaceWrapper = surfaceWrapper;
            this.renderer = renderer;
        }
    }

    public static VideoComponents createComponents(Context context,
                                                   @NonNull VideoPolicy policy) {
        final View view;
        final VideoViewBase surfaceWrapper;
        // Unlike createDecoder, an UNKNOWN type throws here instead of returning null, and a null
        // type throws NullPointerException.
        switch (policy.viewType) {
            case SurfaceView:
                SurfaceView surfaceView = new SurfaceView(context);
                view = surfaceView;
                surfaceWrapper = new SurfaceVideoView(surfaceView);
                break;
            case TextureView:
                TextureView textureView = new TextureView(context);
                view = textureView;
                surfaceWrapper = new TextureVideoView(textureView);
                break;
            default:
                throw new IllegalArgumentException("Unknown view type:" + policy.viewType);
        }

        final BaseVideoOutput videoOutput;
        switch (policy.renderType) {
            case CANVAS:
                videoOutput = new CanvasVideoOutput(surfaceWrapper);
                break;
            case SURFACE:
            // NATIVE and SURFACE both get a SurfaceVideoOutput; only CANVAS gets the canvas
            // output.
            case NATIVE:
                videoOutput = new SurfaceVideoOutput(surfaceWrapper);
                break;
            default:
                throw new IllegalArgumentException("Unknown render type:" + policy.renderType);
        }

        return new VideoComponents(view, surfaceWrapper, videoOutput);
    }

}
