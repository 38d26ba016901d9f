/*
 * Draws whiteboard strokes on a view, leaving stroke storage, touch handling and rendering to the
 * current paint state. Single-pointer touches are forwarded with a stroke width scaled by the zoom
 * ratio, and only the dirty region is invalidated. Lifting a finger arms a one-second timer that
 * clears the paint state and hides the drawing, while a later touch-down cancels the timer and
 * re-enables drawing. initPaint must run before setPaintState or handleTouch, because both use the
 * paint.
 */
package com.galsario.remote.whiteboard;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.zoom.ZoomModel;

import com.galsario.remote.whiteboard.paintstate.BasePaintState;

import java.util.Timer;
import java.util.TimerTask;

public class WBCanvasView extends View {
    private BasePaintState paintState;

    private Paint paint;

    /**
     * The no-argument Handler is bound to the creating thread's looper, and timer callbacks post
     * back through it.
     */
    private Handler handler = new Handler();
    /**
     * When false, onDraw draws nothing. A timed reset sets it false, and it returns to true on the
     * next touch-down while the timer is still marked pending.
     */
    private boolean drawEnabled = true;

    public WBCanvasView(Context context) {
        this(context, null, 0);
    }

    public WBCanvasView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WBCanvasView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The paint must already exist from initPaint, because applyTo receives it directly.
     */
    public void setPaintState(BasePaintState paintState){
        this.paintState = paintState;
        if(paintState != null){
            paintState.applyTo(this.paint);
        }
    }

    public void reset() {
        if(paintState != null){
            paintState.clear();
        }
        // clear content when no preview drawing
        drawEnabled = false;
        // The redraw is posted to the handler, so it runs on the handler's thread after the
        // current work finishes.
        handler.post(new Runnable() {
            @Override
            public void run() {
                invalidate();
            }
        });

    }

    public void initPaint() {
        paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public boolean handleTouch(MotionEvent event, ZoomModel zoom) {
        // Hidden views and multi-touch events return false, leaving those events to other
        // handlers.
        if (getVisibility() != View.VISIBLE)
            return false;
        if (event.getPointerCount() != 1)
            return false;
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // A new stroke started while the clear is pending cancels it and turns drawing back
            // on.
            if (redrawTimer.isPending()) {
                redrawTimer.cancel();
                drawEnabled = true;
            }
        } else if (MotionEvent.ACTION_UP == event.getAction()) {
            // Lifting a finger arms the clear only if none is already pending.
            if (!redrawTimer.isPending()) {
                redrawTimer.schedule(handler);
            }
        } else if (MotionEvent.ACTION_DOWN != event.getAction()) {
        }

        if(paintState != null){
            // Example: a scaled width of 4 at a zoom ratio of 1.5 gives round(6.0) = 6 pixels.
            paint.setStrokeWidth(Math.round(paintState.scaleWidth(paintState.getStrokeWidth())* zoom.getRatio()));
            RectF dirty = paintState.handleTouch(null, paint, event);
            if (dirty != null) {
                // Only the area returned by inflateClamped, computed from the dirty rect and the
                // stroke width, is invalidated.
                invalidate(BasePaintState.inflateClamped(dirty, paint.getStrokeWidth()));
            }
        }

        return true;
    }

    public BasePaintState getPaintState() {
        return paintState;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Committed strokes are drawn first, then the in-progress preview on top of them.
        if(drawEnabled){
            if(paintState != null) {
                paintState.drawStrokes(canvas);
                paintState.drawPreview(canvas, paint);
            }
        }
    }

    private RedrawTimer redrawTimer = new RedrawTimer();

    /**
     * A one-shot delayed clear. pending stays true after the clear fires, until the next
     * touch-down cancels it.
     */
    private class RedrawTimer {
        /**
         * Delay in milliseconds between a finger lift and the clear.
         */
        private final int delayMs = 1000;
        private Timer timer;
        private TimerTask task;
        private boolean pending = false;

        public void schedule(final Handler h) {
            final Timer t = new Timer();
            timer = t;
            task = new TimerTask() {
                @Override
                public void run() {
                    // The task cancels its own Timer, so the Timer's thread ends once the task has
                    // run.
                    t.cancel();

                    // reset is posted to the handler, moving it off the Timer's background thread.
                    h.post(new Runnable() {
                        public void run() {
                            reset();
                        }
                    });
                }
            };
            timer.schedule(task, delayMs);
            pending = true;
        }

        public void cancel() {
            timer.cancel();
            pending = false;
        }

        public boolean isPending() {
            return pending;
        }
    }
}
