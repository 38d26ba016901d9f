/*
 * Creates mirroring VirtualDisplays from a MediaProjection, rendering at the requested size into
 * the caller's Surface. Projection and display callbacks run on the given Handler. The default
 * callbacks only log, and the setters replace them for later create calls only.
 */
package com.galsario.media.video;

import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.projection.MediaProjection;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Surface;

import androidx.annotation.RequiresApi;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@RequiresApi(21)
public class ProjectionDisplayFactory implements VirtualDisplayFactory {
    private static final Logger LOG = LoggerFactory.getLogger("ST-Media");
    private final MediaProjection projection;
    private final Handler handler;
    /**
     * Passed into createVirtualDisplay, so replacing it later does not affect displays that
     * already exist.
     */
    private VirtualDisplay.Callback displayCallback = new VirtualDisplay.Callback() {

        @Override
        public void onPaused() {
            LOG.trace("");
        }

        @Override
        public void onResumed() {
            LOG.trace("");
        }

        @Override
        public void onStopped() {
            LOG.trace("");
        }
    };
    /**
     * Registered on the projection on every create call. The resize and visibility callbacks exist
     * only on newer Android versions; older versions never call them.
     */
    private MediaProjection.Callback projectionCallback = new MediaProjection.Callback() {
        @Override
        public void onCapturedContentResize(int width, int height) {
            LOG.trace("width={} height={}", width, height);
        }

        @Override
        public void onCapturedContentVisibilityChanged(boolean isVisible) {
            LOG.trace("isVisible={}", isVisible);
        }

        @Override
        public void onStop() {
            LOG.trace("");
        }
    };

    public ProjectionDisplayFactory(MediaProjection projection, Handler handler) {
        this.projection = projection;
        this.handler = handler;
    }

    @Override
    public VirtualDisplay create(int width, int height, Surface surface) {
        LOG.trace("width={} height={} surface={}", width, height, surface);
        // Registered before the display is created, because newer Android versions reject
        // createVirtualDisplay on a projection that has no registered callback.
        projection.registerCallback(projectionCallback, handler);
        // Uses a fixed display name and high density. AUTO_MIRROR lets the display mirror other
        // content when it shows none of its own.
        VirtualDisplay virtualDisplay = projection.createVirtualDisplay("Galsario",
                width,
                height,
                DisplayMetrics.DENSITY_HIGH,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                surface,
                displayCallback,
                handler
                );
        return virtualDisplay;
    }

    public void setDisplayCallback(VirtualDisplay.Callback displayCallback) {
        this.displayCallback = displayCallback;
    }

    public void setProjectionCallback(MediaProjection.Callback projectionCallback) {
        this.projectionCallback = projectionCallback;
    }
}
