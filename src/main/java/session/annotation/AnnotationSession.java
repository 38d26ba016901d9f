/*
 * Contract for controlling a session's annotation mode and view-only state, with a listener for
 * responses and view-only changes. DelegatingAnnotationListener lets the real listener be set or
 * replaced after the session holds its listener reference. ListenerFactory produces a new
 * AnnotationSession.
 */
package session.annotation;

import androidx.annotation.Nullable;

public interface AnnotationSession {

    void setMode(int mode);

    void setListener(@Nullable AnnotationListener listener);

    void setViewOnly(boolean viewOnly);

    void requestModeOne();

    void requestMode(int mode);

    void setEnabled(boolean annotationEnable);

    interface AnnotationListener {
        /**
         * Receives modes reported back from the mode source.
         */
        void onResponse(int mode);

        /**
         * Receives the new view-only mode each time it changes.
         */
        void onModeChanged(int mode);
    }

    interface ListenerFactory {
        AnnotationSession create();
    }

    /**
     * Forwards both callbacks to the current delegate. With no delegate set, both are ignored.
     */
    class DelegatingAnnotationListener implements AnnotationListener {
        private AnnotationListener delegate;

        public DelegatingAnnotationListener(AnnotationListener delegate) {
            this.delegate = delegate;
        }

        public DelegatingAnnotationListener() {
        }

        @Override
        public void onResponse(int mode) {
            if (delegate != null) {
                delegate.onResponse(mode);
            }
        }

        @Override
        public void onModeChanged(int mode) {
            if (delegate != null) {
                delegate.onModeChanged(mode);
            }
        }

        public void setDelegate(AnnotationListener delegate) {
            this.delegate = delegate;
        }
    }
}
