/*
 * Drives a virtual cursor from trackpad-style gestures and sends the matching native mouse events;
 * bindGestureDetector registers the inner listeners. One-finger drags move mCursorX/mCursorY by
 * accelerated deltas measured from mLastMovePos, and single taps click. Double-tap drags press,
 * move and release, double taps send repeated clicks, pinches zoom through ZoomControl, and
 * two-finger scrolls send packed wheel events. setZoomControl must be called before any drag or
 * pinch, since both read mZoomControl, and mMousePanelPressed suppresses the button events while
 * it is set.
 */
package com.galsario.remote.session.trackpad;

import android.content.Context;
import android.graphics.PointF;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.MotionEvent;

import com.galsario.remote.JNILib;
import com.galsario.remote.bean.ServerInfoBean;
import com.galsario.remote.gesture.GestureDetector;
import com.galsario.remote.gesture.MultiGestureDetector;
import com.galsario.remote.zoom.ZoomControl;
import com.galsario.remote.zoom.ZoomState;

public class TrackpadOnGestureListener {
    private static final String TAG = "IRISView";

    private static final boolean DEBUG = false;

    private final ServerInfoBean mServerInfo;
    private final Trackpad mTrackpad;
    /**
     * Created in the constructor, so it posts to the looper of the constructing thread; Handler()
     * throws if that thread has no Looper.
     */
    private Handler mHandler;

    /**
     * Cursor position in local surface pixels. It starts at the surface center, and
     * locateCursorPosition keeps it within 0..surfaceWidth and 0..surfaceHeight.
     */
    private float mCursorX = -1;
    private float mCursorY = -1;

    private int surfaceWidth;
    private int surfaceHeight;

    /**
     * Finger position from the previous callback. Each move measures its delta from here, so the
     * down and move-start callbacks must set it first.
     */
    private PointF mLastMovePos = new PointF(-1, -1);

    private ZoomControl mZoomControl;
    private final DisplayMetrics mDisplayMetrics;

    /**
     * While true, tap clicks and double-tap button events are skipped, but single-finger drags
     * still send moves.
     */
    private boolean mMousePanelPressed = false;

    // Accelerated rates
    private CursorAccelerator mAccelator;

    private GestureDetector.OnTapListener mOnTapListener;
    private GestureDetector.OnTapListener mOnDragListener;
    private GestureDetector.OnDoubleTapListener mOnDoubleTapListener;
    private GestureDetector.OnDoubleTapListener mOnDoubleDragListener;

    private MultiGestureDetector.OnFingerZoomListener mOnZoomListener;
    private MultiGestureDetector.OnFingerScrollListener mOnTwoFingerScrollListener;

    public TrackpadOnGestureListener(Context ctx, ServerInfoBean beanServerInfo, Trackpad trackpad) {
        mServerInfo = beanServerInfo;
        mTrackpad = trackpad;
        mHandler = new Handler();
        mDisplayMetrics = ctx.getResources().getDisplayMetrics();

        surfaceWidth = mDisplayMetrics.widthPixels;
        surfaceHeight = mDisplayMetrics.heightPixels;
        // Integer division: a 1081-pixel width puts the cursor at 540.
        mCursorX = surfaceWidth / 2;
        mCursorY = surfaceHeight / 2;
        mOnTapListener = new TrackpadOnTapListener();
        // Taps and drags share one listener object, as do double taps and double drags, so each
        // pair sees the same state.
        mOnDragListener = mOnTapListener;
        mOnDoubleTapListener = new TrackpadOnDoubleTapListener();
        mOnDoubleDragListener = mOnDoubleTapListener;
        mOnZoomListener = new TrackpadOnZoomListener();
        mOnTwoFingerScrollListener = new TrackpadOnTwoFingerScrollListener();
        mAccelator = new CursorAccelerator(ctx);
    }

    public float getCursorX() {
        return mCursorX;
    }

    public float getCursorY() {
        return mCursorY;
    }

    public void setZoomControl(ZoomControl zoomControl) {
        mZoomControl = zoomControl;
    }

    public void setMousePanelPressed(boolean isPressed) {
        mMousePanelPressed = isPressed;
    }

