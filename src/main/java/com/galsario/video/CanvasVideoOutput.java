/*
 * Copies each decoded frame into an RGB_565 bitmap that matches the last reported video size, then
 * wakes a dedicated render thread. That thread locks the surface's canvas, clears it to black and
 * draws the bitmap through a matrix built from the layout's fit scale and offsets plus the video
 * rotation. Layout interception passes the scale and offsets to the draw task. The object's own
 * monitor guards the bitmap, the video size, the transform and the pending-draw flag. Frames and
 * transform changes set the flag and notify, and the render thread waits on that same monitor. The
 * thread starts when a surface becomes available and is interrupted and joined when the surface is
 * released.
 */
package com.galsario.video;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Build;
import android.view.Surface;

import androidx.annotation.NonNull;

import java.nio.ByteBuffer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CanvasVideoOutput extends BaseVideoOutput
        implements VideoViewBase.LayoutInterceptor {

    private final Logger logger = LoggerFactory.getLogger("ST-Video");

    /**
     * A single instance serves as the render thread's Runnable and is also cast back to DrawTask
     * to mark frames dirty and update the transform.
     */
    private final Runnable drawTask = new DrawTask();

    private Surface surface;
    /**
     * Non-null while a render thread is running, so at most one is started per surface lifetime.
     */
    private Thread drawThread;

    /**
     * Shared with the render thread and only read or replaced under this object's monitor.
     */
    private Bitmap bitmap;

    private int videoWidth;
    private int videoHeight;
    private int videoRotation;
    /**
     * Fixed at construction, so every draw on this output uses the same kind of canvas.
     */
    private final boolean hardwareCanvas;

    public CanvasVideoOutput(VideoViewBase source) {
        super(source);
        logger.trace("");

        // Registering here routes fit scale and offsets from each layout pass into
        // interceptLayout.
        source.setLayoutInterceptor(this);
        hardwareCanvas = ApiLevel.supportsHardwareCanvas();
    }

    @NonNull
    private synchronized Bitmap allocateBitmap(int width, int height) {
        if (bitmap != null) {
            if (bitmap.getWidth() != width
                    || bitmap.getHeight() != height) {
                logger.info("Buffer not large enough for Bitmap pixels, need reallocate Bitmap");
                bitmap.recycle();
                bitmap = null;
            }
        }

        if (bitmap == null) {
            // Both sides are evaluated, and both must be positive. For example, before any format
            // arrives the size is 0 x 0, so no bitmap is created.
            final boolean valid = width > 0 & height > 0;
            if (valid) {
                // RGB_565 stores two bytes per pixel, so the frame buffer must hold at least width
                // x height x 2 bytes, for example 1280 x 720 x 2 = 1,843,200 bytes.
                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);

                logger.info(
                        "allocate Bitmap size:{} x {}, video size:{} x {}",
                        width,
                        height,
                        videoWidth,
                        videoHeight
                );
            } else {
                logger.warn("allocate Bitmap size:{} x {}, width and height must be > 0",
                        width,
                        height
                );
            }
        }

        return bitmap;
    }

    /**
     * Update the frame transform matrix that will use to transform video frame in render pipeline
     * <p>
     * This is taken advantage of the layouting chain, to transform video frame as update on layout
     * </p>
     *
     * @param textureWidth  texture width
     * @param textureHeight texture height
     * @param frameWidth    frame width
     * @param frameHeight   frame height
     * @param rotation      rotation
     * @param frameFitScale the scale to apply on the render frame
     * @param frameOffsetX  the x offset to apply on the render frame
     * @param frameOffsetY  the y offset to apply on the render frame
     */
    @Override
    public boolean interceptLayout(
            int textureWidth,
            int textureHeight,
            int frameWidth,
            int frameHeight,
            int rotation,

            float frameFitScale,
            float frameOffsetX,
            float frameOffsetY
    ) {
        ((DrawTask) drawTask).setFrameTransform(
                frameFitScale,
                frameOffsetX,
                frameOffsetY
        );

        return true;
    }

    @Override
    public void onSurfaceAvailable(Surface surface) {
        super.onSurfaceAvailable(surface);
        logger.trace("");

        // The surface is assigned before Thread.start, so the new render thread sees it when it
        // locks a canvas.
        this.surface = surface;

        // A repeated availability callback only swaps the surface and keeps the existing render
        // thread.
        if (drawThread == null) {
            drawThread = new Thread(drawTask);
            drawThread.setName("CanvasRender");
            drawThread.start();
        }
    }

    @Override
    public void onSurfaceReleased(Surface surface) {
        super.onSurfaceReleased(surface);
        logger.trace("");

        try {
            if (drawThread != null) {
                // The interrupt either wakes the render thread out of wait with an
                // InterruptedException or ends its loop at the next check. Join blocks until it
                // has stopped. The monitor is not held here, so the render thread can finish the
                // draw it is in the middle of.
                drawThread.interrupt();
                drawThread.join();
                drawThread = null;
            }

        } catch (InterruptedException e) {
            logger.warn("Failed to join worker", e);
            // Restores the caller's interrupt status, because join consumed it.
            Thread.currentThread().interrupt();
        }

        // Cleared only after the join, so a running draw never sees the surface vanish partway
        // through.
        this.surface = null;
    }

    @Override
    public void onFrame(Decoder decoder, Decoder.VideoBufferInfo bufferInfo, ByteBuffer buffer) {
        super.onFrame(decoder, bufferInfo, buffer);

        // Holding the monitor keeps the render thread from drawing while the bitmap is being
        // replaced or refilled.
        synchronized (CanvasVideoOutput.this) {
            // Every exception is logged and swallowed, so a bad frame never propagates back to the
            // decoder. markDirty still runs afterward, so the last bitmap contents are drawn again
            // if a bitmap exists.
            try {
                // Uses the size from the latest onFormat call, so a size change reallocates the
                // bitmap lazily here, on the first frame after it.
                bitmap = allocateBitmap(videoWidth, videoHeight);
                if (bitmap != null) {
                    // ByteBuffer position is moved
                    bitmap.copyPixelsFromBuffer(buffer);

                } else {
                    logger.warn("CanvasRender allocateBitmap failed, video size:{}x{}",
                            videoWidth,
                            videoHeight
                    );
                }

            } catch (IllegalArgumentException e) {
                logger.info("video size:{}x{}", videoWidth, videoHeight);
                logger.error("CanvasRender allocateBitmap IllegalArgumentException:\n", e);

            } catch (IllegalStateException e) {
                logger.info("video size:{}x{}, bitmap:{}x{}",
                        videoWidth,
                        videoHeight,
                        bitmap == null ? null : bitmap.getWidth(),
                        bitmap == null ? null : bitmap.getHeight()
                );

                // Got IllegalStateException
                logger.error("CanvasRender copyPixelsFromBuffer IllegalStateException:\n", e);

            } catch (Exception e) {
                logger.error("CanvasRender onBuffer Exception:\n", e);

            }

            // Mark dirty to kick DrawTask to render frame
            ((DrawTask) drawTask).markDirty();
        }
    }

    @Override
    public void onFormat(Decoder decoder, Decoder.VideoFormat videoFormat) {
        super.onFormat(decoder, videoFormat);

        synchronized (CanvasVideoOutput.this) {
            // Updates the fields only when width, height or rotation actually differ, which logs
            // each change once.
            if (videoWidth != videoFormat.width
                    || videoHeight != videoFormat.height
                    || videoRotation != videoFormat.rotate) {
                logger.info("Video size changed, from {} x {} to {} x {}, rotate:{}",
                        videoWidth,
                        videoHeight,
                        videoFormat.width,
                        videoFormat.height,
                        videoFormat.rotate
                );

                videoWidth = videoFormat.width;
                videoHeight = videoFormat.height;
                videoRotation = videoFormat.rotate;
            }
        }
    }

    /**
     * The class to do the drawing to the target surface
     *
     */
    private class DrawTask implements Runnable {

        /**
         * Bitmap filtering smooths the frame when the fit scale is not 1.
         */
        private final Paint paint;

        /**
         * Guarded by the outer monitor and defaulting to the identity transform until the first
         * layout arrives.
         */
        private float offsetX;
        private float offsetY;
        private float scale;

        /**
         * Set by markDirty and cleared after each draw, so one wake-up produces one draw.
         */
        private boolean pendingDraw;

        public DrawTask() {
            this.paint = new Paint(Paint.FILTER_BITMAP_FLAG);

            this.offsetX = 0;
            this.offsetY = 0;
            this.scale = 1;

            this.pendingDraw = false;
        }

        /**
         * Mark dirty on the video frame to draw in the surface
         */
        void markDirty() {
            // Uses the outer object's monitor, the same one run waits on. The lock is reentrant,
            // so callers that already hold it, such as onFrame and setFrameTransform, are fine.
            synchronized (CanvasVideoOutput.this) {
                pendingDraw = true;
                CanvasVideoOutput.this.notifyAll();
            }
        }

        /**
         * Update the frame transform matrix that will use to transform video frame in render pipeline
         *
         * @param frameScale the scale to apply on the render frame
         * @param frameOffsetX the x offset to apply on the render frame
         * @param frameOffsetY the y offset to apply on the render frame
         */
        void setFrameTransform(float frameScale, float frameOffsetX, float frameOffsetY) {
            synchronized (CanvasVideoOutput.this) {
                // Repeated layout passes with identical values do not trigger a redraw.
                if (scale != frameScale
                        || frameOffsetX != offsetX
                        || frameOffsetY != offsetY) {
                        this.scale = frameScale;
                    offsetX = frameOffsetX;
                    offsetY = frameOffsetY;
                    markDirty();
                }
            }
        }


        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void run() {
            try {
                // Thread.interrupted also clears the flag, so the loop exits as soon as
                // onSurfaceReleased interrupts outside a wait.
                while (!Thread.interrupted()) {
                    synchronized (CanvasVideoOutput.this) {
                        // wait releases the monitor so that onFrame can proceed, and continue
                        // re-checks both conditions after each wake-up, including a spurious one.
                        if (bitmap == null
                                || !pendingDraw) {
                            CanvasVideoOutput.this.wait();
                            continue;
                        }

                        // Any lock failure is logged and leaves canvas null. pendingDraw stays
                        // set, so the next iteration tries to lock again without waiting.
                        Canvas canvas = null;
                        try {
                            if (hardwareCanvas) {
                                canvas = surface.lockHardwareCanvas();
                            } else {
                                canvas = surface.lockCanvas(null);
                            }

                        } catch (IllegalStateException e) {
                            logger.error("lockCanvas exception:\n", e);

                        } catch (IllegalArgumentException e) {
                            logger.error("lockCanvas exception:\n", e);

                        } catch (Surface.OutOfResourcesException e) {
                            logger.error("lockCanvas exception:\n", e);

                        } catch (Exception e) {
                            logger.error("lockCanvas exception:\n", e);
                        }

                        // Draw the bitmap
                        if (canvas != null) {
                            // The black fill covers any area that the scaled frame does not reach.
                            canvas.drawColor(Color.BLACK);

                            try {
                                // Normalize the rotation into [0, 360)
                                int rotation = videoRotation;
                                // Normalizes the rotation into the range 0 to 359. For example,
                                // -90 becomes 270 and 450 becomes 90.
                                while (rotation < 0) {
                                    rotation += 360;
                                }
                                rotation %= 360;


                                final Matrix matrix = new Matrix();
                                // Scales about the origin first, then rotates and shifts the
                                // result back into positive coordinates. At 90 degrees a scaled
                                // point (x·s, y·s) rotates to (-y·s, x·s), and adding
                                // videoHeight·s gives a frame spanning 0 to H·s across and 0 to
                                // W·s down. At 270 degrees the point becomes (y·s, -x·s), and
                                // adding videoWidth·s on y does the same. At 180 degrees the frame
                                // rotates about its own scaled center and stays in place. Any
                                // other angle is drawn unrotated.
                                matrix.setScale(scale, scale, 0f, 0f);
                                if (rotation == 90) {
                                    matrix.postRotate(rotation, 0f, 0f);
                                    matrix.postTranslate(videoHeight * scale, 0);
                                } else if (rotation == 180) {
                                    matrix.postRotate(
                                            rotation,
                                            (videoWidth * scale) / 2f,
                                            (videoHeight * scale) / 2f
                                    );
                                } else if (rotation == 270) {
                                    matrix.postRotate(rotation, 0f, 0f);
                                    matrix.postTranslate(0, videoWidth * scale);
                                }
                                // The layout offset is applied last, in surface pixels, so the
                                // scale does not affect it.
                                matrix.postTranslate(offsetX, offsetY);

                                canvas.drawBitmap(bitmap, matrix, paint);

                            } catch (Exception e) {
                                logger.error("drawBitmap exception:\n", e);
                            }

                            // The flag is cleared even when drawBitmap threw, so a failed draw is
                            // not retried until the next markDirty.
                            pendingDraw = false;

                            try {
                                // A canvas that was locked must always be posted, even after a
                                // failed draw, or the surface stays locked.
                                surface.unlockCanvasAndPost(canvas);

                            } catch (Exception e) {
                                logger.error("unlockCanvasAndPost exception:\n", e);
                            }

                        } else {
                            logger.error("Failed to lock canvas");
                        }
                    }
                }

            } catch (InterruptedException e) {
                // An interrupt during wait is the normal shutdown path from onSurfaceReleased. The
                // flag is restored and the thread ends.
                logger.warn("DrawTask exception:\n", e);
                Thread.currentThread().interrupt();
            }
        }
    }

    private static class ApiLevel {
        /**
         * Returns true for API 23 and above, except API 29. lockHardwareCanvas first appeared in
         * API 23.
         */
        public static boolean supportsHardwareCanvas() {
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
                // Hardware canvas is not used on Android 10
                return false;
            }

            // M, API(23)
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
        }
    }

}
