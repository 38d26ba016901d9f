/*
 * Draws decoded frames onto a Surface through a Canvas on a dedicated render thread. On each
 * frame, the decoder callback copies pixels into an RGB_565 Bitmap sized to the last format and
 * flags a redraw. The view's layout filter hands over scale and offset. The render thread waits on
 * this instance's monitor until both a bitmap and the redraw flag exist, then draws the bitmap
 * scaled, rotated and shifted. That monitor guards the bitmap, the flag and the transform. The
 * thread starts when a surface attaches and is interrupted and joined when it detaches.
 */
package com.galsario.media.video;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Build;
import android.view.Surface;

import java.nio.ByteBuffer;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SosViewModel extends RendererBase implements VideoRendererBase.SizeChangeFilter {
    private final Logger logger = LoggerFactory.getLogger("ST-Media");

    /**
     * One task instance is shared by every render thread started, so its transform and flag
     * survive a detach and a later reattach.
     */
    private final Runnable drawTask = new DrawTask();
    /**
     * Decided once at construction from the platform version.
     */
    private final boolean hardwareAccelerated;

    private Surface surface;
    /**
     * Non-null while a render thread runs, which prevents a second thread from starting.
     */
    private Thread renderThread;

    private Bitmap bitmap;

    private int videoWidth;
    private int videoHeight;
    private int rotation;

    public SosViewModel(VideoRendererBase renderer) {
        super(renderer);
        logger.trace("");
        renderer.setSizeChangeFilter(this);
        hardwareAccelerated = HardwareCanvasSupport.isSupported();
    }


    /**
     * Every field here is read and written while holding the SosViewModel monitor.
     */
    private class DrawTask implements Runnable {
        private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        private float offsetX = 0;
        private float offsetY = 0;
        private float scale = 1.0f;

        /**
         * Set by a new frame or a transform change, and cleared after each draw attempt; the loop
         * waits while it is false.
         */
        private boolean dirty = false;

        void requestRedraw() {
            synchronized (SosViewModel.this) {
                dirty = true;
                // Wakes the render thread blocked in wait so it re-checks the flag.
                SosViewModel.this.notifyAll();
            }
        }

        void setTransform(float scale, float offsetX, float offsetY) {
            synchronized (SosViewModel.this) {
                // Requests a redraw only when at least one of the three values differs, using
                // exact float comparison, so repeated layouts with the same transform cost
                // nothing.
                if (this.scale != scale || offsetX != this.offsetX || offsetY != this.offsetY) {
                    this.scale = scale;
                    this.offsetX = offsetX;
                    this.offsetY = offsetY;
                    requestRedraw();
                }
            }
        }

        @Override
        @TargetApi(23)
        public void run() {
            try {
                // Thread.interrupted clears the interrupt flag; the loop ends either here or
                // through the InterruptedException thrown by wait.
                while (!Thread.interrupted()) {
                    synchronized (SosViewModel.this) {

                        boolean requiredDraw = (bitmap != null) && dirty;
                        if (requiredDraw) {
                            Canvas canvas = null;

                            try {
                                // A hardware canvas comes from lockHardwareCanvas; otherwise the
                                // software lockCanvas is used, where null locks the whole surface.
                                if (hardwareAccelerated) {
                                    canvas = surface.lockHardwareCanvas();
                                } else {
                                    canvas = surface.lockCanvas(null);
                                }
                            } catch (IllegalStateException exception) {
                                logger.error("lockCanvas exception:\n", exception);
                            } catch (IllegalArgumentException exception) {
                                logger.error("lockCanvas exception:\n", exception);
                            } catch (Surface.OutOfResourcesException exception) {
                                logger.error("lockCanvas exception:\n", exception);
                            } catch (Exception exception) {
                                logger.error("lockCanvas exception:\n", exception);
                            }

                            if (canvas != null) {
                                // Clears to black so that areas outside the scaled bitmap lose the
                                // previous frame's pixels.
                                canvas.drawColor(Color.BLACK);
                                try {
                                    int degrees = rotation;
                                    while (degrees < 0) degrees += 360;
                                    degrees = degrees % 360;

                                    Matrix matrix = new Matrix();
                                    // Scaling about the origin comes first, so the following
                                    // rotations and translations work in scaled pixels.
                                    matrix.setScale(scale, scale, 0, 0);

                                    // Rotating 90 degrees about the origin maps (x, y) to (-y, x),
                                    // which puts the image at negative x. For example, a 640x480
                                    // frame at scale 1 spans x from -480 to 0, and shifting right
                                    // by 480 brings it back to 0..480.
                                    if (degrees == 90) {
                                        matrix.postRotate(degrees, 0, 0);
                                        matrix.postTranslate(videoHeight * scale, 0);
                                    } else if (degrees == 180) {
                                        // Rotating 180 degrees about the scaled centre keeps the
                                        // image in its original area.
                                        matrix.postRotate(degrees, videoWidth * scale / 2.0f, videoHeight * scale / 2.0f);
                                    } else if (degrees == 270) {
                                        // Rotating 270 degrees maps (x, y) to (y, -x), so the
                                        // image spans negative y and is shifted down by the scaled
                                        // width. Any other angle gets no rotation.
                                        matrix.postRotate(degrees, 0, 0);
                                        matrix.postTranslate(0, videoWidth * scale);
                                    }

                                    // The offset is applied last, in screen space.
                                    matrix.postTranslate(offsetX, offsetY);

                                    canvas.drawBitmap(bitmap, matrix, paint);
                                } catch (Exception exception) {
                                    logger.error("drawBitmap exception:\n", exception);
                                }
                                // Cleared even when drawBitmap failed, so a failed draw waits for
                                // the next frame or transform change before being tried again.
                                dirty = false;

                                try {
                                    // Posts whatever was drawn; every successful lock is paired
                                    // with this unlock.
                                    surface.unlockCanvasAndPost(canvas);
                                } catch (Exception exception) {
                                    logger.error("unlockCanvasAndPost exception:\n", exception);
                                }
                            } else {
                                logger.error("Failed to lock canvas");
                                // The next frame or transform change sets the flag again.
                                dirty = false;
                            }
                        } else {
                            // wait releases the monitor so the decoder and layout callbacks can
                            // update state; after a wakeup, the loop re-checks both conditions.
                            SosViewModel.this.wait();
                        }
                    }
                }
            } catch (InterruptedException e) {
                // Restores the interrupt flag that the exception cleared.
                logger.warn("DrawTask exception:\n", e);
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Returns true on every call; the transform is not applied to the view layout here but is
     * stored for the render thread to use when it draws the bitmap.
     */
    @WorkerThread
    @Override
    public boolean shouldSkipLayout(int viewWidth, int viewHeight,
                                    int videoWidth, int videoHeight, int videoRotation, float videoScale,
                                    float videoOffsetX, float videoOffsetY) {
        ((DrawTask) drawTask).setTransform(videoScale, videoOffsetX, videoOffsetY);
        return true;
    }

    @Override
    public void onSurfaceAttached(Surface surface) {
        super.onSurfaceAttached(surface);
        logger.trace("");

        this.surface = surface;

        // Only one render thread exists; if a thread is already running, attaching just swaps the
        // surface it draws to.
        if (renderThread == null) {
            renderThread = new Thread(drawTask);
            renderThread.setName("CanvasRender");
            renderThread.start();
        }
    }

    @Override
    public void onSurfaceDetached(Surface surface) {
        super.onSurfaceDetached(surface);
        logger.trace("");
        try {
            if (renderThread != null) {
                // The interrupt stops the loop, and join waits until the thread has left its draw
                // and released the monitor; only then is the surface cleared.
                renderThread.interrupt();
                renderThread.join();
                // Reset so that the next attach starts a fresh thread running the same task.
                renderThread = null;
            }
        } catch (InterruptedException e) {
            logger.warn("Failed to join worker", e);
            Thread.currentThread().interrupt();
        }
        this.surface = null;
    }

    @NonNull
    private synchronized Bitmap allocateBitmap(int width, int height) {
        if (bitmap != null) {
            if (bitmap.getWidth() != width || bitmap.getHeight() != height) {
                logger.info("Buffer not large enough for Bitmap pixels, need reallocate Bitmap");
                bitmap.recycle();
                bitmap = null;
            }
        }

        if (bitmap == null) {
            if ((width > 0) & (height > 0)) {
                // RGB_565 uses two bytes per pixel, so a copy needs width*height*2 bytes from the
                // buffer's position: for example, 1,843,200 bytes for 1280x720.
                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
                logger.info("allocate Bitmap size:{} x {}, video size:{} x {}", width, height, videoWidth, videoHeight);
            } else {
                logger.warn("allocate Bitmap size:{} x {}, width and height must be > 0", width, height);
            }
        }

        return bitmap;
    }

    @Override
    public void onFrameDecoded(Decoder decoder, Decoder.VideoBufferInfo info, ByteBuffer buf) {
        super.onFrameDecoded(decoder, info, buf);

        synchronized (SosViewModel.this) {
            try {
                // Uses the dimensions from the last format change; before any format change, both
                // are 0, so no bitmap is created and the frame is skipped.
                bitmap = allocateBitmap(videoWidth, videoHeight);

                if (bitmap != null) {
                    // Pixels are read from buf's current position.
                    bitmap.copyPixelsFromBuffer(buf);
                } else {
                    logger.warn("CanvasRender allocateBitmap failed, video size:{}x{}", videoWidth, videoHeight);
                }
            } catch (IllegalArgumentException e) {
                logger.info("video size:{}x{}", videoWidth, videoHeight);
                logger.error("CanvasRender allocateBitmap IllegalArgumentException:\n", e);
            } catch (IllegalStateException e) {
                logger.info("video size:{}x{}, bitmap:{}x{}", videoWidth, videoHeight, bitmap == null ? null : bitmap.getWidth(), bitmap == null ? null : bitmap.getHeight());
                logger.error("CanvasRender copyPixelsFromBuffer IllegalStateException:\n", e);
            } catch (Exception e) {
                logger.error("CanvasRender onBuffer Exception:\n", e);
            }

            ((DrawTask) drawTask).requestRedraw();
        }
    }

    @Override
    public void onFormatChanged(Decoder decoder, Decoder.VideoFormat videoFormat) {
        super.onFormatChanged(decoder, videoFormat);

        // Returns early unless the size changes, so a change of rotation alone is not stored here,
        // even though the base call has already passed it to the view.
        if (!(videoWidth != videoFormat.width || videoHeight != videoFormat.height)) {
            return;
        }

        logger.info("Video size changed, from {} x {} to {} x {}, rotate:{}",
                videoWidth, videoHeight, videoFormat.width, videoFormat.height, videoFormat.rotate
        );

        videoWidth = videoFormat.width;
        videoHeight = videoFormat.height;

        rotation = videoFormat.rotate;
    }

    //////////////// Helper classes

    private static class HardwareCanvasSupport {
        public static boolean isSupported() {
            // Hardware canvas from API 23 on, except on API 29
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
                return false;
            }
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
        }
    }
}
