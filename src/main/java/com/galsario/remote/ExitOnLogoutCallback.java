/*
 * Reacts to a text event from the login layer by opening the exit screen with LOGOUT_AND_CLEAR_PWD
 * over the currently resumed activity, unless that activity is a SessionSingleActivity.
 * LogoutActivityTracker supplies both the activity and the logger.
 */
package com.galsario.remote;

import android.app.Activity;

import com.galsario.remote.login.LoginView;
import com.galsario.remote.session.SessionSingleActivity;

class ExitOnLogoutCallback implements LoginView.TextListener {

    final LogoutActivityTracker tracker;

    ExitOnLogoutCallback(LogoutActivityTracker logoutActivityTracker) {
        this.tracker = logoutActivityTracker;
    }

    @Override
    public void onText(String msg) {
        final Activity currentActivity = tracker.getCurrentActivity();
        if (currentActivity != null) {
            if(currentActivity instanceof SessionSingleActivity) {
                return;
            }
            currentActivity.runOnUiThread(() -> {
                // The activity is fetched again inside the posted task and checked for finishing
                // or destroyed, because the resumed activity may have changed between posting and
                // running.
                Activity ac = tracker.getCurrentActivity();
                if (ac!=null && !ac.isFinishing() && !ac.isDestroyed()) {
                    ExitActivity.start(ac, msg, LogoutMode.LOGOUT_AND_CLEAR_PWD);
                }
            });
        } else {
            LogoutActivityTracker.logger.warn("current activity is null");
        }
    }
}
