/*
 * What widgets and actors get from their host: the loaded profile, the gesture handler, the
 * Android context and the session input handler.
 */
package com.galsario.remote.xpad;

import android.content.Context;

import com.galsario.remote.session.input.SessionInputListener;
import com.galsario.remote.xpad.profile.dao.ProfileInfo;
import com.galsario.utils.gesture.GestureTouchHandler;

public interface XPadHost {
    ProfileInfo getProfile();
    GestureTouchHandler getGestureDetector();
    Context getContext();
    SessionInputListener getInputHandler();
}
