/*
 * Contract for a cancellable sign-up run: start launches it with an argument and a callback that
 * is handed the SignupResult, and cancel aborts a run in progress.
 */
package com.galsario.remote.signup;

import com.galsario.remote.login.SignupResult;
import com.galsario.remote.signup.model.SignUpArgument;

public interface SignUpAgent {
    void cancel();

    void start(SignUpArgument argument, Callback callback);

    enum State {
        /* uninitial */
        ST_UNINIT,
        /* started */
        ST_STARTED,
        /* complete */
        ST_COMPLETED,
    }

    interface Callback {
        void onResult(SignupResult result);
    }
}
