/*
 * A single callback through which a handler receives each MotionEvent.
 */
package com.galsario.remote.session.motion;

import android.view.MotionEvent;

public interface MotionEventListener {
    void onMotionEvent(MotionEvent motionEvent);
}
