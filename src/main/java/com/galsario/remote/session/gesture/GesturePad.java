package com.galsario.remote.session.gesture;

import android.content.Context;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.galsario.remote.bean.ServerInfoBean;
import com.galsario.remote.gesture.GestureDetector;
import com.galsario.remote.gesture.MultiGestureDetector;
import com.galsario.remote.player.SessionEventHandler.TouchMode;
import com.galsario.remote.utils.Common;
import com.galsario.remote.utils.ViewUtil;

import app.zoom.ZoomController;

/**
 * The older screens' gesture mode: the touches on the desktop go through a gesture detector to
 * the phone's or the tablet's gesture handler, or, in Windows 8 mode, to the computer as touches.
 * A two-finger tap switches to the trackpad when the setting asks for it, as the trackpad's own
 * two-finger tap switches back.
 */
public class GesturePad {
    private GestureDetector detector;
    private GestureHandler gestureHandler;
    private final MetroOnGestureListener metroListener = new MetroOnGestureListener();
    private boolean win8Mode;
    private ZoomController zoomController;

    public void init(RelativeLayout layout, final Handler handler, ServerInfoBean serverInfo) {
        Context context = layout.getContext();
        detector = new GestureDetector(context);
        gestureHandler = ViewUtil.isTablet(context)
                ? new ZoomGestureHandler(context, serverInfo) : new GestureHandler(context, serverInfo);
        gestureHandler.setZoomControl(zoomController);
        gestureHandler.attach(detector);
        if (!serverInfo.isEnableCamera()
                && Common.getPreferences(context).getBoolean("SP_KEY_2FINGER_SWITCH_TRACKPAD", false)) {
            detector.setOnFingerTapListener(new MultiGestureDetector.OnFingerTapListener() {
                @Override
                public void onFingerTap(MotionEvent e) {
                    handler.obtainMessage(101, 1, 0, TouchMode.TRACKPAD_MODE).sendToTarget();
                }
            });
        }
    }

    /**
     * May come before init; the handler made there gets it then.
     */
    public void setZoomControl(ZoomController zoomController) {
        this.zoomController = zoomController;
        if (gestureHandler != null) {
            gestureHandler.setZoomControl(zoomController);
        }
    }

    public boolean isWin8Mode() {
        return win8Mode;
    }

    public void setWin8Mode(boolean win8Mode) {
        this.win8Mode = win8Mode;
    }

    public View.OnTouchListener getTouchListener() {
        return win8Mode ? metroListener : detector;
    }
}
