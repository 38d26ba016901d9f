/*
 * Turns single-finger gestures in touch mode into mouse events for the session input sink, and
 * turns pinches into local zoom. The gesture adapter ignores points outside the zoom model's
 * bounds and sends events with pointer id 0 at view coordinates. It also tracks a dragging state
 * and reports it to the ToggleCallback only when the state changes. A double-tap event arriving
 * more than a second after the stored press turns dragging on, while a new down or a fling clears
 * it. setupDetector hands both listeners to a GestureTouchHandler, and single taps also update the
 * shared pointer position through handleTap.
 */
package com.galsario.remote.session.gesture;

import app.touch.TouchModes;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;

import androidx.annotation.NonNull;

import zoom.ZoomPoints;

import app.zoom.ZoomController;
import app.zoom.ZoomModel;

import com.galsario.remote.hotkey.PointerPosition;
import com.galsario.remote.session.input.SessionInputListener;
import com.galsario.remote.session.input.mouse.MouseData;
import com.galsario.utils.gesture.GestureTouchHandler;
import com.galsario.utils.gesture.MultiTouchGestureDetector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TouchModeGestureListener implements GestureListener {

    private static final Logger LOG = LoggerFactory.getLogger("ST-TouchModeOnGestureListener");

    private final ZoomController controller;
    private final SessionInputListener inputSender;
    /**
     * Read by the adapter's constructor, so it must be assigned before the adapter is created.
     */
    private final TouchModes.ToggleCallback modeListener;

    private final GestureTouchHandler.GestureListener tapListener;
    private final MultiTouchGestureDetector.ZoomListener zoomListener;

    //
    // A simplified touch mode GestureAdapter that carries in this way:
    // down -> up -> if the time interval is over than 1 second, it carries it in as drag mode.
    //                      otherwise, it carries it in as 1 finger tap, or a double tap.
    //
    private class TouchModeSimpleListener extends GestureTouchHandler.NoOpGestureListener {

        /**
         * Copy of the latest in-bounds show-press, used as the position and start time for
         * double-tap handling.
         */
        private MotionEvent lastDownEvent;

        /**
         * Starts false, matching the onToggle(false) sent when the adapter is built.
         */
        private boolean dragging = false;

        /**
         * The callback fires only on a real change, so repeated downs do not repeat
         * onToggle(false).
         */
        private void setDragging(boolean b) {
            if (dragging != b) {
                dragging = b;
                if (modeListener != null) {
                    modeListener.onToggle(b);
                }
            }
        }

        private TouchModeSimpleListener() {
            if (modeListener != null) {
                modeListener.onToggle(false);
            }
        }

        @Override
        public boolean onDown(MotionEvent e) {
            LOG.trace("");
            // Out-of-bounds events are consumed by returning true but send nothing; every handler
            // below except onSingleTapConfirmed does the same.
            if (controller.getModel().isOutOfBounds(e.getX(), e.getY())) {
                return true;
            }
            inputSender.onMouseEvent(
                    new MouseData.MouseDataBuilder()
                            .setFlag(2)
                            .setX(e.getX())
                            .setY(e.getY())
                            .setPointerId(0)
                            .build());
            // A new press always ends any drag state.
            setDragging(false);
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, float distanceX, float distanceY) {
            LOG.trace("");
            if (controller.getModel().isOutOfBounds(e1.getX(), e1.getY())) {
                return true;
            }

            inputSender.onMouseEvent(
                    new MouseData.MouseDataBuilder()
                            .setFlag(10)
                            .setX(e1.getX())
                            .setY(e1.getY())
                            .setPointerId(0)
                            .build());
            return true;
        }

        @Override
        public boolean onShowPress(MotionEvent e) {
            LOG.trace("");
            // An out-of-bounds press keeps the older stored copy, so a later double tap uses that
            // earlier position and time.
            if (controller.getModel().isOutOfBounds(e.getX(), e.getY())) {
                return true;
            }

            if (lastDownEvent != null)
                lastDownEvent.recycle();
            lastDownEvent = MotionEvent.obtain(e);
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            LOG.trace("");
            if (controller.getModel().isOutOfBounds(e.getX(), e.getY())) {
                return true;
            }

            MouseData.MouseDataBuilder event = new MouseData.MouseDataBuilder()
                                                   .setX(e.getX())
                                                   .setY(e.getY())
                                                   .setPointerId(0);

            // One builder makes both events: flag 1, then flag 2, at the lift point, followed by
            // the pointer-position update.
            inputSender.onMouseEvent(event.setFlag(1).build());

            inputSender.onMouseEvent(event.setFlag(2).build());

            handleTap(e.getX(), e.getY());
            return true;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            LOG.trace("");
            if (controller.getModel().isOutOfBounds(e.getX(), e.getY())) {
                return true;
            }

            MouseData.MouseDataBuilder event = new MouseData.MouseDataBuilder()
                                                   .setX(lastDownEvent.getX())
                                                   .setY(lastDownEvent.getY())
                                                   .setPointerId(0);

            // Dragging is decided by the time from the stored press to this event. A press at 5000
            // ms and an event at 6200 ms give 1200 > 1000, so dragging turns on. Either way a
            // flag-1 event goes out at the stored press position.
            if (e.getEventTime() - lastDownEvent.getEventTime() > 1000) {
                // press long enough, so is drag.
                setDragging(true);
                inputSender.onMouseEvent(event.setFlag(1).build());
            } else {
                inputSender.onMouseEvent(event.setFlag(1).build());
            }

            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                final float velocityY) {
            LOG.trace("");
            if (controller.getModel().isOutOfBounds(e2.getX(), e2.getY())) {
                return true;
            }

            // A fling reports flag 2 at its end point e2 and then clears dragging.
            inputSender.onMouseEvent(
                    new MouseData.MouseDataBuilder()
                            .setFlag(2)
                            .setX(e2.getX())
                            .setY(e2.getY())
                            .setPointerId(0)
                            .build()
            );
            setDragging(false);
            return true;
        }

        @Override
        public boolean onLongPress(MotionEvent e) {
            LOG.trace("");
            if (controller.getModel().isOutOfBounds(e.getX(), e.getY())) {
                return true;
            }

            MouseData.MouseDataBuilder event = new MouseData.MouseDataBuilder()
                                                   .setX(e.getX())
                                                   .setY(e.getY())
                                                   .setPointerId(0);

            // Flag 6 and then flag 7 are sent at the press point, built from the same builder.
            inputSender.onMouseEvent(event.setFlag(6).build());

            inputSender.onMouseEvent(event.setFlag(7).build());

            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            LOG.trace("");
            // Confirmed single taps are consumed with nothing sent; tap events come from
            // onSingleTapUp.
            return true;
        }
    }

    private class TouchModeZoomListener implements MultiTouchGestureDetector.ZoomListener {

        private final double LOG2 = Math.log(2);

        private final PointF focus = new PointF();
        private float      startScale;

        @Override
        public void onZoomStart(MotionEvent event) {
            // The focus is the midpoint of the first two pointers, held fixed for the pinch, so
            // the event needs at least two pointers.
            focus.x = (event.getX(0) + event.getX(1)) / 2;
            focus.y = (event.getY(0) + event.getY(1)) / 2;
            startScale = controller.getModel().getRatio();
        }

        @Override
        public void onZoom(MotionEvent event, float scaleFactor) {
            try {
                float powerScale = 1.5f;
                // The change is 1.5 times the base-2 log of the scale factor, added to the ratio
                // captured at start. scaleFactor 1.5 gives about 0.585 × 1.5 ≈ 0.88, so a start
                // ratio of 1.0 becomes about 1.88.
                float deltaScale = (float) (Math.log(scaleFactor) / LOG2 * powerScale);
                // Changes of 0.001 or less are skipped, so near-still pinches do not rescale.
                if (Math.abs(deltaScale) > 0.001) {
                    controller.scale(startScale + deltaScale, focus.x, focus.y);
                }
            } catch (Exception e) {
                LOG.error("onZooming Exception:\n", e);
            }
        }

        @Override
        public void onZoomEnd(MotionEvent event) {
        }
    }


    public TouchModeGestureListener(Context context, @NonNull ZoomController controller, SessionInputListener inputSender, TouchModes.ToggleCallback modeListener) {
        this.controller = controller;
        this.inputSender = inputSender;
        this.modeListener = modeListener;

        // Built after modeListener is assigned; its constructor immediately reports
        // onToggle(false).
        this.tapListener = new TouchModeSimpleListener();
        this.zoomListener = new TouchModeZoomListener();
    }

    @Override
    public void setupDetector(@NonNull GestureTouchHandler detector) {
        detector.setMinFlingVelocity(500);
        detector.setGestureListener(tapListener);
        detector.setTapListener(zoomListener);
    }

    @Override
    public void releaseDetector(@NonNull GestureTouchHandler detector) {
        detector.reset();
    }

    public void handleTap(float eventX, float eventY) {
        ZoomModel model = controller.getModel();
        // Points outside the model's bounds leave the stored pointer position unchanged.
        if (model.isOutOfBounds(eventX, eventY)) {
            return;
        }

        // The view point is mapped to video coordinates and stored in the PointerPosition
        // singleton.
        PointerPosition.getInstance().setPosition(ZoomPoints.toPointF(model.mapToVideo(eventX, eventY)));
    }

}
