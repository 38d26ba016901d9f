package com.galsario.remote.session.gesture;

import android.content.Context;
import android.view.MotionEvent;

import com.galsario.remote.JNILib;
import com.galsario.remote.bean.ServerInfoBean;
import com.galsario.remote.gesture.GestureDetector;
import com.galsario.remote.gesture.GestureListener;
import com.galsario.remote.gesture.TapListener;
import com.galsario.remote.utils.InputEventHelper;

import app.zoom.ZoomController;

/**
 * The older screens' gesture mode on a phone: a tap clicks where it is (5/6), a long press
 * right-clicks (8/9), a double tap double-clicks, one finger pans the picture, two fingers turn
 * the wheel (11) and a pinch zooms.
 */
public class GestureHandler {
    final ServerInfoBean serverInfo;
    ZoomController zoomController;

    public GestureHandler(Context context, ServerInfoBean serverInfo) {
        this.serverInfo = serverInfo;
    }

    public void setZoomControl(ZoomController zoomController) {
        this.zoomController = zoomController;
    }

    public void attach(GestureDetector detector) {
        detector.setOnGestureListener(new GestureListener() {
            @Override
            public boolean onSingleTap(MotionEvent e) {
                click(e);
                return true;
            }

            @Override
            public boolean onLongPress(MotionEvent e) {
                InputEventHelper.sendMouseEvent(8, (int) e.getX(), (int) e.getY(), 0);
                InputEventHelper.sendMouseEvent(9, (int) e.getX(), (int) e.getY(), 0);
                return true;
            }

            @Override
            public boolean onMove(MotionEvent e, float distanceX, float distanceY) {
                return onDrag(e, distanceX, distanceY);
            }

            @Override
            public boolean onUp(MotionEvent e) {
                return onDragEnd(e);
            }

            @Override
            public boolean onScroll(MotionEvent e, float distanceX, float distanceY) {
                JNILib.nativeEventLoop(0, (int) distanceY, 11);
                return true;
            }

            @Override
            public boolean onPinch(float factor, float focusX, float focusY) {
                return zoomController.scale(zoomController.getModel().getRatio() * factor, focusX, focusY);
            }
        });
        detector.setOnTapListener(new TapListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                click(e);
                click(e);
                return true;
            }
        });
    }

    final void click(MotionEvent e) {
        InputEventHelper.sendMouseEvent(5, (int) e.getX(), (int) e.getY(), 0);
        InputEventHelper.sendMouseEvent(6, (int) e.getX(), (int) e.getY(), 0);
    }

    boolean onDrag(MotionEvent e, float distanceX, float distanceY) {
        zoomController.pan(distanceX, distanceY);
        return true;
    }

    boolean onDragEnd(MotionEvent e) {
        return false;
    }
}
