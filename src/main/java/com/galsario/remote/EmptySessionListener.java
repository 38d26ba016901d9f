/*
 * Implements ActivityCallback with empty bodies, so login results, login errors, activity
 * attachment and dismissal are all ignored where a listener is required but no reaction is wanted.
 */
package com.galsario.remote;

import android.app.Activity;

public class EmptySessionListener implements ActivityCallback {
    public EmptySessionListener() {
    }

    @Override
    public void onLoginResult(String email, String hash, String token) {
    }

    @Override
    public void onLoginError(String email, String hash, String error) {
    }

    @Override
    public void attachActivity(Activity activity) {
    }

    @Override
    public void onDismissed() {
    }
}
