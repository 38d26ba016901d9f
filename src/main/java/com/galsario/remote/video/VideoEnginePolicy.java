/*
 * Chooses one of VideoPolicy's three presets from two flags. The static helpers read the first
 * flag from a preference value and build the policy at once. The setters return this so they chain
 * straight into getPolicy.
 */
package com.galsario.remote.video;

import android.content.Context;

import androidx.annotation.NonNull;

import com.galsario.remote.AppComponent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VideoEnginePolicy implements VideoPolicyProvider {

    private final Logger logger = LoggerFactory.getLogger("ST-VideoEngin");

    private boolean hwDecoderEnabled;
    private boolean renderSurfaceEnabled;

    @NonNull
    public static VideoPolicy createPolicy(Context context) {
        // The value from get(4) is cast to Boolean and unboxed, so a null or non-Boolean value
        // throws here.
        boolean hwDecoderEnabled = (Boolean) AppComponent.AppComponentLocator.find(context).registerPrefListener(null).get(4);
        return new VideoEnginePolicy()
                .setHwDecoder(hwDecoderEnabled)
                .getPolicy();
    }

    @NonNull
    public static VideoPolicy createPolicyWith(Context context, boolean useSurfaceRender) {
        // Same look-up as createPolicy; only the render-surface flag is added.
        boolean hwDecoderEnabled = (Boolean) AppComponent.AppComponentLocator.find(context).registerPrefListener(null).get(4);
        return new VideoEnginePolicy()
                .setHwDecoder(hwDecoderEnabled)
                .setRenderSurface(useSurfaceRender)
                .getPolicy();
    }

    public VideoEnginePolicy setHwDecoder(boolean enable) {
        this.hwDecoderEnabled = enable;
        return this;
    }

    public VideoEnginePolicy setRenderSurface(boolean enable) {
        this.renderSurfaceEnabled = enable;
        return this;
    }

    @Override
    public VideoPolicy getPolicy() {
        final VideoPolicy policy;
        // The first flag wins: when set, the FFMPEG/BUFFER/CANVAS preset is returned whatever the
        // second flag is; with neither set the result is the HW/SURFACE preset.
        if (hwDecoderEnabled) {
            policy = VideoPolicy.defaultPolicy();
        } else if (renderSurfaceEnabled) {
            policy = VideoPolicy.surfacePolicy();
        } else {
            policy = VideoPolicy.hwPolicy();
        }
        // Every call builds and logs a new policy object.
        logger.info("build new VideoPolicy:{}", policy);
        return policy;
    }
}
