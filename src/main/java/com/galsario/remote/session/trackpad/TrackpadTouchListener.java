package com.galsario.remote.session.trackpad;

import android.view.MotionEvent;
import android.view.View;

/**
 * Hands the session view's touches to the trackpad while it shows.
 */
class TrackpadTouchListener implements View.OnTouchListener {
    private final Trackpad trackpad;

    TrackpadTouchListener(Trackpad trackpad) {
        this.trackpad = trackpad;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return trackpad.isShown() && trackpad.trackpadView.dispatchTouchEvent(event);
    }
}
