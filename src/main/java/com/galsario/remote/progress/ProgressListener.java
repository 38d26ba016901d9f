package com.galsario.remote.progress;

/**
 * Hears the steps of an account progress (ProgressController): the state it reached, with the
 * result code and the service's message when it stopped.
 */
public abstract class ProgressListener {
    protected abstract void onStateChanged(STProgressState$State currentState, int errorCode, String errorString);
}
