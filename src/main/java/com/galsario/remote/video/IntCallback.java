/*
 * Callback for a single int, with two wrappers: one forwards the value to another IntCallback, the
 * other passes it to SessionDesktop.selectDisplay as the display to select. Each wrapper does
 * nothing when it was built with null, so neither throws for a missing target.
 */
package com.galsario.remote.video;

import com.galsario.remote.session.builder.SessionDesktop;

public interface IntCallback {
    void onInt(int val);

    class ForwardingIntCallback implements IntCallback {
        private final IntCallback delegate;

        public ForwardingIntCallback(IntCallback delegate) {
            this.delegate = delegate;
        }

        @Override
        public void onInt(int val) {
            if (delegate != null) {
                delegate.onInt(val);
            }
        }
    }

    class SessionCallbackAdapter implements IntCallback {
        private final SessionDesktop target;

        public SessionCallbackAdapter(SessionDesktop target) {
            this.target = target;
        }

        @Override
        public void onInt(int val) {
            if (target != null) {
                target.selectDisplay(val);
            }
        }
    }
}
