/*
 * Maps a MotionEvent action code to a short name, for logging.
 */
package com.galsario.utils.gesture;

import android.view.MotionEvent;

public class MotionActions {
    public static String actionToString(int action) {
        // Masking drops the pointer-index bits, so a pointer-down for the second pointer (0x105)
        // reads as 5 and returns "POINTER_DOWN". Actions not listed, such as hover enter, return
        // "UNKNOWN".
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                return "DOWN";
            case MotionEvent.ACTION_MOVE:
                return "MOVE";
            case MotionEvent.ACTION_CANCEL:
                return "CANCEL";
            case MotionEvent.ACTION_UP:
                return "UP";
            case MotionEvent.ACTION_POINTER_DOWN:
                return "POINTER_DOWN";
            case MotionEvent.ACTION_POINTER_UP:
                return "POINTER_UP";
            case MotionEvent.ACTION_SCROLL:
                return "SCROLL";
            case MotionEvent.ACTION_HOVER_MOVE:
                return "HOVER_MOVE";
            default:
                return "UNKNOWN";
        }
    }
}
