/*
 * Contract for an asynchronous password-reset run: start launches it and reports through
 * ResultCallback, and cancel stops it.
 */
package com.galsario.remote.resetpw;

public interface ResetPwAgent {

    enum AgentState {
        ST_UNINIT,
        ST_STARTED,
        ST_COMPLETED
    }

    interface ResultCallback {
        void onResult(ResetPwResult result);
    }

    void cancel();

    void start(ResetPwArgument argument, ResultCallback callback);
}
