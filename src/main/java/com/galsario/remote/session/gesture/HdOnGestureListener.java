/*
 * Maps detector callbacks to remote input for an HD-style layout, where a single finger drives the
 * remote pointer rather than the view. A one-finger drag becomes a press-move-release drag
 * starting at the down point, and taps, long presses and double taps become mouse-event code
 * sequences. Two fingers pinch-zoom the view or scroll through the native layer, and three fingers
 * pan the local view. The constructor creates the listeners, bindGestureDetector registers all
 * seven on a detector, and setZoomControl must come before any pinch or three-finger pan.
 */
package com.galsario.remote.session.gesture;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;

import com.galsario.remote.JNILib;
import com.galsario.remote.bean.ServerInfoBean;
import com.galsario.remote.gesture.GestureDetector;
import com.galsario.remote.gesture.MultiGestureDetector;
import com.galsario.remote.utils.InputEventHelper;
import com.galsario.remote.zoom.ZoomControl;

public class HdOnGestureListener {
	
    private static final boolean DEBUG = false;
    private static final String TAG = "IRISView";

    private GestureDetector.OnTapListener mOnTapListener;
    private GestureDetector.OnTapListener mOnDragListener;
    private GestureDetector.OnDoubleTapListener mOnDoubleTapListener;
    private GestureDetector.OnDoubleTapListener mOnDoubleDragListener;
    private MultiGestureDetector.OnFingerZoomListener mOnZoomListener;
    private MultiGestureDetector.OnFingerScrollListener mOnTwoFingerScrollListener;
    private MultiGestureDetector.OnFingerPanListener mOnThreeFingerPanListener;
    private ZoomControl mZoomControl;
	private ServerInfoBean mServerInfo;

    public HdOnGestureListener(Context ctx, ServerInfoBean server) {
    	mServerInfo = server;
        mOnTapListener = new HdOnTapListener();
        // The tap object also receives drags, which lets onSingleTapMoveStart read the down event
        // that onSingleTapDown saved.
        mOnDragListener = mOnTapListener;
        mOnDoubleTapListener = new HdOnDoubleTapListener();
        mOnDoubleDragListener = mOnDoubleTapListener;
        mOnZoomListener = new HdOnZoomListener();
        mOnTwoFingerScrollListener = new HdOnTwoFingerScrollListener();
        mOnThreeFingerPanListener = new HdOnThreeFingerPanListener();

    }

    public void setZoomControl(ZoomControl zoomControl) {
        mZoomControl = zoomControl;
    }

    public void bindGestureDetector(GestureDetector g) {
        g.setOnTapListener(mOnTapListener);
        g.setOnDragListener(mOnDragListener);
        g.setOnDoubleTapListener(mOnDoubleTapListener);
        g.setOnDoubleDragListener(mOnDoubleDragListener);
        g.setOnFingerZoomListener(mOnZoomListener);
        g.setOnTwoFingerScrollListener(mOnTwoFingerScrollListener);
        g.setOnThreeFingerPanListener(mOnThreeFingerPanListener);
    }

    private class HdOnDoubleTapListener extends GestureDetector.SimpleOnDoubleTapListener {

        @Override
        public boolean onDoubleTapDownToUp(MotionEvent e) {
            InputEventHelper.sendMouseEvent(5, (int) e.getX(),
                    (int) e.getY(), 0);
            InputEventHelper.sendMouseEvent(6, (int) e.getX(),
                    (int) e.getY(), 0);
            try {
                Thread.sleep(50);
            }
            catch (Exception ex) {
            }
            InputEventHelper.sendMouseEvent(5, (int) e.getX(),
                    (int) e.getY(), 0);
            InputEventHelper.sendMouseEvent(6, (int) e.getX(),
                    (int) e.getY(), 0);
            // Server type 3 gets one more click
            if(mServerInfo.getType() == 3){
                InputEventHelper.sendMouseEvent(5, (int) e.getX(), (int) e.getY(), 0);
                InputEventHelper.sendMouseEvent(6, (int) e.getX(), (int) e.getY(), 0);
            }
            return true;
        }

    }

    private class HdOnTapListener extends GestureDetector.SimpleOnTapListener {

        /**
         * Copy of the latest single-finger down; it stays null until onSingleTapDown runs, and
         * onSingleTapMoveStart relies on that order.
         */
        private MotionEvent mDownEvent;

