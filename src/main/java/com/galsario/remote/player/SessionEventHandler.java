package com.galsario.remote.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Nullable;

import com.galsario.remote.pad.v2.R;

/**
 * The main-thread Handler that carries session events (toolbar, presenter and activity messages).
 */
public class SessionEventHandler extends Handler {

    /**
     * How touches drive the remote computer; stored by ordinal.
     */
    public enum TouchMode {
        GESTURE_MODE,
        TRACKPAD_MODE,
        MULTITOUCH_MODE,
        WIN8_MODE,
        UNDEFINED_MODE,
        VIEWER_MODE;

        /**
         * The mode of the given ordinal, or null when there is none.
         */
        @Nullable
        public static TouchMode get(int ordinal) {
            TouchMode[] modes = values();
            return (ordinal >= 0 && ordinal < modes.length) ? modes[ordinal] : null;
        }

        /**
         * The mode's name as the session screen shows it (gesture or trackpad; the others by name).
         */
        public String toString(Context context) {
            switch (this) {
                case GESTURE_MODE:
                    return context.getString(R.string.touch_mode_gesture);
                case TRACKPAD_MODE:
                    return context.getString(R.string.touch_mode_trackpad);
                default:
                    return name();
            }
        }
    }

    public SessionEventHandler() {
        super(Looper.getMainLooper());
    }

    public SessionEventHandler(Handler.Callback callback) {
        super(Looper.getMainLooper(), callback);
    }
}
