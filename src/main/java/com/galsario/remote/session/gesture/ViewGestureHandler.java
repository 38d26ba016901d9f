/*
 * Pans and zooms the local view only and sends nothing to the session. setupDetector registers
 * BasicGestureListener, which pans on scroll and, on a confirmed tap, publishes the mapped video
 * position to PointerPosition, plus a pinch ZoomListener. It sets the double-tap, move, pinch and
 * fling listeners to null.
 */
package com.galsario.remote.session.gesture;

import android.graphics.PointF;
import android.view.MotionEvent;

import androidx.annotation.NonNull;

import app.zoom.ZoomController;
import app.zoom.ZoomModel;

import com.galsario.remote.hotkey.PointerPosition;
import com.galsario.utils.gesture.GestureTouchHandler;
import com.galsario.utils.gesture.MultiTouchGestureDetector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import zoom.ZoomPoints;

/**
 * Pans the view on scroll and zooms it on pinch; a confirmed tap only
 * updates the pointer position.
 */
@Deprecated
public class ViewGestureHandler implements GestureListener {
    private static final Logger LOG = LoggerFactory.getLogger("ST-View");

    private final ZoomController remoteView;
    private final GestureTouchHandler.GestureListener tapListener;

    private final MultiTouchGestureDetector.ZoomListener zoomListener;

    public ViewGestureHandler(@NonNull ZoomController view) {
        this.remoteView = view;
        this.tapListener = new BasicGestureListener();
        this.zoomListener = new ZoomListener();
    }

    @Override
    public void setupDetector(@NonNull GestureTouchHandler detector) {

        // One listener handles both gestures and tap moves.
        detector.setGestureListener(this.tapListener);
        detector.setTapMoveListener(this.tapListener);
        detector.setDoubleTapListener(null);

        detector.setMoveListener(null);

        detector.setTapListener(this.zoomListener);
        detector.setPinchListener(null);
        detector.setFlingListener(null);
    }

    @Override
    public void releaseDetector(@NonNull GestureTouchHandler detector) {
        detector.reset();
    }

    public void dispatchTapHotkey(float x, float y) {
        final ZoomModel model = remoteView.getModel();
        // Taps outside the video leave the pointer position unchanged.
        if (!model.isOutOfBounds(x, y)) {
            PointerPosition.getInstance().setPosition(ZoomPoints.toPointF(model.mapToVideo(x, y)));
        }
    }

    private class BasicGestureListener extends GestureTouchHandler.NoOpGestureListener {
        @Override
        public boolean onScroll(MotionEvent event, float distanceX, float distanceY) {
            remoteView.pan(distanceX, distanceY);
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent event) {
            dispatchTapHotkey(event.getX(), event.getY());
            return true;
        }

        @Override
        public boolean onLongPress(MotionEvent event) {
            // Returns true while doing nothing else.
            return true;
        }
    }

    private class ZoomListener implements MultiTouchGestureDetector.ZoomListener {
        private final double logBase = Math.log(2);
        private final PointF zoomPoint = new PointF();
        private float currentScaleFactor;

        public ZoomListener() {
            super();
        }

        @Override
        public void onZoomStart(MotionEvent event) {
            // The zoom centre is the midpoint of the first two pointers, and the base ratio is
            // read once per pinch.
            zoomPoint.x = (event.getX(0) + event.getX(1)) / 2;
            zoomPoint.y = (event.getY(0) + event.getY(1)) / 2;
            final ZoomModel model = remoteView.getModel();
            currentScaleFactor = model.getRatio();
        }

        @Override
        public void onZoom(MotionEvent event, float ratio) {
            try {
                // log2(ratio) * 1.5 is added to the start ratio: a pinch to twice the finger
                // spread adds 1.5. Changes of 0.001 or less are skipped.
                float diff = (float) ((Math.log(ratio) / logBase) * 1.5f);
                if (Math.abs(diff) > 0.001) {
                    remoteView.scale(currentScaleFactor + diff, zoomPoint.x, zoomPoint.y);
                }
            } catch (Exception e) {
                LOG.error("onZooming Exception:\n", e);
            }
        }

        @Override
        public void onZoomEnd(MotionEvent event) {
        }
    }
}
