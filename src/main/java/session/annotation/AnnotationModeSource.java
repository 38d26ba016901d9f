/*
 * Contract for a component that takes remote and local annotation modes and emits the resulting
 * mode to one listener.
 */
package session.annotation;

public interface AnnotationModeSource {

    void setSink(ModeListener listener);

    void applyRemoteMode(int mode);

    void setLocalMode(int mode);

    interface ModeListener {
        void onMode(int mode);
    }

    /**
     * Forwards each mode to a delegate that can be swapped at any time. Modes arriving while no
     * delegate is set are dropped.
     */
    class DelegatingModeSink implements ModeListener {
        private ModeListener delegate;

        public DelegatingModeSink(ModeListener delegate) {
            this.delegate = delegate;
        }

        public DelegatingModeSink() {
        }

        @Override
        public void onMode(int mode) {
            if (delegate != null) {
                delegate.onMode(mode);
            }
        }

        public void setDelegate(ModeListener delegate) {
            this.delegate = delegate;
        }
    }
}
