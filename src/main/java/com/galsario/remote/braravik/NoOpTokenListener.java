/*
 * Implements every auth state callback with an empty body, for callers that must pass a listener.
 */
package com.galsario.remote.braravik;

import com.galsario.braravik.auth.AuthProvider;

public class NoOpTokenListener implements AuthProvider.StateListener {
    @Override
    public void onProgress(String status, int attempt) {
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onFailure() {

    }
}