    public void resetCursorPosition() {
        mCursorX = surfaceWidth / 2;
        mCursorY = surfaceHeight / 2;
        // Moves the drawn cursor only; no native event is sent for the reset.
        mTrackpad.setCursorPos((int) mCursorX, (int) mCursorY);
    }

    /**
     * Turns finger movement into cursor motion clamped to the remote screen and the local surface,
     * or into a pan when the cursor is near a surface edge.
     */
    private void locateCursorPosition(MotionEvent e2) {
        float x = 0, y = 0;
        float dX = (e2.getX() - mLastMovePos.x);
        float dY = (e2.getY() - mLastMovePos.y);
        // The division is done in integers before widening to float: a width of 1080 gives a
        // 360-pixel border band.
        final float X_BORDER = surfaceWidth / 3;
        final float Y_BORDER = surfaceHeight / 3;

        // Scale the movement by the acceleration factor.
        float rate = mAccelator.getFactor();

        dX = dX * rate;
        dY = dY * rate;

        ZoomState state = mZoomControl.getZoomState();

        // Keep the cursor inside the remote screen
        PointF remotePoint = state.getRemoteCoordinate(mCursorX + dX, mCursorY + dY);
        // Going through remote coordinates clamps the target to the server screen (0..width-1,
        // 0..height-1); the result is then turned back into a local delta.
        if (remotePoint.x < 0) remotePoint.x = 0;
        if (remotePoint.x >= mServerInfo.getWidth()) remotePoint.x = mServerInfo.getWidth() - 1;
        if (remotePoint.y < 0) remotePoint.y = 0;
        if (remotePoint.y >= mServerInfo.getHeight()) remotePoint.y = mServerInfo.getHeight() - 1;
        PointF localPoint = state.getLocalCoordinate(remotePoint.x, remotePoint.y);

        dX = localPoint.x - mCursorX;
        dY = localPoint.y - mCursorY;

        // This second clamp keeps the cursor on the local surface even if the remote area maps
        // outside it.
        if ((mCursorX + dX) < 0) dX = -mCursorX;
        if ((mCursorX + dX) > surfaceWidth) dX = surfaceWidth - mCursorX;
        if ((mCursorY + dY) < 0) dY = -mCursorY;
        if ((mCursorY + dY) > surfaceHeight) dY = surfaceHeight - mCursorY;

        // Space left to the surface edge in the direction of motion after this step: width 1080,
        // cursor 900 and dX 100 give 80.
        float devX;
        if (dX < 0)
            devX = mCursorX + dX;
        else
            devX = surfaceWidth - mCursorX - dX;

        float devY;
        if (dY < 0)
            devY = mCursorY + dY;
        else
            devY = surfaceHeight - mCursorY - dY;

        // Near the surface border, pan the view instead of moving the cursor
        if (!state.checkOffsetX(dX) && devX < X_BORDER) {
            // Taken when checkOffsetX returns false for this delta and devX is inside the band. In
            // the example, 80 < 360, so the 100-pixel step goes to the pan and dX becomes 0.
            x = dX;
            dX = 0;

        }

        // Same rule vertically, using Y_BORDER.
        if (!state.checkOffsetY(dY) && devY < Y_BORDER) {
            y = dY;
            dY = 0;
        }

        // pan is called only when at least one axis was moved into x or y.
        if (x != 0 || y != 0) {
            mZoomControl.pan(x, y);
        }

        mCursorX += dX;
        mCursorY += dY;
        // Only the drawn cursor moves here; the callers send the native move event themselves.
        mTrackpad.setCursorPos((int) mCursorX, (int) mCursorY);

    }

    public void setSurfaceSize(int width, int height) {
        this.surfaceWidth = width;
        this.surfaceHeight = height;

        // Posted rather than run directly, so the reset runs later on the handler's thread, with
        // the new sizes already stored.
        mHandler.post(new Runnable() {
            public void run() {
                resetCursorPosition();
            }
        });
    }

    public void setLastClickPoint(int x, int y) {
        mTrackpad.setLastClickPoint(x, y);
    }

    public GestureDetector.OnDoubleTapListener getOnDoubleTapListener() {
        return mOnDoubleTapListener;
    }

