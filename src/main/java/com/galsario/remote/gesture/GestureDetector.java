package com.galsario.remote.gesture;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

/**
 * Turns a view's touches into taps, long presses, double taps, drags, pinches and two-finger taps
 * (Android's gesture and scale detectors do the reading) and hands them to its listeners. Drags and
 * pinches can be switched off; a disabled detector takes no touches.
 */
public class GestureDetector implements View.OnTouchListener {
    private final android.view.GestureDetector detector;
    private final ScaleGestureDetector scaleDetector;
    private boolean enabled = true;
    private boolean scrollEnabled = true;
    private boolean pinchEnabled = true;
    private boolean multiFinger;
    private long secondFingerDownTime;
    private GestureListener gestureListener = new GestureListener();
    private TapListener tapListener;
    private MultiGestureDetector.OnFingerTapListener fingerTapListener;

    public GestureDetector(Context context) {
        detector = new android.view.GestureDetector(context, new android.view.GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return gestureListener.onSingleTap(e);
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (!multiFinger) {
                    gestureListener.onLongPress(e);
                }
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return tapListener != null && tapListener.onDoubleTap(e);
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Android's distances run from the new point to the old one. One finger moves, two
                // scroll.
                if (multiFinger) {
                    return scrollEnabled && gestureListener.onScroll(e2, -distanceX, -distanceY);
                }
                return gestureListener.onMove(e2, -distanceX, -distanceY);
            }
        });
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector d) {
                return pinchEnabled && gestureListener.onPinch(d.getScaleFactor(), d.getFocusX(), d.getFocusY());
            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (!enabled) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                multiFinger = false;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                multiFinger = true;
                secondFingerDownTime = event.getEventTime();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                if (fingerTapListener != null && event.getPointerCount() == 2
                        && event.getEventTime() - secondFingerDownTime < android.view.ViewConfiguration.getTapTimeout() * 2) {
                    fingerTapListener.onFingerTap(event);
                }
                break;
        }
        scaleDetector.onTouchEvent(event);
        detector.onTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            gestureListener.onUp(event);
        }
        return true;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setScrollEnabled(boolean scrollEnabled) {
        this.scrollEnabled = scrollEnabled;
    }

    public void setPinchEnabled(boolean pinchEnabled) {
        this.pinchEnabled = pinchEnabled;
    }

    public void setOnGestureListener(GestureListener listener) {
        gestureListener = listener;
    }

    public void setOnTapListener(TapListener listener) {
        tapListener = listener;
    }

    public void setOnFingerTapListener(MultiGestureDetector.OnFingerTapListener listener) {
        fingerTapListener = listener;
    }
}
