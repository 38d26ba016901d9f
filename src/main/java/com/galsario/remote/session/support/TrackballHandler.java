package com.galsario.remote.session.support;

import android.view.MotionEvent;

import com.galsario.remote.JNILib;

/**
 * The older session screens' trackball: a roll moves the remote pointer (each unit of the roll
 * STEP pixels of the screen), a press is the left button at the pointer.
 */
public class TrackballHandler {
    private static final int STEP = 10;

    private int x;
    private int y;

    /**
     * Every trackball event is taken; none falls through to the arrow keys.
     */
    public boolean onTrackballEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                JNILib.nativeSendMouseEvent(5, x, y, 0);
                break;
            case MotionEvent.ACTION_UP:
                JNILib.nativeSendMouseEvent(6, x, y, 0);
                break;
            case MotionEvent.ACTION_MOVE:
                x = Math.max(0, x + Math.round(event.getX() * STEP));
                y = Math.max(0, y + Math.round(event.getY() * STEP));
                JNILib.nativeSendMouseEvent(10, x, y, 0);
                break;
            default:
                break;
        }
        return true;
    }
}
