/*
 * Defines integer gesture modes and a mode holder that notifies a single listener when the mode
 * changes. GestureModeBase stores the current mode, starting at MODE_NONE. Its setGestureMode acts
 * only when the new value differs: it updates the field, runs the onModeChanged hook for
 * subclasses, then notifies the listener. GestureModeProvider hands out a GestureMode instance.
 */
package com.galsario.remote.session;

import androidx.annotation.Nullable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public interface GestureMode {
    /**
     * Called after the field is updated and the subclass hook has run.
     */
    interface GestureModeListener {
        void onGestureModeChanged(int mode);
    }

    @Retention(RetentionPolicy.SOURCE)
    @interface GestureModeSource {
    }

    int MODE_NONE = 0;

    int MODE_TAP = 1;

    int MODE_DRAG = 2;

    @Deprecated
    int MODE_LEGACY = 3;

    int MODE_SCROLL = 4;

    int MODE_ZOOM = 5;

    int MODE_PAN = 6;

    int MODE_LONG_PRESS = 7;

    void setGestureMode(int mode);

    /**
     * In GestureModeBase a new listener replaces the previous one, and null removes it.
     */
    void setGestureModeListener(@Nullable GestureModeListener listener);

    class GestureModeBase implements GestureMode {
        @Nullable
        protected GestureModeListener listener;

        private final Logger logger = LoggerFactory.getLogger("ST-Gesture");

        /**
         * Because of this start value, setting MODE_NONE before any other mode does nothing.
         */
        protected int mode = MODE_NONE;

        /**
         * Runs with this.mode already set to the new value and before the listener hears of it.
         */
        protected void onModeChanged(int mode) {
            // nothing do by default
        }

        @Override
        public final void setGestureMode(int mode) {
            // An equal value is a no-op with no log, hook or notification. For example,
            // setGestureMode(2) called twice notifies once.
            if (this.mode != mode) {
                this.mode = mode;
                logger.trace("set gesture mode:{}", mode);
                onModeChanged(mode);
                // Read into a local so that clearing the listener from another thread between the
                // check and the call cannot cause a null dereference.
                GestureModeListener listener = this.listener;
                if (listener != null) {
                    listener.onGestureModeChanged(mode);
                }
            }
        }

        @Override
        public final void setGestureModeListener(@Nullable GestureModeListener listener) {
            this.listener = listener;
        }
    }

    interface GestureModeProvider {
        GestureMode get();
    }


}
