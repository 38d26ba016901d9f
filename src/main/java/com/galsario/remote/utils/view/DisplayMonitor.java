/*
 * Watches the default display and tells a callback the new width, height and rotation whenever any
 * of the three changes. The constructor builds a DisplayManager listener that acts only while
 * enabled is true and only for the default display. start resets the remembered values and
 * registers the listener on the given Handler, and stop unregisters it. Static helpers read the
 * current rotation and derive a portrait or landscape orientation from it.
 */
package com.galsario.remote.utils.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.os.Handler;
import android.view.Display;
import android.view.Surface;

import androidx.annotation.NonNull;

public class DisplayMonitor {
    private final Display display;
    private final DisplayManager.DisplayListener listener;
    private final DisplayChangeCallback callback;
    private final DisplayManager displayManager;
    /**
     * Read by the listener; start sets it true and stop sets it false.
     */
    private boolean enabled;

    /**
     * Last size and rotation sent to the callback, used to drop events where nothing changed.
     */
    private int lastWidth;
    private int lastHeight;
    private int lastRotation;

    /**
     * Nothing is registered here; events arrive only after start.
     */
    public DisplayMonitor(Context context, DisplayChangeCallback callback) {
        this.displayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
        this.display = displayManager.getDisplay(Display.DEFAULT_DISPLAY);
        this.callback = callback;
        this.listener = new DisplayManager.DisplayListener() {
            @Override
            public void onDisplayAdded(int displayId) {
            }

            @Override
            public void onDisplayChanged(int displayId) {
                if (enabled) {
                    if (displayId == Display.DEFAULT_DISPLAY) {
                        Point size = new Point();
                        try {
                            // getRealSize includes system decoration areas. If it throws, getSize
                            // supplies the app-usable size instead.
                            display.getRealSize(size);
                        } catch (Throwable t) {
                            display.getSize(size);
                        }

                        final int rotation = display.getRotation();
                        // Comparing with the last reported values filters out repeated change
                        // events. Because start zeroes these values, the first event after start
                        // is reported unless the display measures 0 by 0 at rotation 0.
                        if (lastWidth != size.x
                                || lastHeight != size.y
                                || rotation != lastRotation) {
                            lastWidth = size.x;
                            lastHeight = size.y;
                            lastRotation = rotation;
                            DisplayMonitor.this.callback.onSizeChanged(size.x, size.y, rotation);
                        }
                    }
                }
            }

            @Override
            public void onDisplayRemoved(int displayId) {
            }
        };
    }

    /**
     * Rotations 0 and 180 count as portrait, and any other value counts as landscape.
     */
    public static int getOrientation(@NonNull Context context) {
        int r = getRotation(context);
        if (r == Surface.ROTATION_0 || r == Surface.ROTATION_180)
            return Configuration.ORIENTATION_PORTRAIT;
        else {
            return Configuration.ORIENTATION_LANDSCAPE;
        }
    }

    /**
     * When DisplayManager returns no default display, this falls back to the window manager, and
     * that cast requires the context to be an Activity.
     */
    public static int getRotation(@NonNull Context context) {
        DisplayManager displayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
        Display display = displayManager.getDisplay(Display.DEFAULT_DISPLAY);
        if (display == null) {
            display = ((Activity) context).getWindowManager().getDefaultDisplay();
        }
        return display.getRotation();
    }

    /**
     * Reads the full size fresh on each call.
     */
    public Point getRealSize() {
        Point size = new Point();
        display.getRealSize(size);
        return size;
    }

    public int getCurrentRotation() {
        return this.display.getRotation();
    }

    public interface DisplayChangeCallback {
        void onSizeChanged(int width, int height, int rotation);
    }

    /**
     * Resetting the last values makes the next change event report. The listener runs on the given
     * handler.
     */
    public void start(Handler handler) {
        enabled = true;
        lastWidth = 0;
        lastHeight = 0;
        lastRotation = 0;
        displayManager.registerDisplayListener(listener, handler);
    }

    /**
     * Events already queued on the handler are ignored afterwards, because the listener checks
     * enabled.
     */
    public void stop() {
        displayManager.unregisterDisplayListener(listener);
        enabled = false;
    }
}
