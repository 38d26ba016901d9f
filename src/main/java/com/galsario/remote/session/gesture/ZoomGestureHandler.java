package com.galsario.remote.session.gesture;

import android.content.Context;
import android.view.MotionEvent;

import com.galsario.remote.bean.ServerInfoBean;
import com.galsario.remote.utils.InputEventHelper;

/**
 * The older screens' gesture mode on a tablet: as on a phone, except that one finger drags with
 * the left button held (5 where the drag starts, 10 while it moves, 6 where it ends).
 */
public class ZoomGestureHandler extends GestureHandler {
    private boolean dragging;

    public ZoomGestureHandler(Context context, ServerInfoBean serverInfo) {
        super(context, serverInfo);
    }

    @Override
    boolean onDrag(MotionEvent e, float distanceX, float distanceY) {
        if (!dragging) {
            dragging = true;
            InputEventHelper.sendMouseEvent(5, (int) (e.getX() - distanceX), (int) (e.getY() - distanceY), 0);
        }
        InputEventHelper.sendMouseEvent(10, (int) e.getX(), (int) e.getY(), 0);
        return true;
    }

    @Override
    boolean onDragEnd(MotionEvent e) {
        if (!dragging) {
            return false;
        }
        dragging = false;
        InputEventHelper.sendMouseEvent(6, (int) e.getX(), (int) e.getY(), 0);
        return true;
    }
}
