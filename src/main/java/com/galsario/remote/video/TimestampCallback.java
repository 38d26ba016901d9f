/*
 * Callback for a frame's presentation time as a long, plus a wrapper that forwards it and does
 * nothing when its delegate is null.
 */
package com.galsario.remote.video;

public interface TimestampCallback {
    void onFrameTime(long pts);

    class NullSafeTimestampCallback implements TimestampCallback {
        private final TimestampCallback delegate;

        public NullSafeTimestampCallback(TimestampCallback delegate) {
            this.delegate = delegate;
        }

        @Override
        public void onFrameTime(long pts) {
            if (delegate != null) {
                delegate.onFrameTime(pts);
            }
        }
    }
}
