/*
 * Lets a gesture mode attach its listeners to a GestureTouchHandler and release them.
 */
package com.galsario.remote.session.gesture;

import com.galsario.utils.gesture.GestureTouchHandler;

public interface GestureListener {
    void setupDetector(GestureTouchHandler detector);
    void releaseDetector(GestureTouchHandler detector);
}
