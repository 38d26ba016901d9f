/*
 * Shows remote desktop video in a TextureView held inside a black FrameLayout. When the surface
 * texture becomes available, a Surface built from it is handed to the native renderer, the view
 * size goes to the zoom control, and a new video stream is requested. On destruction the renderer
 * is detached before the Surface is released. Zoom changes reach update through the Observer link
 * made in setZoomControl; update rebuilds the view transform and passes offset and zoom to the
 * renderer. setZoomControl must run before the surface becomes available, because the size
 * callback uses the zoom control.
 */
package com.galsario.remote.player;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;

import com.galsario.remote.SessionContext;
import com.galsario.remote.bean.ServerInfoBean;
import com.galsario.remote.player.support.VideoRenderNative;
import com.galsario.remote.zoom.ZoomControl;
import com.galsario.remote.zoom.ZoomState;

import java.util.Observable;
import java.util.Observer;

public class DesktopTextureView2 extends TextureView implements IDesktopRenderer, TextureView.SurfaceTextureListener, Observer {

    /**
     * Black-backed parent that holds this view at full size and is what getView hands out.
     */
    private final FrameLayout mWrapperView;
    /**
     * Base scale from remote size to view size, rebuilt on each size change; update copies it
     * before applying zoom and offset, so zoom never accumulates.
     */
    private final Matrix mScreenTransform = new Matrix();
    private final Matrix mViewTransform = new Matrix();
    private final VideoRenderNative mRenderer;
    private final SessionContext mSessionContext;
    private int mRemoteWidth, mRemoteHeight;
    private SurfaceTexture mSurfaceTexture;
    private Surface mSurface;

    private ZoomControl mZoomControl;

    public DesktopTextureView2(Context context, ServerInfoBean serverInfoBean, SessionContext ctx) {
        super(context);
        setSurfaceTextureListener(this);
        mSessionContext = ctx;
        mRemoteWidth = serverInfoBean.getWidth();
        mRemoteHeight = serverInfoBean.getHeight();
        mRenderer = new VideoRenderNative(ctx);
        mWrapperView = new FrameLayout(context);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        mWrapperView.addView(this, lp);
        mWrapperView.setBackgroundColor(Color.BLACK);
    }
    @Override
    public View getView() {
        return mWrapperView;
    }

    @Override
    public void setZoomControl(ZoomControl zoomctrl) {
        mZoomControl = zoomctrl;
        mZoomControl.setObserver(this);
        mZoomControl.setVideoSize(mRemoteWidth, mRemoteHeight);
    }

    @Override
    public boolean pause() {
        return false;
    }

    @Override
    public boolean resume() {
        return false;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        mSurfaceTexture = surfaceTexture;
        mSurface = new Surface(mSurfaceTexture);
        mRenderer.attachSurface(mSurface);
        onSurfaceTextureSizeChanged(surfaceTexture, width, height);
        mSessionContext.requestNewVideoStream();
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        mRenderer.detachSurface();
        mSurface.release();
        mSurfaceTexture = null;
        mSurface = null;
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        mZoomControl.setSurfaceSize(width, height);
        mScreenTransform.reset();
        // For example, a 1920x1080 remote desktop on a 960x540 view gives a scale of 2.0 on both
        // axes.
        mScreenTransform.setScale((float) mRemoteWidth / width, (float) mRemoteHeight / height);
        // Reapplies the current zoom over the new base scale; update ignores the null arguments.
        update(null, null);
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

    }


    @Override
    public void update(Observable observable, Object o) {
        ZoomState state = mZoomControl.getZoomState();
        mViewTransform.set(mScreenTransform);
        mViewTransform.postScale(state.getZoom(), state.getZoom());
        mViewTransform.postTranslate(state.getOffsetLeft(), state.getOffsetTop());
        setTransform(mViewTransform);
        mRenderer.setZoom(state.getOffsetLeft(), state.getOffsetTop(), state.getZoom());
    }
}
