/*
 * Renders frames from one input SurfaceTexture onto any number of output Surfaces with OpenGL ES
 * 1.x, running every EGL and GL call on a dedicated "render" HandlerThread. The constructor queues
 * EGL display setup and config choice, start queues context creation, and addSurface wraps each
 * caller Surface in an EGL window surface. The input texture and its Surface are created once a
 * context, a non-zero setSize size and a usable output surface all exist, and that input Surface
 * is handed to the SurfaceListener given at construction. Each arriving frame updates the shared
 * texture and matrix and notifies the frame listeners, and drawSurface draws that texture to one
 * output with its own rotation and crop. Removing the last output, or stopping, releases the input
 * side again.
 */
package com.galsario.media.video;

import android.annotation.TargetApi;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES10;
import android.opengl.GLES11;
import android.opengl.GLES11Ext;
import android.opengl.GLException;
import android.opengl.GLUtils;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.Surface;

import java.io.Closeable;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.media.video.EglInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Public methods that touch EGL or GL post a Runnable to handler, so that work runs in call order
 * on the one render thread; only addDrawCallback and removeDrawCallback act directly on the
 * caller's thread.
 */
@TargetApi(17)
public class GlRenderer implements SurfaceListener.DrawListener {
    private static final Logger LOG = LoggerFactory.getLogger("ST-Media");
    /**
     * Bound to the looper of the "render" HandlerThread; onFrameAvailable compares against this
     * looper to reject calls from any other thread.
     */
    private final Handler handler;
    private SurfaceTexture surfaceTexture;
    private Surface inputSurface;
    /**
     * Written only inside the setSize runnable; zero in either dimension makes setupInputSurface
     * refuse to create the input side, and drawSurface uses these as the reference frame when
     * mapping a crop.
     */
    private int width;
    private int height;
    /**
     * Stays null until the init runnable picks a config, and start refuses to create a context
     * while it is null.
     */
    private EGLConfig eglConfig;
    /**
     * These static flags are read inside the init runnable and setupInputSurface, so they only
     * take effect if set before that work runs.
     */
    public static boolean logEglExtensions = false;
    public static boolean logEglConfigs = false;
    public static boolean logGlExtensions = false;

    /**
     * Keyed by the caller's Surface; read and written only on the render thread, which is why a
     * plain HashMap is enough.
     */
    private final Map<Surface, OutputSurface> outputs = new HashMap<Surface, OutputSurface>();

    /**
     * Copy-on-write lets callers add or remove listeners from any thread while onFrameAvailable
     * iterates on the render thread.
     */
    private final List<SurfaceListener.DrawListener.OnDrawCallback> frameListeners = new CopyOnWriteArrayList<>();

    private EGLContext eglContext = EGL14.EGL_NO_CONTEXT;
    private EGLDisplay eglDisplay = EGL14.EGL_NO_DISPLAY;
    /**
     * Refilled from the SurfaceTexture on each frame and loaded as the GL texture matrix in
     * drawSurface; every output shares this one matrix.
     */
    private final float[] texMatrix = new float[16];
    /**
     * Zero means no texture exists; releaseInputSurface uses zero as its sentinel, and
     * vertexBufferId follows the same rule.
     */
    private int textureId;
    private int vertexBufferId;
    /**
     * Read once inside the init runnable, so assigning a different chooser only matters if it
     * happens before that runnable runs.
     */
    public ConfigChooser configChooser;
    /**
     * May be null; when present it receives the input Surface in setupInputSurface and gets it
     * back via removeSurface in releaseInputSurface.
     */
    private final SurfaceListener encoder;

    /**
     * EGL attribute key that RecordableConfigChooser appends with the value 1.
     */
    private static final int RECORDABLE_ATTRIB = 0x3142;

