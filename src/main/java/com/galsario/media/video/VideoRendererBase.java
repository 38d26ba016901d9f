package com.galsario.media.video;

import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import app.zoom.ZoomController;
import app.zoom.ZoomModel;

import java.util.Observable;
import java.util.Observer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds the view size, the raw video size with its rotation, and the zoom and pan state, and
 * relayouts when any of them changes. Subclasses draw the result in applyLayout.
 */
public abstract class VideoRendererBase {

    private final Logger logger = LoggerFactory.getLogger("ST-Media");

    /**
     * Surface listener callback, notified when the rendering surface is attached and detached.
     */
    public interface SurfaceListener {
        void onSurfaceAttached(Surface surface);

        void onSurfaceDetached(Surface surface);
    }

    /**
     * The listener interface for notifying the view status changed
     */
    public interface ViewStatusListener {

        /**
         * Triggered when the video size or rotation changes while a zoom control is set.
         *
         * @param oldVideoWidth Indicates the original video width
         * @param oldVideoHeight Indicates the original video height
         * @param videoWidth Indicates the current video width
         * @param videoHeight Indicates the current video height
         * @param viewWidth Indicates the current viewport width
         * @param viewHeight Indicates the current viewport height
         */
        void onViewSizeChanged(
                int oldVideoWidth,
                int oldVideoHeight,
                int videoWidth,
                int videoHeight,
                int viewWidth,
                int viewHeight
        );

        /**
         * Triggered when the viewport size changes while a zoom control is set.
         *
         * Note: A new video stream or orientation change will not trigger this event.
         *
         * @param oldViewWidth Indicates the original viewport width
         * @param oldViewHeight Indicates the original viewport height
         * @param viewWidth Indicates the current viewport width
         * @param viewHeight Indicates the current viewport height
         * @param ratio Indicates the scaling ratio before the change
         * @param panX Indicates the X offset before the change
         * @param panY Indicates the Y offset before the change
         * @param videoWidth Indicates the current video width
         * @param videoHeight Indicates the current video height
         */
        void onVideoLayoutChanged(
                int oldViewWidth,
                int oldViewHeight,
                int viewWidth,
                int viewHeight,
                float ratio,
                int panX,
                int panY,
                int videoWidth,
                int videoHeight
        );
    }

    public interface SizeChangeFilter {
        /**
         * @return true if current change been filtered, and layout no need change
         */
        boolean shouldSkipLayout(
                int viewWidth,
                int viewHeight,
                int videoWidth,
                int videoHeight,
                int rotation,
                float ratio,
                float panX,
                float panY
        );
    }

    private final Handler handler;
    protected VideoRendererBase() {
        logger.trace("");
        // Binds to the looper of the constructing thread, so that thread must have a Looper. Every
        // applyLayout call runs on it.
        handler = new Handler();
    }

    private SizeChangeFilter sizeChangeFilter;
    private ViewStatusListener viewStatusListener;
    private ZoomController zoomControl;

    /**
     * The notifying observable must be a ZoomModel, or the cast throws. Pan and ratio are copied
     * before relayout so applyLayout reads the new values.
     */
    private final Observer zoomObserver =  new Observer() {
        @Override
        public void update(Observable observable, Object data) {
            ZoomModel zoomModel = (ZoomModel) observable;
            offsetX = zoomModel.getPanX();
            offsetY = zoomModel.getPanY();
            zoom = zoomModel.getRatio();
            dispatchLayout();
        }
    };

    private int viewWidth;
    private int viewHeight;
    private int videoWidth, videoHeight;
    private int offsetX, offsetY;

    private float zoom;

    private int rawWidth;
    private int rawHeight;
    private int rotation;

