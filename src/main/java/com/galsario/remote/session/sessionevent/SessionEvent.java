/*
 * Defines the read-only view of a recorded session event: its kind, timestamp and outcome state,
 * with the enums naming them.
 */
package com.galsario.remote.session.sessionevent;

public interface SessionEvent {
    enum EventState {
        START,
        SUCCESS,
        CANCEL,
        FAILED,
        RETRY,
        STOP
    }

    enum EventType {
        SESSION_CONNECT,
        FILE_OPERATION,
        FILE_FTC
    }

    EventType getType();

    long getTime();

    EventState getState();
}