    /**
     * Registered with handler in setupInputSurface, so frame callbacks arrive on the render thread
     * where the GL context lives.
     */
    private final SurfaceTexture.OnFrameAvailableListener frameAvailableListener = new SurfaceTexture.OnFrameAvailableListener() {
        @Override
        public synchronized void onFrameAvailable(SurfaceTexture surfaceTexture) {
            if (handler.getLooper() != Looper.myLooper()) {
                throw new RuntimeException("Should run in GL thread");
            }

            // On API 26+ a released texture reports itself; on older releases a stale callback is
            // detected by comparing against the current field, which releaseInputSurface sets to
            // null. The parameter shadows the field, hence the qualified GlRenderer.this.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (surfaceTexture.isReleased()) {
                    return;
                }
            } else {
                if (surfaceTexture != GlRenderer.this.surfaceTexture) {
                    return;
                }
            }

            // updateTexImage needs a current GL context on this thread, which setupInputSurface or
            // an earlier drawSurface left current; it latches the newest buffer into textureId.
            surfaceTexture.updateTexImage();
            // The matrix is stored before listeners run, so any drawSurface they trigger samples
            // the new frame with its matching transform.
            surfaceTexture.getTransformMatrix(texMatrix);
            for (SurfaceListener.DrawListener.OnDrawCallback cb : frameListeners) {
                if (cb != null) {
                    cb.onDraw();
                }
            }
        }
    };

    /**
     * Starts the render thread and queues initialisation; anything thrown inside that runnable
     * surfaces on the render thread, not to this constructor's caller.
     */
    public GlRenderer(SurfaceListener listener) {
        LOG.trace("renderer:{}", listener);
        this.encoder = listener;
        this.configChooser = new RecordableConfigChooser();

        final HandlerThread thread = new HandlerThread("render");
        thread.start();
        handler = new Handler(thread.getLooper());

        // Work queued on handler runs in FIFO order, so later addSurface and start runnables see
        // the display and config set here, provided this one completed.
        handler.post(new Runnable() {
            @Override
            public void run() {
                LOG.trace("onInit");
                eglDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);

                final int[] major = new int[1];
                final int[] minor = new int[1];
                if (!EGL14.eglInitialize(eglDisplay, major, 0, minor, 0)) {
                    int err = EGL14.eglGetError();
                    throw new GLException(err, "eglInitialize failed 0x" + Integer.toHexString(err) + "(" + GLUtils.getEGLErrorString(err) + ")");
                }

                LOG.debug("EGL Major:<{}> Minor:<{}>", major[0], minor[0]);
                LOG.debug("EGL Vendor:<{}>", EGL14.eglQueryString(eglDisplay, EGL14.EGL_VENDOR));
                LOG.debug("EGL Version:<{}>", EGL14.eglQueryString(eglDisplay, EGL14.EGL_VERSION));
                LOG.debug("EGL ClientAPI:<{}>", EGL14.eglQueryString(eglDisplay, EGL14.EGL_CLIENT_APIS));
                if (logEglExtensions) {
                    String extensions = EGL14.eglQueryString(eglDisplay, EGL14.EGL_EXTENSIONS);
                    String[] exts = extensions.split(" ");
                    LOG.debug("EGL Extensions:{}", exts.length);
                    for (int i = 0; i < exts.length; ++i) {
                        LOG.debug("EGL Extensions[" + i + "]:" + exts[i]);
                    }
                }
                // Two-pass query: the first call with a null array only fills count, the second
                // fills an array of that size.
                if (logEglConfigs) {
                    int[] count = new int[1];
                    EGL14.eglGetConfigs(eglDisplay, null, 0, 0, count, 0);
                    LOG.debug("EGL Configs:{}", count[0]);
                    EGLConfig[] configs = new EGLConfig[count[0]];
                    EGL14.eglGetConfigs(eglDisplay, configs, 0, count[0], count, 0);
                    for (int i = 0; i < configs.length; ++i) {
                        LOG.debug("EGL Config[{}]:{}\n{}", i, Integer.toHexString(configs[i].hashCode()), EglInfo.describeConfig(eglDisplay, configs[i]));
                    }
                }

                // Asks for at most one matching config and uses the first match.
                int[] num_config = new int[1];
                final int[] configAttr = configChooser.getConfigAttribs();
                EGLConfig[] configs = new EGLConfig[1];
                // A failed call and zero matches are separate cases; both throw with a description
                // of the display's configs attached as the cause.
                if (!EGL14.eglChooseConfig(eglDisplay, configAttr, 0, configs, 0, 1, num_config, 0)) {
                    int err = EGL14.eglGetError();
                    throw new RuntimeException("eglChooseConfig failed 0x" + Integer.toHexString(err) + "(" + GLUtils.getEGLErrorString(err) + ")", EglInfo.describeConfigs(eglDisplay));
                }
                if (num_config[0] == 0) {
                    throw new RuntimeException("eglChooseConfig no config available", EglInfo.describeConfigs(eglDisplay));
                }
                eglConfig = configs[0];
                LOG.debug("Choose EGL Config:{}\n{}", Integer.toHexString(eglConfig.hashCode()), EglInfo.describeConfig(eglDisplay, eglConfig));
            }
        });
    }

    /**
     * Equal sizes are a no-op. The new size reaches the SurfaceTexture only when setupInputSurface
     * next creates the input side; drawSurface reads it for crop mapping.
     */
    public void setSize(final int width, final int height) {
        LOG.trace("width:{} height:{}", width, height);
        handler.post(new Runnable() {
            @Override
            public void run() {
                LOG.trace("onSetSize width:{} height:{}", width, height);
                if (GlRenderer.this.width == width && GlRenderer.this.height == height) {
                    return;
                }
                GlRenderer.this.width = width;
                GlRenderer.this.height = height;
            }
        });
    }

    /**
     * Holds one caller Surface's EGL window surface plus the per-output rotation, crop and
     * after-draw callback, all changed only on the render thread. Width and height come from EGL
     * once, at construction.
     */
    private static class OutputSurface implements Closeable {
        private final EGLDisplay eglDisplay;
        private final int width;
        private final int height;
        private int rotation;
        private SurfaceListener.DrawListener.OnDrawCallback callback;
        private Rect crop;

        private EGLSurface eglSurface = EGL14.EGL_NO_SURFACE;

        public OutputSurface(@NonNull EGLDisplay eglDisplay,
                             @NonNull EGLConfig eglConfig,
                             @NonNull Surface surface) {
            LOG.trace("0x{} eglDisplay:{} eglConfig:{} surface:{}",
                    Integer.toHexString(this.hashCode()),
                    eglDisplay,
                    eglConfig,
                    surface);
            this.eglDisplay = eglDisplay;
            // A creation failure is only logged; eglSurface stays EGL_NO_SURFACE, and both
            // setupInputSurface and drawSurface skip such an output.
            this.eglSurface = EGL14.eglCreateWindowSurface(eglDisplay, eglConfig, surface, new int[]{EGL14.EGL_NONE}, 0);
            if (this.eglSurface == EGL14.EGL_NO_SURFACE) {
                int err = EGL14.eglGetError();
                LOG.error("eglCreateWindowSurface failed 0x" + Integer.toHexString(err) + "(" + GLUtils.getEGLErrorString(err) + ")");
            }
            LOG.trace("eglSurface:{}", this.eglSurface);

            // Index 0 receives the width and index 1 the height; a failed query leaves that entry
            // at 0.
            int[] v = new int[2];
            if (!EGL14.eglQuerySurface(eglDisplay, this.eglSurface, EGL14.EGL_WIDTH, v, 0)) {
                int err = EGL14.eglGetError();
                LOG.error("eglQuerySurface EGL_WIDTH failed 0x" + Integer.toHexString(err) + "(" + GLUtils.getEGLErrorString(err) + ")");
            }

            if (!EGL14.eglQuerySurface(eglDisplay, this.eglSurface, EGL14.EGL_HEIGHT, v, 1)) {
                int err = EGL14.eglGetError();
                LOG.error("eglQuerySurface EGL_HEIGHT failed 0x" + Integer.toHexString(err) + "(" + GLUtils.getEGLErrorString(err) + ")");
            }
            width = v[0];
            height = v[1];
            LOG.trace("width:{} height:{}", this.width, this.height);
        }

        public SurfaceListener.DrawListener.OnDrawCallback getCallback() {
            return callback;
        }

        public Rect getCrop() {
            return crop;
        }

        public EGLSurface getEglSurface() {
            return eglSurface;
        }

        /**
         * Resetting to EGL_NO_SURFACE makes a second close a no-op.
         */
        @Override
        public void close() {
            LOG.trace("0x{} eglSurface:{}",
                    Integer.toHexString(this.hashCode()),
                    this.eglSurface);
            if (eglSurface != EGL14.EGL_NO_SURFACE) {
                EGL14.eglDestroySurface(eglDisplay, eglSurface);
                eglSurface = EGL14.EGL_NO_SURFACE;
            }
        }

        public int getHeight() {
            return height;
        }

        public int getRotation() {
            return rotation;
        }

        public int getWidth() {
            return width;
        }

        public void setCallback(@Nullable SurfaceListener.DrawListener.OnDrawCallback callback) {
            this.callback = callback;
        }

        public void setCrop(@Nullable Rect rect) {
            this.crop = rect;
        }

        public void setRotation(int rotation) {
            this.rotation = rotation;
        }
    }

    /**
     * Creates the external texture, its SurfaceTexture and input Surface, and the vertex buffer.
     * It returns without creating anything if there is no context, no non-zero size, an input
     * already exists, or the given EGL surface is unusable. An output surface is made current
     * first because GL objects can only be created with a current context.
     */
    private void setupInputSurface(final EGLSurface eglSurface) {
        LOG.trace("");
        if (eglContext == EGL14.EGL_NO_CONTEXT) {
            LOG.warn("no context");
            return;
        }
        if (width == 0 || height == 0) {
            LOG.warn("no valid size");
            return;
        }
        if (surfaceTexture != null || inputSurface != null) {
            LOG.warn("already created");
            return;
        }

        if (eglSurface == EGL14.EGL_NO_SURFACE) {
            LOG.warn("no egl surface");
            return;
        }
        if (!EGL14.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext)) {
            int err = EGL14.eglGetError();
            LOG.error("eglMakeCurrent failed 0x" + Integer.toHexString(err) + "(" + GLUtils.getEGLErrorString(err) + ")");
            return;
        }

        // Info queries are wrapped so a failure, such as a null extension string reaching split,
        // only logs and setup continues.
        try {
            LOG.debug("GLES Vendor:<{}>", GLES10.glGetString(GLES10.GL_VENDOR));
            LOG.debug("GLES Renderer:<{}>", GLES10.glGetString(GLES10.GL_RENDERER));
            LOG.debug("GLES Version:<{}>", GLES10.glGetString(GLES10.GL_VERSION));
            if (logGlExtensions) {
                String extensions = GLES10.glGetString(GLES10.GL_EXTENSIONS);
                String[] exts = extensions.split(" ");

                LOG.debug("GLES Extensions:{}", exts.length);
                for (int i = 0; i < exts.length; ++i) {
                    LOG.debug("GLES Extensions[" + i + "]:" + exts[i]);
                }
            }
            int[] v = new int[1];
            GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, v, 0);
            LOG.debug("GLES MaxTextureSize:<{}>", v[0]);
            GLES10.glGetIntegerv(GLES10.GL_MAX_VIEWPORT_DIMS, v, 0);
            LOG.debug("GLES MaxViewPortDims:<{}>", v[0]);
        } catch (Exception e) {
            LOG.warn("Failed to read GLES info - {}", e.getMessage());
        }

        // External OES textures accept only clamp-to-edge wrapping; nearest filtering is set for
        // both minification and magnification.
        final int[] textures = new int[1];
        GLES10.glGenTextures(1, textures, 0);
        textureId = textures[0];
        LOG.trace("glBindTexture {}", textureId);
        GLES10.glActiveTexture(GLES10.GL_TEXTURE0);
        GLES10.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        GLES11.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES11.GL_TEXTURE_MAG_FILTER, GLES11.GL_NEAREST);
        GLES11.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES11.GL_TEXTURE_MIN_FILTER, GLES11.GL_NEAREST);
        GLES11.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES11.GL_TEXTURE_WRAP_S, GLES11.GL_CLAMP_TO_EDGE);
        GLES11.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES11.GL_TEXTURE_WRAP_T, GLES11.GL_CLAMP_TO_EDGE);
        // In the fixed-function pipeline the external texture target must be enabled for the draw
        // to sample it.
        GLES10.glEnable(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);

        // Frames are delivered on handler; the default buffer size is fixed here from width and
        // height, and the encoder writes frames into the Surface built on this texture.
        surfaceTexture = new SurfaceTexture(textureId);
        surfaceTexture.setOnFrameAvailableListener(frameAvailableListener, handler);
        surfaceTexture.setDefaultBufferSize(width, height);
        inputSurface = new Surface(surfaceTexture);
        LOG.debug("create input surface:{} width:{} height:{}", inputSurface, width, height);
        if (encoder != null) {
            encoder.addSurface(inputSurface);
        }

        // Enable client state
        GLES10.glEnableClientState(GLES11.GL_VERTEX_ARRAY);
        GLES10.glEnableClientState(GLES11.GL_TEXTURE_COORD_ARRAY);

        final int[] buffer = new int[1];
        GLES11.glGenBuffers(1, buffer, 0);
        vertexBufferId = buffer[0];
    }

    /**
     * The Surface is taken back from the encoder before it is released, and the frame listener is
     * cleared before the SurfaceTexture is released, so no further callback reaches a dead
     * texture. GL deletions act on whatever context is current.
     */
    private void releaseInputSurface() {
        LOG.trace("");
        if (inputSurface != null) {
            LOG.debug("release input surface:{}", inputSurface);
            if (encoder != null) {
                encoder.removeSurface(inputSurface);
            }
            inputSurface.release();
            inputSurface = null;
        }
        if (surfaceTexture != null) {
            surfaceTexture.setOnFrameAvailableListener(null);
            surfaceTexture.release();
            surfaceTexture = null;
        }
        if (textureId != 0) {
            GLES10.glDeleteTextures(1, new int[]{textureId}, 0);
            textureId = 0;
        }
        if (vertexBufferId != 0) {
            GLES11.glDeleteBuffers(1, new int[]{vertexBufferId}, 0);
            vertexBufferId = 0;
        }
    }

    /**
     * Uploads four interleaved vertices, each x, y, s, t, with texture coordinates rotated by the
     * given angle. Only multiples of 90 are accepted; anything else throws
     * IllegalArgumentException on the render thread inside drawSurface.
     */
    private void updateVertices(int rotation) {
        if (vertexBufferId == 0) {
            LOG.warn("no bufferId");
            return;
        }

        LOG.trace("rotation:{}", rotation);

        // Folds negatives up before the modulo: -90 becomes 270, and 450 % 360 gives 90.
        while (rotation < 0) {
            rotation += 360;
        }
        int normalized = rotation % 360;

        float[] rotatingVetices;
        // Positions run bottom-left, top-left, bottom-right, top-right to form a triangle strip;
        // only the texture coordinates change per case, so 180 maps the bottom-left corner to
        // texel (1,1).
        switch (normalized) {
            case 0:
                rotatingVetices = new float[] {
                        -1f, -1f, 0f, 0f,
                        -1f, 1f, 0f, 1f,
                        1f, -1f, 1f, 0f,
                        1f, 1f, 1f, 1f };
                break;
            case 180:
                rotatingVetices = new float[] {
                        -1f, -1f, 1f, 1f,
                        -1f, 1f, 1f, 0f,
                        1f, -1f, 0f, 1f,
                        1f, 1f, 0f, 0f };
                break;
            case 90:
                rotatingVetices = new float[] {
                        -1f, -1f, 0f, 1f,
                        -1f, 1f, 1f, 1f,
                        1f, -1f, 0f, 0f,
                        1f, 1f, 1f, 0f };
                break;
            case 270:
                rotatingVetices = new float[] {
                        -1f, -1f, 1f, 0f,
                        -1f, 1f, 0f, 0f,
                        1f, -1f, 1f, 1f,
                        1f, 1f, 0f, 1f };
                break;
            default:
                throw new IllegalArgumentException("invalid rotation: " + rotation);
        }
        // 16 floats take 64 bytes in a direct, native-order buffer; filling it through a float
        // view leaves its position at 0, so the whole buffer is uploaded.
        ByteBuffer vbb = ByteBuffer.allocateDirect(rotatingVetices.length * 4);
        vbb.order(ByteOrder.nativeOrder());
        vbb.asFloatBuffer().put(rotatingVetices);
        GLES11.glBindBuffer(GLES11.GL_ARRAY_BUFFER, vertexBufferId);
        // The data is re-uploaded on every draw, including when the rotation has not changed.
        GLES11.glBufferData(GLES11.GL_ARRAY_BUFFER, vbb.capacity(), vbb, GLES11.GL_STATIC_DRAW);
        // Stride 16 bytes is four floats per vertex; position starts at byte 0 and the texture
        // coordinate at byte 8, after two floats.
        GLES11.glVertexPointer(2, GLES11.GL_FLOAT, 16, 0);
        GLES11.glTexCoordPointer(2, GLES11.GL_FLOAT, 16, 8);
    }

    /**
     * Requests 8-bit RGBA, OpenGL ES 1 rendering and window surfaces; RecordableConfigChooser asks
     * for the same plus RECORDABLE_ATTRIB.
     */
    public static class DefaultConfigChooser implements ConfigChooser {
        @Override
        public int[] getConfigAttribs() {
            LOG.trace("");
            return new int[]{
                    EGL14.EGL_RED_SIZE, 8,
                    EGL14.EGL_GREEN_SIZE, 8,
                    EGL14.EGL_BLUE_SIZE, 8,
                    EGL14.EGL_ALPHA_SIZE, 8,
                    EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES_BIT,
                    EGL14.EGL_SURFACE_TYPE, EGL14.EGL_WINDOW_BIT,
                    EGL14.EGL_NONE
            };
        }
    }

    public static class RecordableConfigChooser implements ConfigChooser {
        @Override
        public int[] getConfigAttribs() {
            LOG.trace("");
            return new int[]{
                    EGL14.EGL_RED_SIZE, 8,
                    EGL14.EGL_GREEN_SIZE, 8,
                    EGL14.EGL_BLUE_SIZE, 8,
                    EGL14.EGL_ALPHA_SIZE, 8,
                    EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES_BIT,
                    EGL14.EGL_SURFACE_TYPE, EGL14.EGL_WINDOW_BIT,
                    RECORDABLE_ATTRIB, 1,
                    EGL14.EGL_NONE};
        }
    }

    /**
     * Returns an EGL_NONE-terminated attribute list passed directly to eglChooseConfig.
     */
    public interface ConfigChooser {
        int[] getConfigAttribs();
    }

    /**
     * Passes the render handler to HandlerSync.runAndWait, as removeSurface and finalize do right
     * after posting their teardown.
     */
    public void flush() {
        HandlerSync.runAndWait(handler);
    }

    @Override
    public void setSurfaceFormat(@NonNull final Surface surface, final int rotation) {
        LOG.trace("surface:{} rotation:{}", surface, rotation);
        handler.post(new Runnable() {
            @Override
            public void run() {
                LOG.trace("onSetRotation");
                OutputSurface target = outputs.get(surface);
                if (target != null) {
                    target.setRotation(rotation);
                }
            }
        });
    }

    @Override
    public void removeDrawCallback(@NonNull OnDrawCallback cb) {
        LOG.trace("cb:{}", cb);
        frameListeners.remove(cb);
    }

    /**
     * Draws the current texture to one output: make its surface current, upload rotated vertices,
     * clear to opaque black, load texMatrix plus any crop, draw, swap. Each missing precondition
     * logs and skips the frame.
     */
    @Override
    public void drawSurface(@NonNull final Surface surface) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (eglContext == EGL14.EGL_NO_CONTEXT) {
                    LOG.warn("not started");
                    return;
                }
                OutputSurface target = outputs.get(surface);
                if (target == null) {
                    LOG.warn("no output");
                    return;
                }
                EGLSurface eglSurface = target.getEglSurface();
                if (eglSurface == EGL14.EGL_NO_SURFACE) {
                    LOG.warn("no egl surface");
                    return;
                }

                if (!EGL14.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext)) {
                    int err = EGL14.eglGetError();
                    LOG.error("eglMakeCurrent failed 0x" + Integer.toHexString(err) + "(" + GLUtils.getEGLErrorString(err) + ")");
                    return;
                }
                // Called after eglMakeCurrent because it binds the buffer and sets the vertex and
                // texture-coordinate pointers this draw uses.
                updateVertices(target.getRotation());

                GLES10.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
                GLES10.glClear(GLES10.GL_COLOR_BUFFER_BIT);

                GLES10.glActiveTexture(GLES10.GL_TEXTURE0);
                GLES10.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
                GLES10.glMatrixMode(GLES10.GL_TEXTURE);
                GLES10.glLoadMatrixf(texMatrix, 0);
                // A crop, in pixels of the setSize frame with its origin at the top left, narrows
                // the sampled texture to that rectangle, which then fills the viewport.
                Rect crop = target.getCrop();
                // The crop is applied after texMatrix, so coordinates are scaled, then translated,
                // then transformed. For a 1920x1080 frame and crop (480,270)-(1440,810): translate
                // 0.25 and (1080-810)/1080=0.25, scale 0.5 and 0.5, so s in 0..1 samples
                // 0.25..0.75.
                if (crop != null) {
                    GLES10.glTranslatef((float) crop.left / width, (float) (height - crop.bottom) / height, 0f);
                    GLES10.glScalef((float) crop.width() / width, (float) crop.height() / height, 1f);
                }
                // The viewport spans the whole output, so the sampled region is stretched to the
                // output's EGL-reported size.
                GLES10.glViewport(0, 0, target.getWidth(), target.getHeight());
                GLES10.glDrawArrays(GLES10.GL_TRIANGLE_STRIP, 0, 4);
                if (!EGL14.eglSwapBuffers(eglDisplay, eglSurface)) {
                    int err = EGL14.eglGetError();
                    LOG.error("eglSwapBuffers failed 0x" + Integer.toHexString(err) + "(" + GLUtils.getEGLErrorString(err) + ")");
                } else {
                    // The output's callback runs only after a successful swap.
                    OnDrawCallback cb = target.getCallback();
                    if (cb != null) {
                        cb.onDraw();
                    }
                }
            }
        });
    }

    @Override
    public void removeSurface(@NonNull final Surface surface) {
        LOG.debug("detach output surface:{}", surface);
        handler.post(new Runnable() {
            @Override
            public void run() {
                LOG.trace("onDetachSurface");
                OutputSurface target = outputs.remove(surface);
                if (target != null) {
                    target.close();
                }
                if (outputs.isEmpty()) {
                    if (inputSurface != null) {
                        releaseInputSurface();
                    }
                }
            }
        });
        HandlerSync.runAndWait(handler);
    }

    @Override
    public void drawSurfaceWith(@NonNull final Surface surface, @Nullable final OnDrawCallback cb) {
        LOG.trace("surface:{} cb:{}", surface, cb);
        handler.post(new Runnable() {
            @Override
            public void run() {
                LOG.trace("onSetOutputCallback");
                OutputSurface target = outputs.get(surface);
                if (target != null) {
                    target.setCallback(cb);
                }
            }
        });
    }

    @Override
    public void addDrawCallback(@NonNull OnDrawCallback cb) {
        LOG.trace("cb:{}", cb);
        frameListeners.add(cb);
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        LOG.trace("");
        handler.post(new Runnable() {
            @Override
            public void run() {
                LOG.trace("onRelease");
                if (eglDisplay != EGL14.EGL_NO_DISPLAY) {
                    EGL14.eglReleaseThread();
                    EGL14.eglTerminate(eglDisplay);
                    eglDisplay = EGL14.EGL_NO_DISPLAY;
                }
            }
        });
        HandlerSync.runAndWait(handler);
        handler.getLooper().quit();
    }

    @Override
    public void addSurface(@NonNull final Surface surface) {
        LOG.debug("attach output surface:{}", surface);
        handler.post(new Runnable() {
            @Override
            public void run() {
                LOG.trace("onAttachSurface");
                OutputSurface target = new OutputSurface(eglDisplay, eglConfig, surface);
                outputs.put(surface, target);
                if (inputSurface == null) {
                    setupInputSurface(target.getEglSurface());
                }
            }
        });
    }

    @Override
    public void setDirtyRect(@NonNull final Surface surface, final Rect crop) {
        LOG.trace("surface:{} crop:{}", surface, crop);
        handler.post(new Runnable() {
            @Override
            public void run() {
                LOG.trace("onSetOutputCrop");
                OutputSurface target = outputs.get(surface);
                if (target != null) {
                    target.setCrop(crop);
                }
            }
        });
    }

    @Override
    public synchronized void start() {
        LOG.trace("");
        handler.post(new Runnable() {
            @Override
            public void run() {
                LOG.trace("onStart");
                if (eglConfig == null) {
                    LOG.warn("no config chosen");
                    return;
                }

                if (eglContext != EGL14.EGL_NO_CONTEXT) {
                    LOG.warn("already start");
                    return;
                }

                // Create a new EGL context on the render thread.
                eglContext = EGL14.eglCreateContext(
                        eglDisplay,
                        eglConfig,
                        EGL14.EGL_NO_CONTEXT,
                        new int[]{
                                EGL14.EGL_CONTEXT_CLIENT_VERSION, 1,
                                EGL14.EGL_NONE
                        }, 0);
                if (eglContext == EGL14.EGL_NO_CONTEXT) {
                    int err = EGL14.eglGetError();
                    LOG.error("eglCreateContext failed 0x" + Integer.toHexString(err) + "(" + GLUtils.getEGLErrorString(err) + ")");
                    return;
                }
                LOG.trace("eglCreateContext {}", eglContext);

                int[] clientVersion = new int[1];
                EGL14.eglQueryContext(eglDisplay, eglContext, EGL14.EGL_CONTEXT_CLIENT_VERSION, clientVersion, 0);
                LOG.debug("EGLContext ClientVersion:<{}>", clientVersion[0]);

                if (!outputs.isEmpty() && inputSurface == null) {
                    Iterator<Surface> iterator = outputs.keySet().iterator();
                    while (iterator.hasNext()) {
                        Surface surface = iterator.next();
                        OutputSurface target = outputs.get(surface);
                        setupInputSurface(target.getEglSurface());
                        break;
                    }
                }
            }
        });
    }

    @Override
    public synchronized void stop() {
        LOG.trace("");
        handler.post(new Runnable() {
            @Override
            public void run() {
                LOG.trace("onStop");
                if (eglContext == EGL14.EGL_NO_CONTEXT) {
                    LOG.trace("not start");
                    return;
                }
                if (!outputs.isEmpty()) {
                    Iterator<Surface> iterator = outputs.keySet().iterator();
                    while (iterator.hasNext()) {
                        Surface surface = iterator.next();
                        OutputSurface target = outputs.get(surface);
                        if (target != null) {
                            target.close();
                        }
                    }
                    outputs.clear();
                }

                releaseInputSurface();
                // The context is unbound from this thread before it is destroyed.
                EGL14.eglMakeCurrent(eglDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
                if (eglContext != EGL14.EGL_NO_CONTEXT) {
                    LOG.trace("eglDestroyContext {}", eglContext);
                    EGL14.eglDestroyContext(eglDisplay, eglContext);
                    eglContext = EGL14.EGL_NO_CONTEXT;
                }
            }
        });
    }
}
