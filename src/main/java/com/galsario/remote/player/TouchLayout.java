/*
 * Layout that lets an optional listener see every touch dispatched to it, before normal dispatch
 * and without stealing events from children. With no listener it consumes any touch that reaches
 * it; with a listener it falls back to RelativeLayout's own handling.
 */
package com.galsario.remote.player;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class TouchLayout extends RelativeLayout {

    public TouchLayout(Context context, TouchListener listener) {
        super(context);
        touchListener = listener;
    }

    /**
     * The inflation constructor leaves the listener null, so such a layout consumes its own
     * touches.
     */
    public TouchLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private TouchListener touchListener;

    public interface TouchListener {
        void onTouch(MotionEvent event);
    }

    /**
     * saveState and restoreState keep no state.
     */
    public void saveState(Bundle outState) {
    }

    public void restoreState(Bundle savedInstanceState) {

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        if (touchListener != null) {
            // The listener sees the event even when a child goes on to consume it.
            touchListener.onTouch(event);
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (touchListener == null) {
            // Returning true claims the gesture, so the rest of its events keep arriving here.
            return true;
        }
        return super.onTouchEvent(event);
    }

    public LayoutParams getDefaultLayoutParams() {
        return new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Never intercepts, so children keep receiving the whole gesture.
        return false;
    }

}
