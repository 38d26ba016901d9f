/*
 * Contract for a sink keyed by an int video id and a boxed display id that also takes display-list
 * messages through onEvent. bindVid, resetVid and setDispId report with a boolean whether the
 * change was accepted, and matchesVid and getVid declare unchecked exceptions that implementations
 * may throw. The nested no-op version accepts every call and changes nothing.
 */
package com.galsario.remote.video;

import annotations.NonNullArg;

import com.galsario.remote.bean.SessionMessage;

public interface RemoteEventSink {
    boolean matchesVid(int vid) throws RuntimeException;

    int getVid() throws RuntimeException;

    void reset();

    Long getDispId();

    boolean bindVid(int vid);

    boolean resetVid(int vid);

    /**
     * The holder is marked non-null, so implementations may use it without a null check.
     */
    void onEvent(@NonNullArg SessionMessage.DisplayListHolder displayListHolder);

    boolean setDispId(Long dispId);

    /**
     * Refuses everything: every check returns false and getVid returns 0. getDispId returns
     * null, so callers must accept a null Long.
     */
    class NoOpRemoteEventSink implements RemoteEventSink {

        @Override
        public boolean matchesVid(int vid) throws RuntimeException {
            return false;
        }

        @Override
        public int getVid() throws RuntimeException {
            return 0;
        }

        @Override
        public void reset() {
        }

        @Override
        public Long getDispId() {
            return null;
        }

        @Override
        public boolean bindVid(int vid) {
            return false;
        }

        @Override
        public boolean resetVid(int vid) {
            return false;
        }

        @Override
        public void onEvent(@NonNullArg SessionMessage.DisplayListHolder displayListHolder) {
        }

        @Override
        public boolean setDispId(Long dispId) {
            return false;
        }
    }
}
