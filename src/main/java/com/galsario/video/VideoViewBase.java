/*
 * Tracks view size, video size, rotation, zoom and pan, and re-renders when one of them changes.
 * setVideoSize, setViewSize (fed by the subclass surface callbacks) and the zoom model observer
 * each end in applyLayout. applyLayout lets a LayoutInterceptor take over or else runs the
 * subclass renderLayout on the handler's thread. For 90 and 270 degree rotation, width and height
 * are swapped before they reach the ZoomController, the StatusListener and the interceptor. An
 * attached surface is forwarded to the SurfaceCallback and replayed to one set later.
 */
package com.galsario.video;

import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import androidx.annotation.UiThread;

import app.zoom.ZoomController;
import app.zoom.ZoomModel;

import java.util.Observable;
import java.util.Observer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A basic video view implementation that respond to scale and translate properly
 */
public abstract class VideoViewBase {
    private final Logger logger = LoggerFactory.getLogger("ST-Video");

    @UiThread
    protected abstract void renderLayout(int viewWidth, int viewHeight, int videoWidth, int videoHeight,
                                         int rotation);
    /**
     * let parent get Surface object
     */
    public interface SurfaceCallback {
        void onSurfaceAvailable(Surface surface);
        void onSurfaceReleased(Surface surface);
    }

    public interface LayoutInterceptor {
        boolean interceptLayout(int viewWidth, int viewHeight, int videoWidth, int videoHeight,
                                int rotation,
                                float zoomRatio, float offsetX, float offsetY);
    }

    public interface StatusListener {
        void onVideoSizeChanged(int oldRotatedWidth, int oldRotatedHeight,
                                int newRotatedWidth, int newRotatedHeight,
                                int viewWidth, int viewHeight);

        /**
         * call if the video view size has changed
         */
        void onViewChanged(int oldViewWidth, int oldViewHeight,
                           int newViewWidth, int newViewHeight,
                           float zoomRatio, int offsetX, int offsetY,
                           int rotatedW, int rotatedH);

    }

    private SurfaceCallback surfaceCallback;
    private LayoutInterceptor layoutInterceptor;
    private StatusListener statusListener;

    protected VideoViewBase() {
        logger.trace("");

        // new Handler() binds to the constructing thread's Looper and throws if that thread has
        // none, so views must be built on a Looper thread; applyLayout runs renderLayout only on
        // that thread.
        handler=new Handler();
    }

    private ZoomController zoomControl;
    /**
     * zoom and the offsets keep their default 0 until the observer first fires; only the observer
     * writes them.
     */
    private float zoom;
    private int offsetX;
    private int offsetY;
    protected final int getOffsetX() {
        return offsetX;
    }
    protected final int getOffsetY() {
        return offsetY;
    }
    protected final float getZoom() {
        return zoom;
    }
    private final Observer zoomControlObserver=new Observer(){
        @Override
        public void update(Observable observable, Object o) {
            // The cast assumes whatever Observable notifies this observer is a ZoomModel; any
            // other type throws ClassCastException.
            ZoomModel model= (ZoomModel) observable;
            offsetX =model.getPanX();
            offsetY =model.getPanY();

            zoom=model.getRatio();
            applyLayout();
        }
    };

    private Surface surface;
    private int videoWidth;
    private int videoHeight;
    private int rotation;

    /**
     * Video size after rotation, as handed to the ZoomController, the StatusListener and the
     * interceptor.
     */
    private int rotatedWidth;
    private int rotatedHeight;
    private int viewWidth;
    private int viewHeight;
    private final Handler handler;

    /**
     * A true return from the interceptor skips rendering entirely. The interceptor gets the
     * rotated video size, while renderLayout gets the unrotated size plus the rotation.
     */
    private void applyLayout() {
        if (layoutInterceptor != null) {
            if (layoutInterceptor.interceptLayout(viewWidth, viewHeight, rotatedWidth, rotatedHeight, rotation,
                    getZoom(), getOffsetX(), getOffsetY())) {
                // task consumed
                return;
            }
        }

        // The task reads the fields when it runs, not when it is posted, so a posted render uses
        // the latest sizes.
        Runnable task = new Runnable() {
            @Override
            public void run() {
                renderLayout(viewWidth, viewHeight, videoWidth, videoHeight, rotation);
            }
        };

        // Runs inline on the handler's thread; from any other thread it is posted, and the caller
        // returns before rendering happens.
        if (handler.getLooper() == Looper.myLooper()) {
            task.run();
        } else {
            handler.post(task);
        }
    }

