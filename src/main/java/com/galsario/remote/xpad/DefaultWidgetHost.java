/*
 * Holds what widgets ask of their host: a context and input listener fixed at construction, and a
 * profile and gesture handler that stay null until their setters are called.
 */
package com.galsario.remote.xpad;

import android.content.Context;

import com.galsario.remote.session.input.SessionInputListener;
import com.galsario.remote.xpad.profile.dao.ProfileInfo;
import com.galsario.utils.gesture.GestureTouchHandler;

public class DefaultWidgetHost implements XPadHost {
    private       ProfileInfo          profile;
    private final Context              context;
    private final SessionInputListener inputChannel;
    private       GestureTouchHandler  gestureHandler;

    public DefaultWidgetHost(Context context, SessionInputListener inputChannel) {
        this.context = context;
        this.inputChannel = inputChannel;
    }

    @Override
    public ProfileInfo getProfile() {
        return profile;
    }

    @Override
    public GestureTouchHandler getGestureDetector() {
        return gestureHandler;
    }

    @Override
    public SessionInputListener getInputHandler() {
        return inputChannel;
    }

    public void setProfile(ProfileInfo profile) {
        this.profile = profile;
    }

    public void setGestureHandler(GestureTouchHandler gestureHandler) {
        this.gestureHandler = gestureHandler;
    }

    @Override
    public Context getContext() {
        return context;
    }
}
