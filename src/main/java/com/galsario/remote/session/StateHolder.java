/*
 * Pairs a loading-or-idle phase with a value of type T and an int code, each held in a final
 * field.
 */
package com.galsario.remote.session;

public class StateHolder<T> {
    public final StatePhase state;
    public final T value;
    public final int code;

    public StateHolder(StatePhase state, T value, int code) {
        this.state = state;
        this.value = value;
        this.code = code;
    }

    enum StatePhase {
        LOADING,
        IDLE
    }

}