    private class TrackpadOnTapListener extends GestureDetector.SimpleOnTapListener {
        @Override
        public boolean onSingleTapDown(MotionEvent e) {
            mLastMovePos.set(e.getX(), e.getY());
            // Every touch phase is fed to the accelerator, whose getFactor scales the deltas in
            // locateCursorPosition; no view is passed.
            mAccelator.onTouch(null, e);
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if (!mMousePanelPressed) {
                // Type 5 then type 6 is a press and release at the cursor, not at the tap
                // position; a tap never moves the cursor.
                JNILib.nativeSendMouseEvent(5,
                        (int) mCursorX, (int) mCursorY, 0);
                JNILib.nativeSendMouseEvent(6,
                        (int) mCursorX, (int) mCursorY, 0);
                setLastClickPoint((int) mCursorX, (int) mCursorY);
            }
            return true;
        }

        @Override
        public boolean onSingleTapMoveStart(MotionEvent e) {
            mLastMovePos.set(e.getX(), e.getY());
            return true;
        }

        @Override
        public boolean onSingleTapMove(MotionEvent e, int distanceX, int distanceY) {
            mAccelator.onTouch(null, e);
            // The move event carries the cursor position from before this step.
            // locateCursorPosition then advances the cursor, and the new position goes out with
            // the next move.
            JNILib.nativeSendMouseEvent(10,
                    (int) mCursorX, (int) mCursorY, 0);

            locateCursorPosition(e);
            // Updated after locateCursorPosition, which needs the previous position to compute its
            // delta.
            mLastMovePos.set(e.getX(), e.getY());
            return true;
        }

        @Override
        public boolean onSingleTapMoveToUp(MotionEvent e) {
            mLastMovePos.set(e.getX(), e.getY());
            mAccelator.onTouch(null, e);
            return true;
        }

    }

    private class TrackpadOnDoubleTapListener extends GestureDetector.SimpleOnDoubleTapListener {
        @Override
        public boolean onDoubleTapDown(MotionEvent e) {
            mLastMovePos.set(e.getX(), e.getY());
            mAccelator.onTouch(null, e);
            return true;
        }

        @Override
        public boolean onDoubleTapMoveStart(MotionEvent e) {
            mLastMovePos.set(e.getX(), e.getY());
            // The press at move start, the type 10 moves during the drag and the release on lift
            // together make a button-held drag.
            if (!mMousePanelPressed) {
                JNILib.nativeSendMouseEvent(5,
                        (int) mCursorX, (int) mCursorY, 0);
            }
            return true;
        }

        @Override
        public boolean onDoubleTapMove(MotionEvent e, int distanceX, int distanceY) {
            if (!mMousePanelPressed) {
                JNILib.nativeSendMouseEvent(10,
                        (int) mCursorX, (int) mCursorY, 0);
            }
            mAccelator.onTouch(null, e);
            locateCursorPosition(e);
            mLastMovePos.set(e.getX(), e.getY());
            return true;
        }

        @Override
        public boolean onDoubleTapMoveToUp(MotionEvent e) {
            mAccelator.onTouch(null, e);
            if (!mMousePanelPressed) {
                JNILib.nativeSendMouseEvent(6,
                        (int) mCursorX, (int) mCursorY, 0);
            }
            mLastMovePos.set(e.getX(), e.getY());
            return true;
        }

        @Override
        public boolean onDoubleTapDownToUp(MotionEvent e) {
            mAccelator.onTouch(null, e);
            if (!mMousePanelPressed) {
                JNILib.nativeSendMouseEvent(5,
                        (int) mCursorX, (int) mCursorY, 0);
                JNILib.nativeSendMouseEvent(6,
                        (int) mCursorX, (int) mCursorY, 0);
                // Blocks the calling thread for 50 ms between the two clicks; an interrupt only
                // ends the wait early.
                try {
                    Thread.sleep(50);
                } catch (Exception e2) {
                }
                JNILib.nativeSendMouseEvent(5,
                        (int) mCursorX, (int) mCursorY, 0);
                JNILib.nativeSendMouseEvent(6,
                        (int) mCursorX, (int) mCursorY, 0);
                // Servers of type 3 get an extra click
                if (mServerInfo.getType() == 3) {
                    JNILib.nativeSendMouseEvent(5, (int) mCursorX, (int) mCursorY, 0);
                    JNILib.nativeSendMouseEvent(6, (int) mCursorX, (int) mCursorY, 0);
                }
                // Recorded once, after the last click.
                setLastClickPoint((int) mCursorX, (int) mCursorY);
            }
            return true;
        }
    }

