/*
 * Decides cursor visibility and edge panning for each incoming motion event. Mouse-sourced events
 * hide the trackpad cursor and the optional cursor-mode controller's cursor. Other sources show
 * them, though the controller's cursor stays hidden in trackpad mode. Hover moves inside the outer
 * thirds of the display then pan the ZoomController, by the negated movement delta, or by a fixed
 * step while the pointer is pinned at an edge. The last coordinates are kept between calls, so
 * deltas always compare against the previous event of any kind.
 */
package com.galsario.remote.session.motion;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.InputDevice;
import android.view.MotionEvent;

import app.zoom.ZoomController;

import com.galsario.remote.player.SessionEventHandler;
import com.galsario.remote.session.input.MotionEventUtils;
import com.galsario.remote.session.remote.CursorModeController;
import com.galsario.remote.session.trackpad.TrackpadController;

/**
 * MotionEventHandler
 * 1. simple mouse viewport panning
 * 2. showing or hiding the cursor depending on the event source
 */
@Deprecated
public class EdgePanMotionHandler implements MotionEventListener {
    /**
     * Changed only through setTouchMode; it decides just whether the non-mouse branch calls
     * callback.showCursor, which is skipped in TRACKPAD_MODE.
     */
    private SessionEventHandler.TouchMode mTouchMode = SessionEventHandler.TouchMode.GESTURE_MODE;

    private final TrackpadController trackpad;
    private final ZoomController pointerSink;
    private final CursorModeController callback;

    /**
     * Read once from the default display's real metrics in the constructor and never refreshed, so
     * later size or rotation changes are not seen.
     */
    private final int screenWidth;
    private final int screenHeight;
    /**
     * Pan amount used when the pointer sits still within 3 px of an edge and produces no movement
     * delta.
     */
    private final float scrollStep = 20;

    /**
     * Coordinates of the previous event, starting at 0; both branches overwrite them, so every
     * event resets the baseline.
     */
    float lastX = 0.0f;
    float lastY = 0.0f;

    public EdgePanMotionHandler(TrackpadController trackpad,
                                ZoomController pointerSink,
                                Activity activity,
                                CursorModeController cursorModeController) {
        this.trackpad = trackpad;
        this.pointerSink = pointerSink;
        this.callback = cursorModeController;
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        this.screenWidth = dm.widthPixels;
        this.screenHeight = dm.heightPixels;
    }

    @Override
    public void onMotionEvent(MotionEvent motionEvent) {
        // Any event whose source carries the mouse bits counts as a mouse event here.
        if (MotionEventUtils.hasSourceBits(motionEvent.getSource(), InputDevice.SOURCE_MOUSE)) {
            trackpad.hideCursor();
            if (callback != null) {
                callback.hideCursor();
            }
        } else {
            trackpad.showCursor();
            // The controller is optional, so it is null-checked each time it is used.
            if (mTouchMode != SessionEventHandler.TouchMode.TRACKPAD_MODE && callback != null) {
                callback.showCursor();
            }
        }

        //
        // hover mouse in the outer thirds of the screen, pan towards that direction
        //
        if (motionEvent.getAction() == MotionEvent.ACTION_HOVER_MOVE
                && ((motionEvent.getX() > screenWidth / 3 * 2 && (motionEvent.getX() - lastX) >= 0)
                || (motionEvent.getX() < screenWidth / 3 && (motionEvent.getX() - lastX) <= 0)
                || (motionEvent.getY() > screenHeight / 3 * 2 && (motionEvent.getY() - lastY) >= 0)
                || (motionEvent.getY() < screenHeight / 3 && (motionEvent.getY() - lastY) <= 0))
        ) {
            // Integer division sets the bands: for a width of 1080, 1080 / 3 = 360 and 360 * 2 =
            // 720, so the right band is x > 720 and the left is x < 360.
            float offsetX = 0;
            float offsetY = 0;
            // An X offset is taken only when moving strictly outward; for example x 800 after
            // lastX 785 in a 1080-wide screen gives offsetX 15. The entry test above also accepts
            // a zero delta, which lets the pinned-edge checks below run.
            if ((motionEvent.getX() > ((screenWidth / 3) * 2) && motionEvent.getX() - lastX > 0)
                    || (motionEvent.getX() < (screenWidth / 3) && motionEvent.getX() - lastX < 0)) {
                offsetX = motionEvent.getX() - lastX;
            }
            if ((motionEvent.getY() > ((screenHeight / 3) * 2) && motionEvent.getY() - lastY > 0)
                    || (motionEvent.getY() < (screenHeight / 3) && motionEvent.getY() - lastY < 0)) {
                offsetY = motionEvent.getY() - lastY;
            }
            // Pinned case: lastX 1079 and x 1079 on a 1080-wide screen give |1079 - 1080| = 1 < 3
            // with no movement, so offsetX becomes 20.
            if (offsetX == 0 && (Math.abs(lastX - screenWidth) < 3)
                    && (lastX == motionEvent.getX())
                    && (motionEvent.getX() > ((screenWidth / 3) * 2))) {
                offsetX = scrollStep;
            } else if (offsetX == 0 && (Math.abs(lastX) < 3)
                    && (lastX == motionEvent.getX())
                    && (motionEvent.getX() < (screenWidth / 3))) {
                offsetX = -scrollStep;
            }

            // Same pinned-edge rule on the Y axis, using the screen height.
            if (offsetY == 0 && (Math.abs(lastY - screenHeight) < 3)
                    && (lastY == motionEvent.getY())
                    && (motionEvent.getY() > ((screenHeight / 3) * 2))) {
                offsetY = scrollStep;
            } else if (offsetY == 0 && (Math.abs(lastY) < 3)
                    && (lastY == motionEvent.getY())
                    && (motionEvent.getY() < (screenHeight / 3))) {
                offsetY = -scrollStep;
            }

            // Skipped when both offsets stay zero, for example a hover in the right band that is
            // moving inward.
            if (offsetX != 0 || offsetY != 0) {
                // offsets are negated before panning
                pointerSink.pan(-offsetX, -offsetY);
            }
            // Stored after panning, so the next delta is measured from this event.
            lastX = motionEvent.getX();
            lastY = motionEvent.getY();
        } else {
            lastX = motionEvent.getX();
            lastY = motionEvent.getY();
        }
    }

    /**
     * Used only for the showCursor decision in onMotionEvent.
     */
    public void setTouchMode(final SessionEventHandler.TouchMode mode) {
        this.mTouchMode = mode;
    }
}
