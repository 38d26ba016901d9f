/*
 * A single recording step, plus a wrapper that runs a delegate when one was given and otherwise
 * does nothing, letting subclasses chain a follow-up step.
 */
package com.galsario.remote.video.recorder;

public interface RecordingAction {
    void run();

    class NullSafeAction implements RecordingAction {
        private RecordingAction delegate;

        public NullSafeAction(RecordingAction action) {
            delegate = action;
        }

        @Override
        public void run() {
            if (delegate != null) {
                delegate.run();
            }
        }
    }
}
