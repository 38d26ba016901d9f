/*
 * Reports a stream's frame width, height, fps and codec name.
 */
package com.galsario.remote.video;

public interface VideoEventCallback {
    void onFrameInfo(long vid, int width, int height, int fps, String codecName);
}
