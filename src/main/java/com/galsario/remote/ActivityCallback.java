/*
 * Callbacks for a login flow: a token on success, an error on failure, dismissal, and activity
 * attachment.
 */
package com.galsario.remote;

import android.app.Activity;

public interface ActivityCallback {
    void onLoginResult(String email, String hash, String token);

    void onLoginError(String email, String hash, String error);

    void onDismissed();

    void attachActivity(Activity activity);
}
