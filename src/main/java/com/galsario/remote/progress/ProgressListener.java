package com.galsario.remote.progress;

import java.util.Observable;
import java.util.Observer;

/**
 * Hears the steps of an account progress (ProgressController, or the sign-in state of STLoginAgent
 * that it observes): the state it reached, with the result code and the service's message when it
 * stopped, and for a sign-in the two-step hint and method.
 */
public abstract class ProgressListener implements Observer {
    protected void onStateChanged(STProgressState.State currentState, int errorCode, String errorString) {
    }

    protected void onStateChanged(STProgressState.State currentState, int errorCode, String errorString,
                                  String securityHint, String securityMethod) {
        onStateChanged(currentState, errorCode, errorString);
    }

    @Override
    public void update(Observable observable, Object state) {
        if (observable instanceof STLoginAgent.STExtendedLoginState) {
            STLoginAgent.STExtendedLoginState login = (STLoginAgent.STExtendedLoginState) observable;
            onStateChanged((STProgressState.State) state, login.getErrorCode(), login.getErrorString(),
                    login.get2SVMessage(), login.get2SVMethod());
        } else {
            onStateChanged((STProgressState.State) state, 0, null, null, null);
        }
    }
}
