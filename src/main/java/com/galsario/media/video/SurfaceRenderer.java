/*
 * Receives frames through an ImageReader whose input surface it hands to a sink, and redraws the
 * latest frame onto any number of attached output surfaces. Each output surface has its own crop,
 * rotation and draw callback. All surface state and the reader live on one "render" HandlerThread:
 * setters post work to it, the image listener runs on it, and drawSurface runs inline when already
 * on it. Each new image is wrapped as a hardware bitmap and then every draw callback runs; the
 * first callback, added at construction, draws every attached surface. Call setSize before start,
 * and addSurface before a surface can be drawn; stop detaches the reader and forgets all surfaces.
 */
package com.galsario.media.video;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.hardware.HardwareBuffer;
import android.media.Image;
import android.media.ImageReader;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.Surface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@TargetApi(Build.VERSION_CODES.M)
public class SurfaceRenderer implements SurfaceListener.DrawListener {
    private static final Logger LOG         = LoggerFactory.getLogger("ST-Media");
    /**
     * Passed to ImageReader as the most images it may hold at once.
     */
    private static final int    MAX_IMAGES  = 2;

    private static class SurfaceState {
        public OnDrawCallback   callback;
        public Rect             crop;
        public int              rotation;
    }

    /**
     * A plain HashMap, read and written only by code running on the render thread, including the
     * built-in draw callback called from the image listener.
     */
    private final Map<Surface, SurfaceState> surfaceStates  = new HashMap<>();
    /**
     * Copy-on-write, so callbacks can be added or removed from any thread while the image listener
     * iterates the list.
     */
    private final List<OnDrawCallback>     outputCallbacks = new CopyOnWriteArrayList<>();
    {
        // Added in the initializer, so it sits first in the list and each new image redraws all
        // attached surfaces before any callback added later runs.
        outputCallbacks.add(new OnDrawCallback() {
            @Override
            public void onDraw() {
                for (Surface surface : surfaceStates.keySet()) {
                    drawSurface(surface);
                }
            }
        });
    }

    private final SurfaceListener   sink;

    private final int       imageFormat;
    private final Handler   handler;

    private ImageReader imageReader;
    private int         width;
    private int         height;

