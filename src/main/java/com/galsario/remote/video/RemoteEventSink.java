package com.galsario.remote.video;

import annotations.NonNullArg;

import com.galsario.remote.bean.SessionMessage;

/**
 * The declared RuntimeException is unchecked, so callers are not forced to catch it.
 */
public interface RemoteEventSink {
    boolean handleKey(int keyCode) throws RuntimeException;

    int getIndex() throws RuntimeException;

    void reset();

    Long getLastTime();

    boolean isBlocked(int displayId);

    boolean isAllowed(int dispId);

    void onEvent(@NonNullArg SessionMessage.DisplayListHolder displayListHolder);

    boolean handleTimeout(Long lastTime);

    /**
     * Refuses everything: every check returns false and getIndex returns 0. getLastTime returns
     * null, so callers must accept a null Long.
     */
    class NoOpRemoteEventSink implements RemoteEventSink {

        @Override
        public boolean handleKey(int keyCode) throws RuntimeException {
            return false;
        }

        @Override
        public int getIndex() throws RuntimeException {
            return 0;
        }

        @Override
        public void reset() {
        }

        @Override
        public Long getLastTime() {
            return null;
        }

        @Override
        public boolean isBlocked(int displayId) {
            return false;
        }

        @Override
        public boolean isAllowed(int displayId) {
            return false;
        }

        @Override
        public void onEvent(@NonNullArg SessionMessage.DisplayListHolder displayListHolder) {
        }

        @Override
        public boolean handleTimeout(Long lastTime) {
            return false;
        }
    }
}