    /**
     * Set the video size and rotation of the underlying video.
     */
    public void setVideoSize(int w, int h, int rotation) {
        // Identical values return early without touching listeners, the zoom controller or the
        // layout.
        if (videoWidth == w && videoHeight == h && this.rotation == rotation) {
            // no actual change
            return;
        }

        logger.trace("width:{} height:{} rotation:{}, mZoomControl:{}",
                w, h, rotation,
                zoomControl);

        videoWidth = w;
        videoHeight = h;
        this.rotation = rotation;

        int oldRotatedWidth = rotatedWidth;
        int oldRotatedHeight = rotatedHeight;


        // A 1920x1080 video at -90 or 450 degrees normalizes to 270 or 90, so both become
        // 1080x1920.
        int deg = rotation;
        while (deg < 0) {
            deg += 360;
        }
        deg %= 360;
        if (90 == deg || 270 == deg) {
            rotatedWidth = h;
            rotatedHeight = w;
        } else {
            rotatedWidth = w;
            rotatedHeight = h;
        }

        // The controller and onVideoSizeChanged are only updated when a zoom controller is set,
        // but the layout is reapplied either way.
        if (zoomControl != null) {
            zoomControl.setVideoSize(rotatedWidth, rotatedHeight);
            zoomControl.setSurfaceSize(viewWidth, viewHeight);

            if (statusListener != null) {
                statusListener.onVideoSizeChanged(oldRotatedWidth, oldRotatedHeight,
                        rotatedWidth, rotatedHeight,
                        viewWidth, viewHeight);
            } else {
                logger.warn("OnSessionViewStatusChangeListener null Exception");
            }
        }

        applyLayout();
    }

    /**
     * Set the view size of the inner video view layout.
     * <p>
     * Call by {@link TextureView.SurfaceTextureListener#onSurfaceTextureSizeChanged(SurfaceTexture, int, int)}
     * or {@link SurfaceHolder.Callback#surfaceChanged(SurfaceHolder, int, int, int)}
     *
     * @param w view width
     * @param h view height
     */
    public final void setViewSize(int w, int h) {
        logger.trace("width:{} height:{}", w, h);

        // Same-size calls return early without notifying or relaying out.
        if (viewWidth == w && viewHeight == h) {
            // no actual change
            return;
        }

        int oldViewWidth = viewWidth;
        int oldViewHeight = viewHeight;
        viewWidth = w;
        viewHeight = h;

        if (zoomControl != null) {
            // Ratio and pan are read before the controller gets the new sizes, so onViewChanged
            // reports the model values from before that update.
            ZoomModel model = zoomControl.getModel();
            float ratio = model.getRatio();
            int panX = model.getPanX();
            int panY = model.getPanY();

            zoomControl.setSurfaceSize(viewWidth, viewHeight);
            zoomControl.setVideoSize(rotatedWidth, rotatedHeight);
            if (statusListener != null) {
                statusListener.onViewChanged(oldViewWidth, oldViewHeight,
                        viewWidth, viewHeight,
                        ratio, panX, panY,
                        rotatedWidth, rotatedHeight);
            } else {
                logger.warn("OnSessionViewStatusChangeListener null Exception");
            }
        }

        applyLayout();
    }

    protected final void attachSurface(Surface newSurface) {
        // Kept so setSurfaceCallback can replay it to a callback set after the surface appeared.
        surface = newSurface;
        if (surfaceCallback != null) {
            surfaceCallback.onSurfaceAvailable(surface);
        }
    }

    protected final void detachSurface(Surface oldSur) {
        // Cleared before notifying, so a callback set later is not offered this surface; the old
        // surface is still passed so the receiver can match it.
        surface = null;
        if (surfaceCallback != null) {
            surfaceCallback.onSurfaceReleased(oldSur);
        }
    }

    /**
     * Return us back the drawable surface object for you to use, or lost it.
     */
    public final VideoViewBase setSurfaceCallback(SurfaceCallback callback) {
        // Replays an already attached surface at once; a null callback just stops future
        // notifications.
        surfaceCallback = callback;

        if (surfaceCallback != null && surface != null) {
            surfaceCallback.onSurfaceAvailable(surface);
        }

        return this;
    }

    /**
     * Set an interception that will be execute before {@link #renderLayout(int, int, int, int, int)}
     */
    public final void setLayoutInterceptor(LayoutInterceptor interceptor) {
        // Takes effect on the next applyLayout; nothing is relaid out here.
        layoutInterceptor = interceptor;
    }

    /**
     * Set an view state change listener that receive the status event such as view size change, video size change.
     */
    public void setStatusListener(StatusListener listener) {
        statusListener = listener;
    }

    /**
     * The observer is removed from the previous controller's model before the new one is stored.
     * control must be non-null since addObserver is called on it unconditionally, and no layout
     * happens until the model next notifies.
     */
    public final VideoViewBase setZoomControl(ZoomController control) {
        if (zoomControl != null) {
            zoomControl.getModel().deleteObserver(zoomControlObserver);
        }
        zoomControl = control;

        zoomControl.addObserver(zoomControlObserver);
        return this;
    }

}
