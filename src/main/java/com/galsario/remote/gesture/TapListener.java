package com.galsario.remote.gesture;

import android.view.MotionEvent;

/**
 * The double tap a GestureDetector reports.
 */
public interface TapListener {
    boolean onDoubleTap(MotionEvent e);
}