    /**
     * Assigned only on API 29 and above, from the image's hardware buffer; below that it stays
     * null, and drawSurface logs "no image" and draws nothing.
     */
    private Bitmap bitmap;
    private final ImageReader.OnImageAvailableListener imageListener = new ImageReader.OnImageAvailableListener() {
        @Override
        public void onImageAvailable(ImageReader imageReader) {
            LOG.trace("");

            // acquireLatestImage skips to the newest image and discards older ones;
            // try-with-resources closes the image after all callbacks have run.
            try (Image image = imageReader.acquireLatestImage()) {
                if (image == null) {
                    return;
                }

                LOG.trace("image:{} format:{} width:{} height:{} timestamp:{}",
                        image, image.getFormat(), image.getWidth(), image.getHeight(), image.getTimestamp());

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    // Used only for logging; this handle is closed at once, and a fresh one is
                    // taken below for the bitmap.
                    HardwareBuffer buffer = image.getHardwareBuffer();
                    LOG.trace("format:{} width:{} height:{} usage:0x{}",
                            buffer.getFormat(),
                            buffer.getWidth(),
                            buffer.getHeight(),
                            Long.toHexString(buffer.getUsage()));
                    buffer.close();
                }

                HardwareBuffer hwBuffer = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) ? image.getHardwareBuffer() : null;
                if (hwBuffer != null) {
                    // The previous bitmap is recycled before it is replaced, so one frame's bitmap
                    // is held at a time.
                    if (bitmap != null) {
                        bitmap.recycle();
                    }
                    bitmap = Bitmap.wrapHardwareBuffer(hwBuffer, null);
                    hwBuffer.close();

                    if (bitmap != null) {
                        LOG.trace("bitmap={} size={}x{} config=<{}>", bitmap, bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
                    }
                }

                for (OnDrawCallback cb : outputCallbacks) {
                    if (cb != null) {
                        cb.onDraw();
                    }
                }
            } catch (Exception e) {
                // A failure on one image is logged and swallowed, so the listener keeps handling
                // later images.
                LOG.warn("Failed to process image - {}", e.getMessage());
            }
        }
    };

    public SurfaceRenderer(SurfaceListener sink) {
        this(sink, ImageFormat.PRIVATE);
    }

    public SurfaceRenderer(SurfaceListener sink, int imageFormat) {
        LOG.trace("");
        this.sink = sink;
        this.imageFormat    = imageFormat;

        // Dedicated thread that owns all renderer state; finalize quits its looper.
        HandlerThread t = new HandlerThread("render");
        t.start();
        this.handler = new Handler(t.getLooper());
    }

    private boolean isStarted() {
        return imageReader != null;
    }

    public void drain() {
        HandlerSync.runAndWait(handler);
    }

    @Override
    public void setSurfaceFormat(@NonNull Surface surface, int format) {
        // The given value is stored as that surface's rotation in degrees and applied in
        // drawSurface; it is ignored for a surface not yet added. Because it is posted, an
        // addSurface called earlier from the same thread has already run.
        handler.post(new Runnable() {
            @Override
            public void run() {
                LOG.trace("onSetOutputScale");
                SurfaceState state = surfaceStates.get(surface);
                if (state != null) {
                    state.rotation = format;
                }
            }
        });
    }

    @Override
    public void removeDrawCallback(@NonNull OnDrawCallback cb) {
        LOG.trace("cb:{}", cb);
        outputCallbacks.remove(cb);
    }

    @Override
    public void drawSurface(@NonNull final Surface surface) {
        LOG.trace("surface:{}", surface);

        Runnable r = new Runnable() {
            @Override
            public void run() {
                LOG.trace("onDraw");
                if (bitmap == null) {
                    LOG.warn("no image");
                    return;
                }

                // A null canvas skips both the drawing and the surface's callback.
                Canvas canvas =  surface.lockHardwareCanvas();
                if (canvas != null) {
                    // A surface that was never added has no state and is drawn without crop or
                    // rotation.
                    SurfaceState state = surfaceStates.get(surface);

                    int rotation = 0;

                    Matrix matrix = new Matrix();
                    int contentWidth = bitmap.getWidth();
                    int contentHeight = bitmap.getHeight();
                    // With a crop, the content size becomes the crop's size, so the scale below
                    // stretches just the crop over the canvas and the rest of the bitmap lands
                    // outside it.
                    if (state != null && state.crop != null) {
                        Rect crop = state.crop;
                        contentWidth = crop.width();
                        contentHeight = crop.height();

                        // Move the crop's top-left corner to the origin.
                        matrix.postTranslate(-crop.left, -crop.top);
                    }

                    if (state != null && state.rotation != 0) {
                        rotation = state.rotation;

                        int rOrigin = rotation % 360;
                        // Rotating about the origin pushes the content into negative coordinates,
                        // and the shift below brings it back. For a 1280x720 image at 90, x falls
                        // in -720..0, so dx = 720 = contentHeight; at 270, y falls in -1280..0, so
                        // dy = 1280 = contentWidth; at 180 both axes shift. After % 360, values
                        // other than 90, 180 and 270, negative ones included, get no shift.
                        matrix.postRotate(rotation);

                        int dx = 0;
                        int dy = 0;
                        switch (rOrigin) {
                            case 0:
                                break;

                            case 90:
                                dx = contentHeight;
                                break;

                            case 180:
                                dx = contentWidth;
                                dy = contentHeight;
                                break;

                            case 270:
                                dy = contentWidth;
                                break;
                        }
                        matrix.postTranslate(dx, dy);

                        // Swaps width and height for quarter turns without a temporary: for 1280
                        // and 720 the sum is 2000, giving 720 and 1280.
                        if (state.rotation % 180 != 0) {
                            int origin = contentWidth + contentHeight;
                            contentWidth = origin - contentWidth;
                            contentHeight = origin - contentHeight;
                        }
                    }

                    // Scales the content to fill the canvas exactly, stretching if the aspect
                    // ratios differ; 720x1280 content on a 1080x1920 canvas gets 1.5 on both axes.
                    float scaleX = (float)canvas.getWidth()  / contentWidth;
                    float scaleY = (float)canvas.getHeight() / contentHeight;
                    matrix.postScale(scaleX, scaleY);

                    canvas.drawBitmap(bitmap, matrix, null);
                    LOG.trace("draw bitmap={}", bitmap);
                    surface.unlockCanvasAndPost(canvas);

                    // Runs only after the frame has been posted to the surface.
                    if (state != null && state.callback != null) {
                        state.callback.onDraw();
                    }
                }
            }
        };

        // Runs inline on the render thread, so the built-in callback draws each surface with the
        // current bitmap before the listener returns and the next image replaces it.
        if (handler.getLooper() != Looper.myLooper()) {
            handler.post(r);
        } else {
            r.run();
        }
    }

    @Override
    public void removeSurface(@NonNull Surface surface) {
        LOG.trace("surface:{}", surface);

        handler.post(new Runnable() {
            @Override
            public void run() {
                LOG.trace("onDetachSurface");
                // Only forgets the surface's state; the surface is not drawn again.
                surfaceStates.remove(surface);
            }
        });
    }

    @Override
    public void drawSurfaceWith(@NonNull final Surface surface, @Nullable final OnDrawCallback cb) {
        LOG.trace("surface:{} cb:{}", surface, cb);

        handler.post(new Runnable() {
            @Override
            public void run() {
                LOG.trace("onSetOutputCallback");

                SurfaceState state = surfaceStates.get(surface);
                if (state != null) {
                    // A null callback clears the surface's callback; like the other setters, this
                    // is ignored for a surface not yet added.
                    state.callback = cb;
                }
            }
        });
    }

    @Override
    public void addDrawCallback(@NonNull OnDrawCallback cb) {
        LOG.trace("cb:{}", cb);
        outputCallbacks.add(cb);
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        LOG.trace("");

        if (isStarted()) {
            stop();
        }

        // quitSafely still runs messages that are already due, so the stop posted just above runs
        // before the thread ends.
        handler.getLooper().quitSafely();
    }

    @Override
    public void addSurface(@NonNull final Surface surface) {
        LOG.trace("surface:{}", surface);

        handler.post(new Runnable() {
            @Override
            public void run() {
                LOG.trace("onAttachSurface");

                // A surface that is already present keeps its crop, rotation and callback.
                if (!surfaceStates.containsKey(surface)) {
                    surfaceStates.put(surface, new SurfaceState());
                }
            }
        });
    }

    @Override
    public void setDirtyRect(@NonNull final Surface surface, final Rect rect) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                LOG.trace("onSetOutputCrop");

                SurfaceState state = surfaceStates.get(surface);
                if (state != null) {
                    // Holds the same Rect object, so drawSurface uses whatever values that rect
                    // has at draw time.
                    state.crop = rect;
                }
            }
        });
    }

    @Override
    public void start() {
        LOG.trace("");

        handler.post(new Runnable() {
            @Override
            public void run() {
                LOG.trace("onStart");
                // Repeated start calls are harmless; a reader is created only when none exists.
                if (isStarted()) {
                    LOG.debug("already start");
                    return;
                }

                // Width and height come only from setSize, which posts to this same thread, so a
                // setSize called before start is applied first; a size change while running takes
                // effect only after stop and start.
                if ((width != 0) && (height != 0)) {
                    imageReader = ImageReader.newInstance(width, height, imageFormat, MAX_IMAGES);
                    imageReader.setOnImageAvailableListener(imageListener, handler);
                    LOG.trace("reader:{} format:{} width:{} height:{}", imageReader, imageReader.getImageFormat(), imageReader.getWidth(), imageReader.getHeight());

                    // Frames the sink draws into this surface arrive at imageListener.
                    Surface surface = imageReader.getSurface();
                    LOG.trace("create input surface:{}", surface);
                    if (sink != null) {
                        sink.addSurface(surface);
                    }
                } else {
                    LOG.warn("not configure");
                }
            }
        });
    }

    @Override
    public void stop() {
        LOG.trace("");

        handler.post(new Runnable() {
            @Override
            public void run() {
                LOG.trace("onStop");
                if (!isStarted()) {
                    LOG.debug("not started");
                    return;
                }

                LOG.trace("onStop");

                if (sink != null) {
                    // The sink drops the input surface before the reader that owns it is closed.
                    sink.removeSurface(imageReader.getSurface());
                }

                imageReader.close();
                imageReader = null;

                if (bitmap != null) {
                    bitmap.recycle();
                    bitmap  = null;
                }

                // Output surfaces must be added again after a restart.
                surfaceStates.clear();
            }
        });
    }

    public void setSize(final int width, final int height) {
        LOG.trace("width:{} height:{}", width, height);
        handler.post(new Runnable() {
            @Override
            public void run() {
                LOG.trace("onSetSize");
                if ((SurfaceRenderer.this.width == width) && (SurfaceRenderer.this.height == height)) {
                    return;
                }

                SurfaceRenderer.this.width  = width;
                SurfaceRenderer.this.height = height;
            }
        });
    }
}
