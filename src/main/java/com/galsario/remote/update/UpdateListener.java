/*
 * Receives an available update with its product code, version and timing values, and a separate
 * finished signal.
 */
package com.galsario.remote.update;

public interface UpdateListener {
    void onUpdateAvailable(String productCode, String version, int initialDelay, int intervalDuration);

    void onFinished();
}
