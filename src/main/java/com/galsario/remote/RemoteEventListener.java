/*
 * Callbacks for remote state, retry, network change, auth result and session end.
 */
package com.galsario.remote;

public interface RemoteEventListener {
    void onStateChanged(int state);
    void onRetry();
    void onNetworkChanged(boolean available);
    void onAuthResult(String reason, boolean failByChangeNetwork);
    void onSessionEnded();
}
