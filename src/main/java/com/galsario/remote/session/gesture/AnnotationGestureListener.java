/*
 * Turns single-finger gestures in annotation mode into mouse events for the session input sink,
 * and turns pinches into local zoom changes. setupDetector gives a GestureTouchHandler the adapter
 * as its gesture listener and the zoom listener through setTapListener; releaseDetector resets the
 * handler. The adapter sends every event with pointer id 0 at view coordinates, and uses the press
 * stored by onShowPress as the position for tap and double-tap flag-1 events. handleTap separately
 * maps a view point into video coordinates and stores it as the shared pointer position.
 */
package com.galsario.remote.session.gesture;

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

public class AnnotationGestureListener implements GestureListener {

    private static final Logger LOG = LoggerFactory.getLogger("ST-AnnotationGesture");

    private final ZoomController controller;
    private final SessionInputListener inputSender;

    private final GestureTouchHandler.GestureListener tapListener;
    private final MultiTouchGestureDetector.ZoomListener zoomListener;

    private static class AnnotationGestureAdapter extends GestureTouchHandler.NoOpGestureListener {

        /**
         * One builder is reused for every event. Each handler sets flag, x, y and pointer id,
         * except onLongPress, which relies on values set earlier on the same builder staying in
         * place.
         */
        private final MouseData.MouseDataBuilder mouseEvent = new MouseData.MouseDataBuilder();

        private final SessionInputListener inputSender;
        /**
         * Copy of the latest show-press event. The previous copy is recycled before it is
         * replaced, so only one is held at a time.
         */
        private MotionEvent lastDownEvent;

        public AnnotationGestureAdapter(SessionInputListener inputSender) {
            this.inputSender = inputSender;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            inputSender.onMouseEvent(
                    mouseEvent
                            .setFlag(2)
                            .setX(e.getX())
                            .setY(e.getY())
                            .setPointerId(0)
                            .build()
            );
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, float distanceX, float distanceY) {
            // A scroll reports the gesture's starting point e1 with flag 10, not the current
            // finger position.
            inputSender.onMouseEvent(
                    mouseEvent
                            .setFlag(10)
                            .setX(e1.getX())
                            .setY(e1.getY())
                            .setPointerId(0)
                            .build()
            );
            return true;
        }

        @Override
        public boolean onShowPress(MotionEvent e) {
            if (lastDownEvent != null)
                lastDownEvent.recycle();
            lastDownEvent = MotionEvent.obtain(e);
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // The flag-1 event uses the stored press position and the flag-2 event uses the lift
            // position, so a tap sends two events in that order.
            inputSender.onMouseEvent(
                    mouseEvent
                            .setFlag(1)
                            .setX(lastDownEvent.getX())
                            .setY(lastDownEvent.getY())
                            .setPointerId(0)
                            .build()
            );
            inputSender.onMouseEvent(
                    mouseEvent
                            .setFlag(2)
                            .setX(e.getX())
                            .setY(e.getY())
                            .setPointerId(0)
                            .build()
            );
            return true;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            inputSender.onMouseEvent(
                    mouseEvent
                            .setFlag(1)
                            .setX(lastDownEvent.getX())
                            .setY(lastDownEvent.getY())
                            .setPointerId(0)
                            .build()
            );
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            inputSender.onMouseEvent(
                    mouseEvent
                            .setFlag(2)
                            .setX(e2.getX())
                            .setY(e2.getY())
                            .setPointerId(0)
                            .build()
            );
            return true;
        }

        @Override
        public boolean onLongPress(MotionEvent e) {
            // Position and pointer id are set once; the flag-6 and flag-7 events below both take
            // them from the shared builder.
            mouseEvent.setX(e.getX()).setY(e.getY()).setPointerId(0);
            inputSender.onMouseEvent(
                    mouseEvent
                            .setFlag(6)
                            .build()
            );
            inputSender.onMouseEvent(
                    mouseEvent
                            .setFlag(7)
                            .build()
            );
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Returning false leaves confirmed single taps unhandled here; taps are reported from
            // onSingleTapUp instead.
            return false;
        }
    }

    private class AnnotationZoomListener implements MultiTouchGestureDetector.ZoomListener {

        /**
         * Natural log of 2, used to turn natural logs into base-2 logs.
         */
        private final double LOG2 = Math.log(2);

        private final PointF focus = new PointF();
        private float      startScale;

        @Override
        public void onZoomStart(MotionEvent event) {
            // The focus is the midpoint of the first two pointers, so the event needs at least two
            // pointers; it stays fixed for the whole pinch.
            focus.x = (event.getX(0) + event.getX(1)) / 2f;
            focus.y = (event.getY(0) + event.getY(1)) / 2f;
            startScale = controller.getModel().getRatio();
        }

        @Override
        public void onZoom(MotionEvent event, float scaleFactor) {
            try {
                float powerScale = 1.5f;
                // The change is 1.5 times the base-2 log of the scale factor and is added to the
                // ratio captured at start, so each call recomputes the target from that start
                // value rather than stacking. For example, scaleFactor 2 gives 1.5, so a start
                // ratio of 1.0 becomes 2.5; scaleFactor 0.5 gives -1.5.
                float deltaScale = (float) (Math.log(scaleFactor) / LOG2 * powerScale);
                // Changes of 0.001 or less are skipped: scaleFactor 1.0001 gives about 0.0002 and
                // does nothing.
                if (Math.abs(deltaScale) > 0.001) {
                    controller.scale(startScale + deltaScale, focus.x, focus.y);
                }
            } catch (Exception e) {
                // Exceptions from scaling are caught and logged rather than passed to the caller.
                LOG.error("onZooming Exception:\n", e);
            }
        }

        @Override
        public void onZoomEnd(MotionEvent event) {

        }
    }


    public AnnotationGestureListener(@NonNull ZoomController controller, SessionInputListener inputSender) {
        this.controller = controller;
        this.inputSender = inputSender;

        this.tapListener = new AnnotationGestureAdapter(inputSender);
        this.zoomListener = new AnnotationZoomListener();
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

        // mapToVideo converts the view point to video coordinates; the result is turned into a
        // PointF and stored in the PointerPosition singleton.
        PointerPosition.getInstance().setPosition(ZoomPoints.toPointF(model.mapToVideo(eventX, eventY)));
    }

}
