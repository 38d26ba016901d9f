package com.galsario.remote;

import android.app.Activity;

/**
 * ActivityCallback whose methods all ignore their arguments and do nothing, for callers that need
 * a listener but no action.
 */
public class EmptySessionListener implements ActivityCallback {
    public EmptySessionListener() {
    }

    @Override
    public void startSession(String uri, String token, String sessionId) {
    }

    @Override
    public void resumeSession(String uri, String token, String sessionId) {
    }

    @Override
    public void bindActivity(Activity activity) {
    }

    @Override
    public void release() {
    }
}
