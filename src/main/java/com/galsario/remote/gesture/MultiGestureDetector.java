package com.galsario.remote.gesture;

import android.view.MotionEvent;

/**
 * The gestures of more than one finger a GestureDetector reports.
 */
public class MultiGestureDetector {
    public interface OnFingerTapListener {
        /**
         * Two fingers tapped together.
         */
        void onFingerTap(MotionEvent e);
    }
}
