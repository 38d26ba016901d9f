/*
 * Renders the remote desktop video with OpenGL ES 1.x by drawing a SurfaceTexture, attached to the
 * native renderer, onto a quad sized to the server screen. onSurfaceCreated creates the external
 * texture and the surface texture and hands it to VideoRenderNative. Each new frame triggers
 * onFrameAvailable and a render request, and onDrawFrame latches the frame and draws it with the
 * current pan and zoom. Zoom changes arrive from the ZoomControl as an Observer or through
 * setZoom; they are shared with the GL thread under this object's lock and also sent to the native
 * renderer. destroyContext releases the surface texture before the EGL context goes away.
 */
package com.galsario.remote.player;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLES10;
import android.opengl.GLES11;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.view.Surface;
import android.view.View;

import com.galsario.remote.SessionContext;
import com.galsario.remote.bean.ServerInfoBean;
import com.galsario.remote.player.support.VideoRenderNative;
import com.galsario.remote.utils.StLogger;
import com.galsario.remote.zoom.ZoomControl;
import com.galsario.remote.zoom.ZoomState;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Observable;
import java.util.Observer;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.opengles.GL10;

public class DesktopTextureView extends GLSurfaceView
        implements SurfaceTexture.OnFrameAvailableListener, GLSurfaceView.EGLContextFactory, GLSurfaceView.Renderer,
        IDesktopRenderer, Observer {
    private final static String TAG = "ST-Video";
    private static final StLogger LOG = StLogger.instance(TAG, 3);

    /**
     * SDK level from which the surface texture is wrapped in a Surface for the native renderer;
     * below it the SurfaceTexture itself is attached.
     */
    public static final int SURFACE_TEXTURE_MIN_SDK = 14;

    /**
     * External texture target that SurfaceTexture images are bound to; the texture is enabled and
     * bound on this target rather than GL_TEXTURE_2D.
     */
    private final static int GL_TEXTURE_EXTERNAL = 0x8D65;
    /**
     * Per-frame texture transform reported by the SurfaceTexture and loaded into the GL texture
     * matrix.
     */
    private final float[] transformMatrix = new float[16];

    private SurfaceTexture surfaceTexture;
    private Surface surface;
    private int textureId;
    /**
     * Set when the SurfaceTexture reports a frame and cleared only when a new SurfaceTexture is
     * created.
     */
    private boolean frameAvailable = false;

    private FloatBuffer vertexBuffer;
    private FloatBuffer texCoordBuffer;

    private ZoomControl zoomControl;
    /**
     * Pan offsets and scale, written by setZoom and read by onDrawFrame under the lock on this
     * object.
     */
    private float offsetX;
    private float offsetY;
    private float zoomScale;

    private SessionContext sessionContext;
    private VideoRenderNative renderNative;

    /**
     * Initialize DesktopTextureView with the corresponding server information.
     *
     * @param context       activity context
     * @param serverInfo    server info
     * @param sessionContext   video control data object
     */
    public DesktopTextureView(Context context, ServerInfoBean serverInfo, SessionContext sessionContext) {
        super(context);

        setZOrderMediaOverlay(true);
        // This class supplies its own EGL context so that destroyContext can release the surface
        // texture before the context is destroyed.
        setEGLContextFactory(this);
        setRenderer(this);
        // Draws only when requestRender is called, which happens on a new frame or a zoom change.
        setRenderMode(RENDERMODE_WHEN_DIRTY);

        zoomScale = 1f;
        this.sessionContext = sessionContext;

        float w = serverInfo.getWidth();
        float h = serverInfo.getHeight();

        renderNative = new VideoRenderNative(sessionContext);
        // 256 bytes hold 64 floats, of which only the first eight are used: four x,y corners in
        // server pixels. For a 1920x1080 server they are (0,0), (1920,0), (1920,1080) and
        // (0,1080), drawn as a triangle fan.
        vertexBuffer = ByteBuffer.allocateDirect(256).order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        vertexBuffer.put(new float[] { 0.0f, 0.0f, w, 0.0f, w, h, 0.0f, h });
        vertexBuffer.position(0);

        texCoordBuffer = ByteBuffer.allocateDirect(256).order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        // Texture coordinates pair with the corners in order, so the vertex at the origin samples
        // (0,1) and the one at (w,h) samples (1,0); the SurfaceTexture transform is applied on
        // top.
        texCoordBuffer.put(new float[] { 0.0f, 1.0f, 1.0f, 1.0f, 1.0f, 0.0f, 0.0f, 0.0f });
        texCoordBuffer.position(0);
    }

    @Override
    public void setZoomControl(ZoomControl zoomControl) {
        // Subscribes to zoom changes, which update passes on to setZoom.
        zoomControl.addObserver(this);
        this.zoomControl = zoomControl;
    }

    @Override
    public void update(Observable observable, Object data) {
        // Only a ZoomState may notify this observer; any other Observable fails the cast.
        ZoomState zoomState = (ZoomState) observable;
        setZoom(zoomState.getOffsetLeft(), zoomState.getOffsetTop(), zoomState.getZoom());
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        GLES10.glClear(GLES10.GL_COLOR_BUFFER_BIT);

        // Until a frame has arrived, the view only shows the clear color.
        if (frameAvailable && surfaceTexture != null) {
            // Latches the newest frame into the texture; this has to run on the GL thread that
            // owns the context.
            surfaceTexture.updateTexImage();
            surfaceTexture.getTransformMatrix(transformMatrix);

            GLES10.glMatrixMode(GLES10.GL_TEXTURE);
            GLES10.glLoadMatrixf(transformMatrix, 0);

            float translateX;
            float translateY;
            float scaleFactor;
            // Copies all three values under one lock so that a concurrent setZoom cannot mix old
            // and new values within one frame.
            synchronized (this) {
                translateX = offsetX;
                translateY = offsetY;
                scaleFactor = zoomScale;
            }

            GLES10.glMatrixMode(GLES10.GL_MODELVIEW);
            GLES10.glLoadIdentity();
            // Translate then scale maps a server point p to offset + scale * p. With offset
            // (-100,-50) and scale 2, server point (100,100) lands at view pixel (100,150).
            GLES10.glTranslatef(translateX, translateY, 0.0f); // Translate first, then scale
            GLES10.glScalef(scaleFactor, scaleFactor, 1.0f);
            GLES10.glVertexPointer(2, GLES10.GL_FLOAT, 0, vertexBuffer);
            GLES10.glTexCoordPointer(2, GLES10.GL_FLOAT, 0, texCoordBuffer);
            GLES10.glDrawArrays(GLES10.GL_TRIANGLE_FAN, 0, 4);
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        LOG.d("DesktopTextureView::onSurfaceChanged" + " width:" + width + " height:" + height);

        GLES10.glViewport(0, 0, width, height);
        GLES10.glMatrixMode(GLES10.GL_PROJECTION);
        GLES10.glLoadIdentity();
        // Top and bottom are swapped so y grows downward: one unit is one view pixel with the
        // origin at the top-left, matching the server-pixel quad.
        GLES10.glOrthof(0.0f, width, height, 0.0f, 0.0f, 1.0f);

        if (zoomControl != null) {
            // Passes on the view size at every surface change; if no ZoomControl was set
            // beforehand, the size is only logged as missing.
            zoomControl.setViewSize(width, height);
        } else {
            LOG.w("DesktopTextureView::onSurfaceChanged ZoomControl not found");
        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        LOG.d("DesktopTextureView::onSurfaceCreated");

        GLES10.glEnable(GL_TEXTURE_EXTERNAL);
        GLES10.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        GLES10.glClear(GLES10.GL_COLOR_BUFFER_BIT);
        GLES10.glColor4f(0.0f, 0.0f, 0.0f, 1.0f);
        GLES10.glEnableClientState(GLES10.GL_VERTEX_ARRAY);
        GLES10.glEnableClientState(GLES10.GL_TEXTURE_COORD_ARRAY);

        // Create texture
        int[] textures = new int[1];
        GLES10.glGenTextures(1, textures, 0);
        textureId = textures[0];
        // Runs after the texture name exists, because the SurfaceTexture is created on that name.
        createSurfaceTexture();
        GLES10.glBindTexture(GL_TEXTURE_EXTERNAL, textureId);
        GLES10.glTexParameterf(GL_TEXTURE_EXTERNAL, GL10.GL_TEXTURE_MIN_FILTER, (float) GL10.GL_LINEAR);
        GLES10.glTexParameterf(GL_TEXTURE_EXTERNAL, GL10.GL_TEXTURE_MAG_FILTER, (float) GL10.GL_LINEAR);
        // GL_REPLACE makes the texture color replace the black glColor instead of being modulated
        // by it.
        GLES11.glTexEnvi(GLES10.GL_TEXTURE_ENV, GLES10.GL_TEXTURE_ENV_MODE, GLES10.GL_REPLACE);
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        // Only flags the frame and schedules a draw; the texture update itself is left to
        // onDrawFrame on the GL thread.
        frameAvailable = true;
        requestRender();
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

    // Creates the surface texture and attaches it to the native renderer
    private void createSurfaceTexture() {
        // An existing surface texture makes this return early; destroyContext is what clears it so
        // the next onSurfaceCreated builds a new one.
        if (surfaceTexture != null) {
            LOG.w("DesktopTextureView::createSurfaceTexture previous SurfaceTexture not released");
            return;
        }

        surfaceTexture = new SurfaceTexture(textureId);
        surfaceTexture.setOnFrameAvailableListener(this);
        frameAvailable = false;

        if (surfaceTexture != null) {
            if (Build.VERSION.SDK_INT >= SURFACE_TEXTURE_MIN_SDK) {
                surface = new Surface(surfaceTexture);
                renderNative.attachSurface(surface);
            } else {
                // Below the SDK threshold, a nonzero result from the native attach is treated as
                // unsupported and throws.
                if (renderNative.attachSurfaceTexture(surfaceTexture) != 0) {
                    throw new IllegalArgumentException("surface texture not supported");
                }
            }
            // After each new attach, the session is asked for a new video stream.
            sessionContext.requestNewVideoStream();
        } else {
            LOG.d("DesktopTextureView::onSurfaceCreated mAppHaveSurface=false");
        }
    }

    // Detaches and releases the surface texture
    private void destroySurfaceTexture() {
        if (surfaceTexture == null) {
            LOG.w("DesktopTextureView::destroySurfaceTexture no SurfaceTexture to destroy");
            return;
        }

        // The native side lets go of the surface before the Surface and SurfaceTexture are
        // released.
        renderNative.detachSurface();
        if (surface != null) {
            surface.release();
            surface = null;
        }
        surfaceTexture.release();
        surfaceTexture = null;
    }

    @Override
    public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig eglConfig) {
        LOG.v("DesktopTextureView::createContext");
        // Creates a context with no shared context and the default attribute list.
        return egl.eglCreateContext(display, eglConfig, EGL10.EGL_NO_CONTEXT, null);
    }

    @Override
    public void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context) {
        LOG.v("DesktopTextureView::destroyContext");
        // Runs while the context still exists, before it is destroyed.
        destroySurfaceTexture();
        egl.eglDestroyContext(display, context);
    }

    @Override
    public void applyRenderOptions(RenderOptions opts) {
        // Always requests z-order on top, whatever the options passed in.
        opts.zOrderOnTop = true;
    }

    @Override
    public void setZoom(float transX, float transY, float scaleF) {
        synchronized(this) {
            offsetX = transX;
            offsetY = transY;
            zoomScale = scaleF;
        }
        // Also forwards the values to the native renderer, then schedules a redraw.
        renderNative.setZoom(offsetX, offsetY, zoomScale);
        requestRender();
    }
}
