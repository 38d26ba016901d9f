/*
 * Defines a view state with attach, update, detach and apply steps, plus a holder that forwards
 * calls to its current state. setState detaches the old state before applying the new one. The
 * holder's forwarding methods need a state to have been set first, or they throw
 * NullPointerException.
 */
package com.galsario.file;

import android.view.View;

public interface FileViewState {
    boolean isActive();

    void reset();

    void attach(View list);

    void detach();

    void update(View list, int selectedPos);

    void apply();

    abstract class FileViewStateHolder {
        protected FileViewState state;

        public boolean isActive() {
            return state.isActive();
        }

        public void reset() {
            state.reset();
        }

        public void attach(View list) {
            state.attach(list);
        }

        public void update(View list, int pos) {
            state.update(list, pos);
        }

        protected void setState(FileViewState newState) {
            if (state != null) {
                state.detach();
            }
            state = newState;
            state.apply();
        }


        protected abstract void onToggle(boolean isClose);

    }
}
