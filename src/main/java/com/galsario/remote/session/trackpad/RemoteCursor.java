package com.galsario.remote.session.trackpad;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.MotionEvent;

import com.galsario.remote.bean.ServerInfoBean;
import com.galsario.remote.gesture.GestureDetector;
import com.galsario.remote.gesture.GestureListener;
import com.galsario.remote.utils.InputEventHelper;

/**
 * The trackpad's cursor: a finger moving on the pad moves it by the finger's way, scaled by the
 * sensitivity and, for fast moves, the acceleration, kept inside the visible picture above the
 * bottom offset; each move goes to the computer (10), and a tap clicks where the cursor is.
 */
class RemoteCursor {
    private final Trackpad trackpad;
    private final MouseHandler mouseHandler = new MouseHandler();
    private int width;
    private int height;
    private int bottomOffset;
    private float x;
    private float y;
    private float sensitivity = 1f;
    private float acceleration;

    RemoteCursor(Context context, ServerInfoBean infoBean, Trackpad trackpad) {
        this.trackpad = trackpad;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        width = dm.widthPixels;
        height = dm.heightPixels;
        x = width / 2;
        y = height / 2;
    }

    void setGestureDetector(GestureDetector detector) {
        detector.setOnGestureListener(new GestureListener() {
            @Override
            public boolean onMove(MotionEvent e, float distanceX, float distanceY) {
                float speed = (float) Math.hypot(distanceX, distanceY);
                float factor = sensitivity * (1 + acceleration * Math.min(speed, 100f) / 100f);
                moveTo(x + distanceX * factor, y + distanceY * factor);
                InputEventHelper.sendMouseEvent(10, (int) x, (int) y, 0);
                return true;
            }

            @Override
            public boolean onSingleTap(MotionEvent e) {
                mouseHandler.click();
                return true;
            }
        });
    }

    MouseHandler getMouseHandler() {
        return mouseHandler;
    }

    /**
     * Back to the middle of the visible picture.
     */
    void reset() {
        moveTo(width / 2, (height - bottomOffset) / 2);
    }

    /**
     * The visible picture is now width x height.
     */
    void onScroll(int width, int height) {
        this.width = width;
        this.height = height;
        moveTo(x, y);
    }

    void setBottomOffset(int bottomOffset) {
        this.bottomOffset = bottomOffset;
        moveTo(x, y);
    }

    void setSensitivity(float sensitivity) {
        this.sensitivity = sensitivity;
    }

    void setAcceleration(float acceleration) {
        this.acceleration = acceleration;
    }

    float getCursorX() {
        return x;
    }

    float getCursorY() {
        return y;
    }

    private void moveTo(float newX, float newY) {
        x = Math.max(0, Math.min(newX, width - 1));
        y = Math.max(0, Math.min(newY, height - bottomOffset - 1));
        trackpad.moveCursorOverlay((int) x, (int) y);
    }

    /**
     * Clicks the left button where the cursor is (5 down, 6 up).
     */
    class MouseHandler {
        void click() {
            InputEventHelper.sendMouseEvent(5, (int) x, (int) y, 0);
            InputEventHelper.sendMouseEvent(6, (int) x, (int) y, 0);
            trackpad.onTouchAt((int) x, (int) y);
        }

        void handleDoubleClick(MotionEvent event) {
            click();
            click();
        }
    }
}