        @Override
        public boolean onLongPress(MotionEvent e) {
            InputEventHelper.sendMouseEvent(8, (int) e.getX(),
                    (int) e.getY(), 0);
            InputEventHelper.sendMouseEvent(9, (int) e.getX(),
                    (int) e.getY(), 0);
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            InputEventHelper.sendMouseEvent(5, (int) e.getX(),
                    (int) e.getY(), 0);
            InputEventHelper.sendMouseEvent(6, (int) e.getX(),
                    (int) e.getY(), 0);
            return true;
        }

        @Override
        public boolean onSingleTapDown(MotionEvent e) {
            // The previous copy is recycled so only one obtained event is held, and obtain gives a
            // copy that remains valid after this callback.
            if (mDownEvent != null) {
                mDownEvent.recycle();
            }
            mDownEvent = MotionEvent.obtain(e);
            return true;
        }

        @Override
        public boolean onSingleTapMoveStart(MotionEvent e) {
            // The press lands at the saved down point, not at e where movement was detected, so
            // the remote drag begins where the finger touched.
            InputEventHelper.sendMouseEvent(5,
                    (int) mDownEvent.getX(),
                    (int) mDownEvent.getY(), 0);
            return true;
        }

        @Override
        public boolean onSingleTapMove(MotionEvent e, int distanceX, int distanceY) {
            // Code 10 carries absolute coordinates; distanceX and distanceY are ignored.
            InputEventHelper.sendMouseEvent(10, (int) e.getX(),
                    (int) e.getY(), 0);
            return true;
        }

        @Override
        public boolean onSingleTapMoveToUp(MotionEvent e) {
            // Code 6 at the lift point ends the drag begun in onSingleTapMoveStart.
            InputEventHelper.sendMouseEvent(6,
                    (int) e.getX(),
                    (int) e.getY(), 0);
            return true;
        }

    }

    private class HdOnThreeFingerPanListener implements MultiGestureDetector.OnFingerPanListener {

        @Override
        public void onPanStarted(MotionEvent e) {
                                   // We don't care
        }

        @Override
        public void onPanning(MotionEvent e, float distanceX, float distanceY) {
            // Three-finger movement pans the local view by the distances as given, without
            // negation.
            mZoomControl.pan(distanceX, distanceY);
        }

        @Override
        public void onPanEnded(MotionEvent e) {
                                   // We don't care
        }
    }

    private class HdOnTwoFingerScrollListener implements MultiGestureDetector.OnFingerScrollListener {

        @Override
        public void onScrollStarted(MotionEvent e) {
                                   // We don't care
        }

        @Override
        public void onScrolling(MotionEvent e, float distanceX, float distanceY, int lastScrollMode) {
            // Axis-locked scroll with code 11: modes 1 and 3 forward only the vertical distance, 2
            // and 4 only the horizontal one, and other modes send nothing. The int cast truncates,
            // so 0.7 becomes 0 and -1.9 becomes -1.
            switch (lastScrollMode) {
                case 1:
                case 3:
                    JNILib.nativeEventLoop(0, (int) distanceY, 11);
                    break;
                case 2:
                case 4:
                    JNILib.nativeEventLoop((int) distanceX, 0, 11);
                    break;
            }
        }

        @Override
        public void onScrollEnded(MotionEvent e) {
                                   // We don't care
        }
    }

    private class HdOnZoomListener implements MultiGestureDetector.OnFingerZoomListener {

        private final double LOG2 = Math.log(2);


        /**
         * Set in onZoomStarted and kept for the whole gesture, so each onZooming computes from the
         * starting zoom rather than the previous step.
         */
        private PointF mZoomCenterPoint = new PointF();
        private float mZoomRatio;

        @Override
        public void onZoomStarted(MotionEvent e) {
            // Midpoint of pointers 0 and 1; e must carry at least two pointers.
            mZoomCenterPoint.x = (e.getX(0) + e.getX(1)) / 2.0f;
            mZoomCenterPoint.y = (e.getY(0) + e.getY(1)) / 2.0f;
            mZoomRatio = mZoomControl.getZoomState().getZoom();
        }

        @Override
        public void onZooming(MotionEvent e, float relativeToStart) {
            try {
                // Example: a starting zoom of 1.0 and relativeToStart of 4 give log2(4)*1.5 = 3.0,
                // so zoom(4.0, center). Any exception, including one from zoom, is swallowed.
                float delta = (float) (Math.log(relativeToStart) / LOG2 * 1.5);
                if (Math.abs(delta) > 0.001) {
                    mZoomControl.zoom(mZoomRatio + delta, mZoomCenterPoint.x, mZoomCenterPoint.y);
                }
            }
            catch (Exception e1) {
            }
        }

        @Override
        public void onZoomEnded(MotionEvent e) {
                                   // We don't care

        }
    }

}
