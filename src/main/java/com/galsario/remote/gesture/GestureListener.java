package com.galsario.remote.gesture;

import android.view.MotionEvent;

/**
 * The one-finger gestures a GestureDetector reports; each returns whether it used the gesture.
 * Override only the ones wanted.
 */
public class GestureListener {
    public boolean onSingleTap(MotionEvent e) {
        return false;
    }

    public boolean onLongPress(MotionEvent e) {
        return false;
    }

    /**
     * A one-finger drag: distanceX/Y is how far it moved since the last report (positive right/down).
     */
    public boolean onMove(MotionEvent e, float distanceX, float distanceY) {
        return false;
    }

    /**
     * The last finger left the screen.
     */
    public boolean onUp(MotionEvent e) {
        return false;
    }

    /**
     * A two-finger drag: distanceX/Y is how far it moved since the last report (positive right/down).
     */
    public boolean onScroll(MotionEvent e, float distanceX, float distanceY) {
        return false;
    }

    /**
     * A two-finger pinch: the factor since the last report, about the focus point.
     */
    public boolean onPinch(float factor, float focusX, float focusY) {
        return false;
    }
}
