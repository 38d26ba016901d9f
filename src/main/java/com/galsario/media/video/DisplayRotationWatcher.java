/*
 * Tracks the size and rotation of displays and reports changes to registered callbacks. Each
 * callback is stored together with the display id it watches, in a map keyed by the callback's
 * hash code. The DisplayManager listener reads a display's real size and rotation and offers them
 * to every stored state. Each state passes on only readings for its own display that differ from
 * its last one. Callbacks are held weakly, and a state whose callback was collected is dropped on
 * the next change event. startWatching registers the listener and pushes a first reading for each
 * watched display, so callbacks should be added before it.
 */
package com.galsario.media.video;

import android.content.Context;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.os.Handler;
import android.view.Display;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
public class DisplayRotationWatcher {
    private final Logger        logger = LoggerFactory.getLogger("ST-Media");

    public interface DisplayCallback {
        /**
         * Receives the display's real size in pixels and the Surface rotation constant returned by
         * Display.getRotation.
         */
        void onDisplayChanged(final int displayId, final int width, final int height, final int rotation);
    }

    private class DisplayState {
        private final int   displayId;
        /**
         * Held weakly so the watcher does not keep a callback alive; once the callback is
         * collected, isCallbackAlive returns false and the listener prunes this state.
         */
        private final WeakReference<DisplayCallback>  callbackRef;

        private int     width;
        private int     height;
        private int     rotation;

        public DisplayState(int displayId, DisplayCallback callback) {
            this.displayId  = displayId;
            callbackRef     = new WeakReference<>(callback);
        }

        /**
         * The fields start at zero, so the first reading fires unless it is 0x0 at rotation 0;
         * readings for other displays and repeats of the last reading are ignored.
         */
        public void update(int displayId, int width, int height, int rotation) {
            if ((this.displayId != displayId) ||
                    ((this.width == width) && (this.height == height) && (this.rotation == rotation))) {
                return;
            }

            this.width      = width;
            this.height     = height;
            this.rotation   = rotation;

            logger.debug("Display:{} size:{}x{} rotation:{}", displayId, width, height, rotation);

            if (callbackRef.get() != null) {
                callbackRef.get().onDisplayChanged(displayId, width, height, rotation);
            }
        }

        public boolean isCallbackAlive() {
            return callbackRef.get() != null;
        }
    }

    private final DisplayManager.DisplayListener displayListener = new DisplayManager.DisplayListener() {
        @Override
        public void onDisplayAdded(int displayId) {
        }

        @Override
        public void onDisplayChanged(int displayId) {
            // getDisplay gives null for a display id with no valid display, and then no callback
            // runs.
            Display display = displayManager.getDisplay(displayId);
            if (display != null) {
                Point size = new Point();
                display.getRealSize(size);

                // Walks every state instead of looking one up, because the map key is the
                // callback's hash and not the display id; the ConcurrentHashMap lets it.remove
                // drop dead callbacks while other threads add or remove.
                for (Iterator<Integer> it = displays.keySet().iterator(); it.hasNext(); ) {
                    Integer key = it.next();
                    DisplayState state = displays.get(key);
                    if (state == null) {
                        continue;
                    }
                    if (!state.isCallbackAlive()) {
                        it.remove();
                        continue;
                    }
                    state.update(displayId, size.x, size.y, display.getRotation());
                }
            }
        }

        @Override
        public void onDisplayRemoved(int displayId) {
        }
    };

    private final DisplayManager    displayManager;

    private final Map<Integer, DisplayState> displays = new ConcurrentHashMap<>();

    public DisplayRotationWatcher(Context context) {
        logger.trace("");
        displayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
    }

    public DisplayRotationWatcher addCallback(@NonNull DisplayCallback callback) {
        return addCallback(callback, Display.DEFAULT_DISPLAY);
    }

    public DisplayRotationWatcher addCallback(@NonNull DisplayCallback callback, int displayId) {
        logger.trace("cb:{} displayId:{}", callback, displayId);
        // Keyed by hashCode, so adding the same callback again replaces its state, display id and
        // last reading, and the next change fires again; two distinct callbacks with equal hash
        // codes overwrite each other.
        displays.put(callback.hashCode(), new DisplayState(displayId, callback));
        return this;
    }

    public DisplayRotationWatcher clearCallbacks() {
        logger.trace("");

        displays.clear();
        return this;
    }

    public DisplayRotationWatcher removeCallback(@NonNull DisplayCallback callback) {
        logger.trace("cb:{}", callback);

        displays.remove(callback.hashCode());
        return this;
    }

    private WeakReference<DisplayCallback>    listener;

    /**
     * A non-null listener is remembered weakly and added for the default display; null removes the
     * previously set listener if it is still alive. Setting a new listener leaves the old one
     * registered.
     */
    public DisplayRotationWatcher setListener(DisplayCallback listener) {
        if (listener != null) {
            this.listener = new WeakReference<>(listener);
            addCallback(listener, Display.DEFAULT_DISPLAY);
        } else if ((this.listener != null) && (this.listener.get() != null)) {
            removeCallback(this.listener.get());
        }

        return this;
    }

    public DisplayRotationWatcher startWatching(Handler handler) {
        logger.debug( "DisplayManager start watching");
        displayManager.registerDisplayListener(displayListener, handler);

        // Collects distinct display ids first, so a display watched by several callbacks is read
        // once.
        Set<Integer> displayIds = new HashSet<>();
        for (Integer key : displays.keySet()) {
            DisplayState state = displays.get(key);
            if (state != null) {
                displayIds.add(state.displayId);
            }
        }

        for (final int id : displayIds) {
            // From another thread the first reading is posted to the handler, so callbacks run on
            // the same thread as later change events; with a null handler or on the handler's own
            // thread it runs inline.
            if ((handler != null) && (handler.getLooper().getThread() != Thread.currentThread())) {
                handler.post(() -> displayListener.onDisplayChanged(id));
            } else {
                displayListener.onDisplayChanged(id);
            }
        }
        return this;
    }

    public DisplayRotationWatcher stopWatching() {
        logger.debug( "DisplayManager stop watching");
        // Stored callbacks are kept, so a later startWatching resumes with them.
        displayManager.unregisterDisplayListener(displayListener);
        return this;
    }
}
