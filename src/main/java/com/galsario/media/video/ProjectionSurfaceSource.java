package com.galsario.media.video;

import android.annotation.TargetApi;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.projection.MediaProjection;
import android.os.Handler;
import android.view.Display;
import android.view.Surface;

import androidx.annotation.NonNull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Mirrors the screen from a MediaProjection into the current surface through a virtual display at
 * a fixed density of 240. The default size is 1280x720.
 */
@TargetApi(21)
public class ProjectionSurfaceSource implements SurfaceSink {

    private static final Logger LOG = LoggerFactory.getLogger("ST-Media");

    private static final int DENSITY_240= 240;

    private Surface surface;

    private final Handler handler;

    private final int densityDpi = DENSITY_240;
    private int width = 1280;
    private int height = 720;

    private VirtualDisplay virtualDisplay;

    private MediaProjection projection;

    private SizeListener sizeListener;

    public ProjectionSurfaceSource() {
        this(null);
    }

    public ProjectionSurfaceSource(Handler _handler) {
        LOG.trace("");
        handler = _handler;
    }

    public interface SizeListener {
        void onDisplayChanged(int w, int h, int r);
    }

    /**
     * The listener is read and the size taken from the display when the runnable executes. Without
     * a handler, it runs synchronously inside the caller's lock.
     */
    private void notifyDisplayChanged(final VirtualDisplay virtualDisplay){
        final Runnable r = new Runnable(){
            @Override
            public void run() {
                if(sizeListener!=null) {
                    Display d = virtualDisplay.getDisplay();
                    sizeListener.onDisplayChanged(d.getWidth(), d.getHeight(), d.getRotation());
                }
            }
        };

        if ( handler != null) {
            handler.post(r);
        } else {
            r.run();
        }
    }

    @Override
    public synchronized void setSurface(Surface surface) {
        LOG.trace("surface:{}", surface);
        this.surface = surface;
        if(virtualDisplay!=null) {
            virtualDisplay.setSurface(surface);
            LOG.trace("attach virtual display:{}", virtualDisplay);
        }
    }

    /**
     * Does nothing when the size is unchanged. Without a display, the size is only stored for
     * createDisplay.
     */
    public synchronized void resize(int w, int h) {
        LOG.trace("width:{} height:{}", w, h);
        if (width != w || height != h) {
            width = w;
            height = h;
            if (virtualDisplay != null) {
                LOG.debug("Resize the display to {}x{}", width, height);
                virtualDisplay.resize(width, height, densityDpi);
                notifyDisplayChanged(virtualDisplay);
            }
        }
    }

    public ProjectionSurfaceSource setSizeListener(SizeListener cb) {
        LOG.trace("cb:{}", cb);
        sizeListener = cb;
        return this;
    }

    public ProjectionSurfaceSource setProjection(@NonNull MediaProjection projection) {
        LOG.trace("projection:{}", projection);
        this.projection = projection;
        return this;
    }

    /**
     * Returns true only if createVirtualDisplay returned without a SecurityException. It returns
     * false when no projection is set.
     */
    public synchronized boolean createDisplay() {
        LOG.trace("");

        boolean result = false;

        if(projection != null) {
            final VirtualDisplay oldDisplay = virtualDisplay;
            if (oldDisplay != null) {
                LOG.warn("duplicated display, force override");
                // The surface takes one producer, so the old display lets go of it first.
                oldDisplay.setSurface(null);
            }

            // The projection callback is registered on every call.
            projection.registerCallback(projectionCallback, handler);
            try {
                virtualDisplay = projection.createVirtualDisplay("MirrorDisplay", width, height, densityDpi,
                    DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, surface, displayCallback, handler);
                LOG.debug("create virtual display:{}", virtualDisplay);
                result = true;
                if (oldDisplay != null) {
                    oldDisplay.release();
                }
            } catch (SecurityException ex) {
                LOG.warn("failed to create virtual display - {}", ex.getMessage());
                // A refused second display (one per projection from Android 14) keeps the first.
                if (oldDisplay != null) {
                    oldDisplay.setSurface(surface);
                }
            }

            if (virtualDisplay != null) {
                notifyDisplayChanged(virtualDisplay);
            }
        } else {
            LOG.warn("no projection");
        }

        return result;
    }

    /**
     * Stops the projection first. createDisplay then returns false until setProjection is called
     * again.
     */
    public synchronized void release() {
        LOG.trace("");

        try {
            if (projection != null) {
                projection.unregisterCallback(projectionCallback);
                projection.stop();
                projection = null;
            }
        } catch (Exception ex) {
            LOG.warn("Failed to stop MediaProjection - {}", ex.getMessage());
        }

        if (virtualDisplay != null) {
            LOG.trace("release virtual display:{}", virtualDisplay);
            virtualDisplay.setSurface(null);
            virtualDisplay.release();
            virtualDisplay = null;
        }
    }

    /**
     * These callbacks only log.
     */
    private final VirtualDisplay.Callback displayCallback = new VirtualDisplay.Callback() {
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

    private final MediaProjection.Callback projectionCallback = new MediaProjection.Callback() {
        @Override
        public void onStop() {
            LOG.debug("Projection stop");
        }
    };
}
