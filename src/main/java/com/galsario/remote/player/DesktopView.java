/*
 * Shows the remote desktop on a SurfaceView whose surface lifecycle drives the native video
 * pipeline. displayMode selects the path. Mode 1 hands drawing to a RenderThread that receives the
 * surface holder and zoom updates, and mode 3 passes the Surface straight to native code and
 * forwards zoom updates to it. Other modes only start and stop native video. In mode 1,
 * surfaceChanged relies on the thread that surfaceCreated started.
 */
package com.galsario.remote.player;

import android.content.Context;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.galsario.remote.JNILib;
import com.galsario.remote.bean.ServerInfoBean;
import com.galsario.remote.utils.StLogger;
import com.galsario.remote.zoom.ZoomControl;
import com.galsario.remote.zoom.ZoomState;

import java.util.Observable;
import java.util.Observer;

public class DesktopView extends SurfaceView implements SurfaceHolder.Callback, IDesktopRenderer, Observer {
    private final static String TAG = "ST-View";
    private static final StLogger LOG = StLogger.instance(TAG, 3);
    private RenderThread renderThread;
    private int displayMode;

    /**
     * Server screen size from the constructor, used only to size the RenderThread; surfaceChanged
     * receives the view size in parameters with the same names.
     */
    private int width, height;
    private ZoomControl zoomControl;

    private boolean zOrderOnTop;

    /**
     * Initialize DesktopView with the corresponding server information.
     *
     * @param context
     *            the activity context
     * @param serverInfo
     *            server info
     * @param videoMode
     *            video mode
     */
    public DesktopView(Context context, ServerInfoBean serverInfo, int videoMode) {
        super(context);
        getHolder().addCallback(this);
        width = serverInfo.getWidth();
        height = serverInfo.getHeight();
        displayMode = videoMode;
        // Only mode 3 asks not to be on top; applyRenderOptions reports this value.
        zOrderOnTop = (displayMode != 3);
    }

    @Override
    public void setZoomControl(ZoomControl zoomControl) {
        this.zoomControl = zoomControl;
    }

    /*******************************************************************
     * SurfaceHolder.Callback
     *******************************************************************/
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        LOG.d("DesktopView::surfaceCreated+");

        // Native video is initialized and started for every mode before the mode-specific setup.
        JNILib.nativeVideoInit();
        JNILib.nativeVideoStart();

        switch (displayMode) {
            case 1:
                renderThread = new RenderThread(getHolder(), width, height);
                renderThread.start();
                if (zoomControl != null) {
                    // In this mode the render thread itself observes zoom changes.
                    zoomControl.addObserver(renderThread);
                }
                break;
            case 3:
                JNILib.nativeVideoSetSurface(holder.getSurface());
                if (zoomControl != null) {
                    zoomControl.addObserver(this);
                    // In mode 3 this view observes zoom itself, and zoom animation is turned off.
                    zoomControl.setAnimationEnabled(false);
                }
                break;
            default:
                break;
        }

        LOG.d("DesktopView::surfaceCreated-");
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        LOG.d("DesktopView::surfaceChanged+" + " format:" + format + " width:" + width + " height:" + height);

        switch (displayMode) {
            case 1:
                JNILib.nativeVideoSetSurfaceSize(width, height);
                // Both native code and the thread get the view size; renderThread is non-null here
                // only because surfaceCreated ran in mode 1.
                renderThread.setSurfaceSize(width, height);
                break;
            case 3:
                // The surface is handed to native code again on every change.
                JNILib.nativeVideoSetSurface(holder.getSurface());
                break;
            default:
                break;
        }

        if (zoomControl != null) {
            // Runs for every mode.
            zoomControl.setViewSize(width, height);
        }

        LOG.d("DesktopView::surfaceChanged-");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        LOG.d("DesktopView::surfaceDestroyed+");

        JNILib.nativeVideoStop();

        switch (displayMode) {
            case 1:
                if (zoomControl != null) {
                    // Unregistering before quit stops further zoom updates from reaching the
                    // stopped thread.
                    zoomControl.removeObserver(renderThread);
                }
                renderThread.quit();
                // Cleared so that setZoom falls back to the native zoom call.
                renderThread = null;
                break;
            case 3:
                break;
            default:
                break;
        }

        LOG.d("DesktopView::surfaceDestroyed-");
    }

    @Override
    public void update(Observable observable, Object data) {
        ZoomState zoomState = (ZoomState) observable;
        LOG.v("DesktopView::update" + " zoom:" + zoomState.getZoom()
                + " offsetLeft:" + zoomState.getOffsetLeft() + " offsetTop:" + zoomState.getOffsetTop());
        // Offsets and zoom go straight to native code; this is the mode 3 path.
        JNILib.nativeOnZoom(zoomState.getOffsetLeft(), zoomState.getOffsetTop(), zoomState.getZoom());
    }

    public void setSizeChanged(int w, int h, int oldw, int oldh) {
    }

    @Override
    public View asView() {
        return this;
    }

    @Override
    public boolean isZoomable() {
        return true;
    }

    @Override
    public boolean isPannable() {
        return true;
    }

    @Override
    public void applyRenderOptions(RenderOptions opts) {
        opts.zOrderOnTop = zOrderOnTop;
    }

    @Override
    public void setZoom(float offsetLeft, float offsetTop, float zoom) {
        // A live render thread in mode 1 receives the zoom; otherwise, including after
        // surfaceDestroyed, it goes to native code.
        if (renderThread != null) {
            renderThread.setZoom(offsetLeft, offsetTop, zoom);
        } else {
            JNILib.nativeOnZoom(offsetLeft, offsetTop, zoom);
        }
    }
}
