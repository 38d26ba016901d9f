/*
 * Defines the touch mode ids and a factory contract. An implementation builds a TouchModeConfig
 * that pairs one mode with an optional default touch listener, and creating the config logs the
 * mode together with its name.
 */
package app.touch;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public interface TouchModes {
    /**
     * Mode ids numbered 0 to 5, logged by name when a TouchModeConfig is built.
     */
    int MODE_NONE = 0;
    int MODE_DIRECT = 1;
    int MODE_TOUCHPAD = 2;
    int MODE_MOUSE = 3;
    int MODE_STYLUS = 4;
    int MODE_GESTURE = 5;

    /**
     * With source retention the compiler discards this annotation, so it never appears in class
     * files.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface SourceOnly {
    }

    @NonNull
    TouchModeConfig createTouchListener(Context context);

    class TouchModeConfig {
        private final Logger logger = LoggerFactory.getLogger("ST-Touch");

        // mode of TouchListener
        public final int mode;
        // default TouchListener
        public final @Nullable
        View.OnTouchListener listener;

        /**
         * The listener may be null, which leaves the mode without a default touch listener.
         */
        public TouchModeConfig(int mode, @Nullable View.OnTouchListener listener) {
            logger.info("TouchListener Mode:{}({})", mode, TouchModeNames.toName(mode));
            this.mode = mode;
            this.listener = listener;
        }
    }

    interface ToggleCallback {
        void onToggle(boolean isToggle);
    }
}