    private class TrackpadOnZoomListener implements MultiGestureDetector.OnFingerZoomListener {
        private float mZoomRatio;
        /**
         * Lets log(f) / LOG2 give a base-2 logarithm.
         */
        private final double LOG2 = Math.log(2);
        private PointF mZoomCenterPoint = new PointF();

        @Override
        public void onZoomStarted(MotionEvent event) {
            // The zoom center is the midpoint of the first two pointers and stays fixed for the
            // whole gesture.
            mZoomCenterPoint.x = (event.getX(0) + event.getX(1)) / 2;
            mZoomCenterPoint.y = (event.getY(0) + event.getY(1)) / 2;
            // The base zoom is captured once, and each step sets the zoom to base plus dz instead
            // of adding to the previous step.
            mZoomRatio = mZoomControl.getZoomState().getZoom();
            mTrackpad.hideCursor();
        }

        @Override
        public void onZooming(MotionEvent event, float focusFactor) {
            // Any exception from the math or from the zoom call is caught and dropped, so that
            // step leaves the zoom unchanged.
            try {
                // A factor of 2 gives dz 1.5, a factor of 0.5 gives -1.5, and a factor of 1 gives
                // 0, which the threshold below skips.
                float dz = (float) (Math.log(focusFactor) / LOG2 * 1.5);
                if (Math.abs(dz) > 0.001) {
                    mZoomControl.zoom(
                            mZoomRatio + dz,
                            mZoomCenterPoint.x,
                            mZoomCenterPoint.y
                    );
                }
            } catch (Exception e2) {
            }
        }

        @Override
        public void onZoomEnded(MotionEvent event) {
            // After a pinch the cursor is recentered before it is shown again.
            resetCursorPosition();
            mTrackpad.showCursor();
        }
    }

    private class TrackpadOnTwoFingerScrollListener implements MultiGestureDetector.OnFingerScrollListener {
        @Override
        public void onScrollStarted(MotionEvent event) {
        }

        @Override
        public void onScrolling(MotionEvent event, float distanceX, float distanceY, int direction) {
            // Casting float to int truncates toward zero: 2.7 becomes 2, and -2.7 becomes -2.
            int hscroll = (int) distanceX;
            int vscroll = (int) distanceY;
            // Directions 1 and 3 keep only vertical scroll, 2 and 4 keep only horizontal scroll,
            // and any other value keeps both.
            switch (direction) {
                case 1:
                case 3:
                    hscroll = 0;
                    break;
                case 2:
                case 4:
                    vscroll = 0;
                    break;
            }

            // Vertical scroll in the high word, horizontal scroll in the low word
            int param = (hscroll << 16 >> 16 & 0xFFFF) | (vscroll << 16);
            // Example: direction 3 with distanceY -3 zeroes hscroll and sends 0xFFFD0000.
            JNILib.nativeSendMouseEvent(11, 0, 0, param);
        }

        @Override
        public void onScrollEnded(MotionEvent event) {
        }
    }

    /**
     * The listener objects are reused rather than created per call, so several detectors bound
     * here share the same cursor state.
     */
    public void bindGestureDetector(GestureDetector gestureDetector) {
        gestureDetector.setOnTapListener(mOnTapListener);
        gestureDetector.setOnDragListener(mOnDragListener);
        gestureDetector.setOnDoubleTapListener(mOnDoubleTapListener);
        gestureDetector.setOnDoubleDragListener(mOnDoubleDragListener);
        gestureDetector.setOnFingerZoomListener(mOnZoomListener);
        gestureDetector.setOnTwoFingerScrollListener(mOnTwoFingerScrollListener);

    }
}
