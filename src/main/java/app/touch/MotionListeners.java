/*
 * Groups the small listener types shared by the touch package: a base for classes that handle both
 * touch and generic motion, a provider of such a handler, a forwarding generic motion listener and
 * a callback that takes an int action.
 */
package app.touch;

import android.view.MotionEvent;
import android.view.View;

public interface MotionListeners {

    /**
     * Abstract and empty, so a single object can be registered as both the touch listener and the
     * generic motion listener.
     */
    abstract class TouchAndMotionListener implements View.OnGenericMotionListener, View.OnTouchListener {
    }

    interface HandlerProvider {
        TouchAndMotionListener provideHandler();
    }

    class DelegatingGenericMotionListener implements View.OnGenericMotionListener {
        private View.OnGenericMotionListener delegate;

        public DelegatingGenericMotionListener() {
        }

        public DelegatingGenericMotionListener(View.OnGenericMotionListener delegate) {
            this.delegate = delegate;
        }

        public void setDelegate(View.OnGenericMotionListener delegate) {
            this.delegate = delegate;
        }

        @Override
        public boolean onGenericMotion(View v, MotionEvent event) {
            // Without a delegate, generic motion events are left unconsumed.
            if (delegate != null) {
                return delegate.onGenericMotion(v, event);
            }
            return false;
        }
    }

    interface ActionCallback {
        void onAction(int action);
    }
}
