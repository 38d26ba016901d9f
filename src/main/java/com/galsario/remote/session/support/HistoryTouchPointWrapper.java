/*
 * Records the position of the latest single-finger touch in a static point shared by every
 * instance, then hands the event on to the delegate.
 */
package com.galsario.remote.session.support;

import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

import app.touch.DelegatingTouchListener;

public class HistoryTouchPointWrapper  extends DelegatingTouchListener {
    private static final String TAG = "IRISView";
    private static final boolean DEBUG = false;
    /**
     * Stays (-1, -1) until the first single-pointer event arrives.
     */
    private static PointF mHistoryTouchPoint = new PointF(-1, -1);

    public HistoryTouchPointWrapper(View.OnTouchListener target) {
        super(target);
    }

    public boolean onTouch(View v, MotionEvent event) {
        if (event.getPointerCount() == 1) {
            // Multi-pointer events leave the last point as it was. A new PointF is stored each
            // time, so a point already returned is not changed later.
            mHistoryTouchPoint = new PointF(event.getX(), event.getY());
        }

        return super.onTouch(v,event);
    }

    public PointF getHistoryTouchPoint() {
        return mHistoryTouchPoint;
    }
}