    /**
     * The filter sees the displayed video size, with width and height already swapped for
     * rotation. applyLayout receives the raw size plus the rotation.
     */
    private void dispatchLayout() {
        if (sizeChangeFilter != null &&
                sizeChangeFilter.shouldSkipLayout(viewWidth, viewHeight, videoWidth, videoHeight, rotation, getZoom(), getOffsetX(), getOffsetY())) {
            logger.trace("");
            return;
        }
        // The runnable reads the fields when it runs, not when it is posted, so a delayed layout
        // uses the latest sizes and zoom.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                applyLayout(viewWidth, viewHeight, rawWidth, rawHeight, rotation);
            }
        };
        // Runs inline when already on the handler's thread. Otherwise it is posted so the view is
        // only touched from that thread.
        if (handler.getLooper() == Looper.myLooper()) {
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }

    /**
     * Remember to call this on {@link #applyLayout} if you want render at correct offset
     */
    protected final int getOffsetX() {
        return offsetX;
    }

    /**
     * Remember to call this on {@link #applyLayout} if you want render at correct offset
     */
    protected final int getOffsetY() {
        return offsetY;
    }

    /**
     * Remember to call this on {@link #applyLayout} if you want render at correct ratio
     */
    protected final float getZoom() {
        return zoom;
    }

    /**
     * Sets the raw video size and its rotation; the displayed video size is derived from them.
     *
     * @param width raw video width
     * @param height raw video height
     * @param rotation rotation in degrees
     */
    public void setViewSizeAndRotation(int width, int height, int rotation) {

        // Rotation is compared as given, so -90 and 270 count as different values and cause a new
        // layout.
        if (this.rawWidth == width && this.rawHeight == height && this.rotation == rotation) {
            return;
        }
        logger.trace("width:{} height:{} rotation:{}, mZoomControl:{}", width, height, rotation, zoomControl);
        rawWidth = width;
        rawHeight = height;
        this.rotation = rotation;

        // Captured before recomputing so the listener receives the previous displayed size.
        final int oldVideoWidth = videoWidth;
        final int oldVideoHeight = videoHeight;

        // Brings negative angles into range, e.g. -90 becomes 270. Only 90 and 270 swap the axes:
        // 1920x1080 at 90 is displayed as 1080x1920.
        while (rotation < 0) {
            rotation += 360;
        }
        final int r = rotation % 360;
        if (90 == r || 270 == r) {
            videoWidth = height;
            videoHeight = width;
        } else {
            videoWidth = width;
            videoHeight = height;
        }

        // The zoom control and listener are only updated when a zoom control is set. The layout
        // below runs either way.
        if (zoomControl != null) {
            zoomControl.setVideoSize(videoWidth, videoHeight);
            zoomControl.setSurfaceSize(viewWidth, viewHeight);
            if (viewStatusListener != null) {
                viewStatusListener.onViewSizeChanged(oldVideoWidth, oldVideoHeight, videoWidth, videoHeight, viewWidth, viewHeight);
            } else {
                logger.warn("OnSessionViewStatusChangeListener null Exception");
            }
        }
        dispatchLayout();
    }

    /**
     * Call this when view size changed.
     *
     * @param width  view width
     * @param height view height
     */
    public final void setViewSize(int width, int height) {
        logger.trace("width:{} height:{}", width, height);
        // A repeated size is a no-op, though it is still logged above.
        if (viewWidth == width && viewHeight == height) return;

        final int oldWidth = viewWidth;
        final int oldHeight = viewHeight;
        viewWidth = width;
        viewHeight = height;

        if (zoomControl != null) {
            // Read before the controller is updated, so the listener gets the ratio and pan from
            // before the change, as its contract states.
            final ZoomModel zoomModel = zoomControl.getModel();
            final float oldRatio = zoomModel.getRatio();
            final int oldOffsetX = zoomModel.getPanX();
            final int oldOffsetY = zoomModel.getPanY();

            zoomControl.setSurfaceSize(viewWidth, viewHeight);
            zoomControl.setVideoSize(videoWidth, videoHeight);
            if (viewStatusListener != null) {
                viewStatusListener.onVideoLayoutChanged(oldWidth, oldHeight, viewWidth, viewHeight, oldRatio, oldOffsetX, oldOffsetY, videoWidth, videoHeight);
            } else {
                logger.warn("OnSessionViewStatusChangeListener null Exception");
            }
        }
        dispatchLayout();
    }

    private Surface surface;
    // called by surface attacher
    protected final void attachSurface(Surface s) {
        // Kept so a listener set later is told about a surface that already exists.
        surface = s;
        if (surfaceListener != null) {
            surfaceListener.onSurfaceAttached(s);
        }
    }

    protected final void detachSurface(Surface s) {
        // The stored surface is cleared, but the listener is still handed the surface being
        // detached.
        surface = null;
        if (surfaceListener != null) {
            surfaceListener.onSurfaceDetached(s);
        }
    }

    private SurfaceListener surfaceListener;
    /**
     * Returns itself for chaining.
     */
    public final VideoRendererBase setSurfaceListener(SurfaceListener listener) {
        surfaceListener = listener;
        if (surfaceListener != null && surface != null) {
            // notify a listener set after the surface already exists
            surfaceListener.onSurfaceAttached(surface);
        }
        return this;
    }

    public final void setSizeChangeFilter(SizeChangeFilter filter) {
        sizeChangeFilter = filter;
    }

    /**
     * Set the viewport status change listener
     *
     * @param listener viewport status change listener
     */
    public void setViewStatusListener(ViewStatusListener listener) {
        this.viewStatusListener = listener;
    }

    /**
     * Set the zoom control and observe its changes.
     *
     * @param control custom zoom control
     * @return itself
     */
    public final VideoRendererBase setZoomControl(ZoomController control) {

        if (zoomControl != null) {
            zoomControl.getModel().deleteObserver(zoomObserver);
        }
        zoomControl = control;
        // From now on, pan and zoom changes from this control drive zoomObserver and relayout.
        zoomControl.addObserver(zoomObserver);
        return this;
    }

    /**
     * Runs on the handler's thread. Width and height are the raw, unrotated video size.
     * Implementations read getZoom and getOffsetX/Y for the current zoom and pan.
     */
    @androidx.annotation.UiThread
    protected abstract void applyLayout(int viewWidth, int viewHeight, int videoWidth, int videoHeight, int rotation);
}
