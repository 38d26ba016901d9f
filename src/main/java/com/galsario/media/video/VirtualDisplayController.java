package com.galsario.media.video;

import android.hardware.display.VirtualDisplay;
import android.view.Surface;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Owns one virtual display made by the factory and attaches whichever surface was added last.
 */
@RequiresApi(21)
public class VirtualDisplayController implements SurfaceListener {
    private static final Logger LOG = LoggerFactory.getLogger("ST-Media");
    private static final int DEFAULT_DENSITY = 240;

    private VirtualDisplay virtualDisplay;
    private final VirtualDisplayFactory displayFactory;
    private Surface surface;

    private int width = 1280;
    private int height = 720;

    public VirtualDisplayController(VirtualDisplayFactory factory) {
        LOG.trace("factory:{}", factory);
        this.displayFactory = factory;
    }

    @Override
    public synchronized void removeSurface(@NonNull Surface surface) {
        LOG.trace("surface:{}", surface);
        if (this.surface == surface) {
            this.surface = null;
            if (virtualDisplay != null) {
                virtualDisplay.setSurface(null);
                LOG.debug("Detach display with surface:{}", surface);
            }
        }
    }

    @Override
    public synchronized void addSurface(@NonNull Surface surface) {
        LOG.trace("surface:{}", surface);

        this.surface = surface;
        if(virtualDisplay!=null) {
            virtualDisplay.setSurface(surface);
            LOG.debug("Attach display with surface:{}", surface);
        }
    }

    /**
     * Does nothing when the size is unchanged. Otherwise the size is stored for start if no
     * display exists.
     */
    public synchronized void resize(int w, int h) {
        LOG.trace("width:{} height:{}", w, h);
        if (width != w || height != h) {
            width = w;
            height = h;
            if (virtualDisplay != null) {
                virtualDisplay.resize(width, height, DEFAULT_DENSITY);
                LOG.debug("Resize the display to {}x{}", width, height);
            }
        }
    }

    @Override
    public synchronized void start() {
        LOG.trace("");

        final VirtualDisplayFactory factory = displayFactory;
        if (factory == null) {
            LOG.warn("No display factory");
            return;
        }
        if (width == 0 || height == 0) {
            LOG.warn("No valid size");
            return;
        }

        if (virtualDisplay != null) {
            return;
        }

        try {
            virtualDisplay = factory.create(width, height, surface);
            LOG.debug("Create virtual display:{}", virtualDisplay);
        } catch (SecurityException ex) {
            LOG.warn("failed to create virtual display - {}", ex.getMessage());
            throw new RuntimeException("failed to create virtual display", ex);
        }
    }

    @Override
    public synchronized void stop() {
        LOG.trace("");

        if (virtualDisplay != null) {
            LOG.debug("Release virtual display:{}", virtualDisplay);
            virtualDisplay.setSurface(null);
            virtualDisplay.release();
            virtualDisplay = null;
        }
    }
}
