/*
 * Turns touch gestures on a zoomable remote-session view into MouseData events for the
 * SessionInputListener, Handler messages, and scale or pan calls on the ZoomController.
 * setupDetector registers five inner listener instances on a GestureTouchHandler. Taps, presses
 * and drags become numbered mouse flags. Two-finger gestures either scale the local view or, in
 * zoom mode, report pinch distances as messages, and three-finger moves pan. The zoomMode,
 * dragEnabled and handler settings are set from outside and read on each gesture, and
 * single-pointer events are also copied to an optional MotionEventListener. setSession must be
 * called before gestures arrive, because session is dereferenced without a null check.
 */
package com.galsario.remote.session.gesture;

import android.content.Context;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;

import androidx.annotation.NonNull;

import app.zoom.ZoomController;
import app.zoom.ZoomModel;

import com.galsario.remote.hotkey.PointerPosition;
import com.galsario.remote.session.input.SessionInputListener;
import com.galsario.remote.session.input.mouse.MouseData;
import com.galsario.utils.gesture.GestureTouchHandler;
import com.galsario.utils.gesture.MultiTouchGestureDetector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import zoom.ZoomPoints;

public class RemoteGestureHandler implements GestureListener {
    private static final Logger logger = LoggerFactory.getLogger("ST-View");

    /**
     * Target for drag, scroll and zoom messages; while it is null those messages are dropped, and
     * setHandler keeps handlerAttached in step with it.
     */
    private Handler handler = null;
    /**
     * When true, pinches are reported as distances through sendZoomMessage instead of scaling the
     * view locally.
     */
    private boolean zoomMode = false;
    private boolean handlerAttached = false;
    /**
     * Set through setDragEnabled; when true, a tap inside the video bounds sends drag state true.
     */
    private boolean dragEnabled = false;
    /**
     * Positions of pointer 0 and pointer 1 recorded at the start of a zoom-mode pinch; onZoom
     * measures each finger's travel from these.
     */
    private PointF firstPinchPoint;
    private PointF secondPinchPoint;
    /**
     * Travel of the finger that moved farther, made negative when the pinch scale is below 1.
     */
    private int zoomDistance = 0;
    /**
     * Last scale seen by onZoom; onZoomEnd sends its end message only when this differs from 1.
     */
    private double zoomScale = 1;
    private final SessionInputListener inputSender;
    private ZoomController session;
    private MotionEventListener touchListener;

    private final GestureTouchHandler.GestureListener tapListener = new TapGestureListener();
    private final GestureTouchHandler.DoubleTapListener clickListener = new TouchUpGestureListener();
    private final MultiTouchGestureDetector.ZoomListener scaleListener = new PinchZoomListener();
    private final MultiTouchGestureDetector.ScrollListener flingListener = new FlingGestureListener();
    private final MultiTouchGestureDetector.ThreeFingerListener scrollListener =
        new ScrollGestureListener();

    public class TapGestureListener extends GestureTouchHandler.NoOpGestureListener {
        /**
         * Holds the outOfBounds result from the previous trackPoint call (onDoubleTapEvent resets
         * it to false), so trackPoint acts only when that result changes.
         */
        private boolean insideCanvas;
        /**
         * Last tracked point, used as the position of flag 2 when a drag leaves the bounds.
         */
        private float lastX;
        private float lastY;

        /**
         * Consumes the event without sending anything; tap events are sent from onSingleTapUp
         * instead.
         */
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, float distanceX, float distanceY) {
            // Batched samples are stored oldest first, so replaying them before the current
            // position sends every intermediate point, not just the latest one.
            for (int i = 0; i < e1.getHistorySize(); i++) {
                trackPoint(e1.getHistoricalX(i), e1.getHistoricalY(i));
            }
            trackPoint(e1.getX(), e1.getY());

            // Only one ACTION_MOVE is forwarded per callback, carrying the current position.
            forwardMotionEvent(MotionEvent.ACTION_MOVE, e1);
            return true;
        }


        @Override
        public boolean onShowPress(MotionEvent e) {
            // Returns false for multi-pointer events so the press is not consumed here.
            if (e.getPointerCount() > 1) {
                logger.debug("MULTI");
                return false;
            }

            return true;
        }


        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            // A tap with more than one pointer sends nothing and is not consumed.
            if (event.getPointerCount() > 1) {
                logger.debug("MULTI");
                return false;
            }

            // The same builder is used for flag 1 and then flag 2, both at the tap point with
            // pointer id 0.
            final MouseData.MouseDataBuilder builder = new MouseData.MouseDataBuilder()
                .setX(event.getX())
                .setY(event.getY())
                .setPointerId(0);
            inputSender.onMouseEvent(builder.setFlag(1).build());
            inputSender.onMouseEvent(builder.setFlag(2).build());

            forwardMotionEvent(MotionEvent.ACTION_DOWN, event);
            forwardMotionEvent(MotionEvent.ACTION_UP, event);

            // Moves the shared PointerPosition to the tap, mapped into video coordinates, when the
            // tap is inside bounds.
            handleCanvasTap(event.getX(), event.getY());

            // Drag state true is sent only when drag is enabled and the tap lands inside the
            // bounds; a tap outside sends no drag message.
            if (dragEnabled) {
                final ZoomModel model = session.getModel();
                final boolean outOfBounds = model.isOutOfBounds(event.getX(), event.getY());
                if (!outOfBounds) {
                    sendDragState(true);
                }
            }

            return true;
        }


        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            // Starts a new drag: with insideCanvas reset to false, the first in-bounds trackPoint
            // call sends no transition event, and lastX/lastY seed the position used if the drag
            // leaves the bounds.
            insideCanvas = false;
            lastX = e.getX();
            lastY = e.getY();

            final MouseData.MouseDataBuilder builder = new MouseData.MouseDataBuilder()
                .setX(e.getX())
                .setY(e.getY())
                .setPointerId(0);
            // Only flag 1 is sent here, together with a forwarded ACTION_DOWN.
            inputSender.onMouseEvent(builder.setFlag(1).build());

            forwardMotionEvent(MotionEvent.ACTION_DOWN, e);

            return true;
        }

        /**
         * Sends the mouse events for one drag sample. Example: with insideCanvas false, a point
         * inside bounds causes no transition and sends flag 10 there; a next point outside bounds
         * differs from the stored false, so flag 2 goes out at the previous lastX/lastY,
         * insideCanvas becomes true and no flag 10 follows; coming back inside sends flag 1 at the
         * new point and then flag 10.
         */
        public void trackPoint(float x, float y) {
            final ZoomModel model = session.getModel();
            final boolean outOfBounds = model.isOutOfBounds(x, y);

            final MouseData.MouseDataBuilder builder = new MouseData.MouseDataBuilder()
                .setX(x)
                .setY(y)
                .setPointerId(0);

            if (outOfBounds != insideCanvas) {
                if (outOfBounds) { // inside -> out of bounds
                    inputSender.onMouseEvent(builder.setFlag(2)
                        .setX(lastX)
                        .setY(lastY)
                        .build());
                } else { // out of bounds -> inside
                    inputSender.onMouseEvent(builder.setFlag(1)
                        .setX(x)
                        .setY(y)
                        .build());
                }
                insideCanvas = outOfBounds;
            }

            // Updated on every sample, inside or out, so a later exit reports the most recent
            // point.
            lastX = x;
            lastY = y;

            if (!outOfBounds) {
                inputSender.onMouseEvent(builder.setFlag(10)
                    .setX(x)
                    .setY(y)
                    .build());
            }
        }

        @Override
        public boolean onLongPress(MotionEvent e) {
            final MouseData.MouseDataBuilder builder = new MouseData.MouseDataBuilder()
                .setX(e.getX())
                .setY(e.getY())
                .setPointerId(0);
            // Sends flag 6 then flag 7 at the press point and forwards a DOWN/UP pair; unlike a
            // tap, it leaves PointerPosition and drag state alone.
            inputSender.onMouseEvent(builder.setFlag(6).build());
            inputSender.onMouseEvent(builder.setFlag(7).build());

            forwardMotionEvent(MotionEvent.ACTION_DOWN, e);
            forwardMotionEvent(MotionEvent.ACTION_UP, e);

            return true;
        }


        @Override
        public boolean onDown(MotionEvent e) {
            final MouseData.MouseDataBuilder builder = new MouseData.MouseDataBuilder()
                .setX(e.getX())
                .setY(e.getY())
                .setPointerId(0);
            // Sends flag 2 and forwards ACTION_UP, not ACTION_DOWN, at the touch point.
            inputSender.onMouseEvent(builder.setFlag(2).build());

            forwardMotionEvent(MotionEvent.ACTION_UP, e);
            return true;
        }
    }

    public class TouchUpGestureListener extends GestureTouchHandler.NoOpDoubleTapListener {

        /**
         * Same sequence as onSingleTapUp but without the multi-pointer check: flags 1 and 2, a
         * forwarded DOWN/UP pair, the pointer position update, and drag state true when drag is
         * enabled and the tap is in bounds.
         */
        @Override
        public boolean onDoubleTapUp(MotionEvent event) {
            final MouseData.MouseDataBuilder builder = new MouseData.MouseDataBuilder()
                .setX(event.getX())
                .setY(event.getY())
                .setPointerId(0);
            inputSender.onMouseEvent(builder.setFlag(1).build());
            inputSender.onMouseEvent(builder.setFlag(2).build());

            forwardMotionEvent(MotionEvent.ACTION_DOWN, event);
            forwardMotionEvent(MotionEvent.ACTION_UP, event);

            handleCanvasTap(event.getX(), event.getY());

            if (dragEnabled) {
                final ZoomModel model = session.getModel();
                final boolean outOfBounds = model.isOutOfBounds(event.getX(), event.getY());
                if (!outOfBounds) {
                    sendDragState(true);
                }
            }

            return true;
        }
    }

    private class PinchZoomListener implements MultiTouchGestureDetector.ZoomListener {
        /**
         * Dividing a natural log by this gives a base-2 log.
         */
        private final double logOfTwo = Math.log(2);

        /**
         * Midpoint of the two fingers at pinch start; scaling stays anchored there for the whole
         * gesture.
         */
        private PointF focusPoint = new PointF();
        /**
         * Model ratio at pinch start; each onZoom adds its offset to this value rather than to the
         * current ratio, so steps do not compound.
         */
        private float startScale;

        @Override
        public void onZoomStart(MotionEvent motionEvent) {
            // In zoom mode, records both finger positions and sends action 0 with distance 0;
            // otherwise captures the start midpoint and ratio for local scaling.
            if (zoomMode) {
                firstPinchPoint = new PointF(motionEvent.getX(0), motionEvent.getY(0));
                secondPinchPoint = new PointF(motionEvent.getX(1), motionEvent.getY(1));
                zoomDistance = 0;
                sendZoomMessage(0, zoomDistance);
            } else {
                focusPoint.x = (motionEvent.getX(0) + motionEvent.getX(1)) / 2;
                focusPoint.y = (motionEvent.getY(0) + motionEvent.getY(1)) / 2;

                final ZoomModel model = session.getModel();
                startScale = model.getRatio();
            }
        }

        @Override
        public void onZoom(MotionEvent motionEvent, float scale) {

            if (zoomMode) {
                // Example: pointer 0 moves from (100,100) to (103,104), 5 px, and pointer 1 moves
                // 12 px; distance is 12, and with scale 0.8 zoomDistance becomes -12. Each
                // distance is truncated to int.
                int firstPinchDistance = (int) Math.sqrt(
                    Math.pow(motionEvent.getX(0) - firstPinchPoint.x, 2) + Math.pow(
                        motionEvent.getY(0) - firstPinchPoint.y, 2));
                int secondPinchDistance = (int) Math.sqrt(
                    Math.pow(motionEvent.getX(1) - secondPinchPoint.x, 2) + Math.pow(
                        motionEvent.getY(1) - secondPinchPoint.y, 2));
                int distance = firstPinchDistance;
                if (firstPinchDistance <= secondPinchDistance) {
                    distance = secondPinchDistance;
                }
                zoomDistance = distance;
                zoomScale = scale;

                if (zoomScale < 1) {
                    zoomDistance *= -1;
                }

                // A scale of exactly 1 sends nothing, though zoomDistance and zoomScale are still
                // updated.
                if (zoomScale != 1) {
                    sendZoomMessage(1, zoomDistance);
                }
            } else {
                // Exceptions from scaling are logged and swallowed, so later onZoom calls still
                // run.
                try {
                    // Scale 2 gives log2(2) * 1.5 = 1.5, so the view goes to startScale + 1.5, and
                    // scale 0.5 gives -1.5; scale 1.0004 gives about 0.00087 and is skipped by the
                    // threshold.
                    final float log = (float) (Math.log(scale) / logOfTwo * 1.5f);
                    // skip negligible scale changes
                    if (Math.abs(log) > 0.001) {

                        session.scale(startScale + log,
                            focusPoint.x,
                            focusPoint.y);
                    }
                } catch (Exception e) {
                    logger.error("onZooming Exception:\n", e);
                }
            }
        }

        @Override
        public void onZoomEnd(MotionEvent motionEvent) {
            // The end message, action 2, is sent only in zoom mode and only when the last scale
            // was not 1.
            if (zoomMode && zoomScale != 1) {
                sendZoomMessage(2, zoomDistance);
            }
        }
    }

    private class FlingGestureListener implements MultiTouchGestureDetector.ScrollListener {

        @Override
        public void onScrollStart(MotionEvent e) {

        }

        @Override
        public void onScroll(MotionEvent e, float distanceX, float distanceY,
                             MultiTouchGestureDetector.Direction direction) {

            // Every scroll uses flag 9 with pointer id 0; only the axis of the detected direction
            // carries a distance.
            final MouseData.MouseDataBuilder builder = new MouseData.MouseDataBuilder()
                .setFlag(9)
                .setPointerId(0);

            // With a Handler attached, each direction becomes a message (UP 5, DOWN 4, LEFT 6,
            // RIGHT 7) and no mouse event is sent; without one, the raw distance is sent as a flag
            // 9 event with enabled false.
            switch (direction) {
                case UP:
                    if (handlerAttached) {
                        sendVerticalScroll(false);
                    } else {
                        inputSender.onMouseEvent(builder
                            .setX(0f)
                            .setY(distanceY)
                            .setEnabled(false)
                            .build());
                    }
                    break;
                case DOWN:
                    if (handlerAttached) {
                        sendVerticalScroll(true);
                    } else {
                        inputSender.onMouseEvent(builder
                            .setX(0f)
                            .setY(distanceY)
                            .setEnabled(false)
                            .build());
                    }
                    break;
                case LEFT:
                    if (handlerAttached) {
                        sendHorizontalScroll(false);
                    } else {
                        inputSender.onMouseEvent(builder
                            .setX(distanceX)
                            .setY(0f)
                            .setEnabled(false)
                            .build());
                    }
                    break;
                case RIGHT:
                    if (handlerAttached) {
                        sendHorizontalScroll(true);
                    } else {
                        inputSender.onMouseEvent(builder
                            .setX(distanceX)
                            .setY(0f)
                            .setEnabled(false)
                            .build());
                    }
                    break;
            }
        }

        @Override
        public void onScrollEnd(MotionEvent e) {

        }
    }

    private class ScrollGestureListener implements MultiTouchGestureDetector.ThreeFingerListener {
        @Override
        public void onScrollEnd(MotionEvent firstDown) {

        }

        @Override
        public void onThreeFingerEnd(MotionEvent firstDown) {

        }

        @Override
        public void onThreeFingerMove(MotionEvent firstDown, float distanceX, float distanceY) {
            // Distances are negated before panning: a move reported as distanceX 20, distanceY -10
            // pans by (-20, 10).
            session.pan(-distanceX, -distanceY);
        }
    }

    public RemoteGestureHandler(Context context, SessionInputListener inputSender) {
        this.inputSender = inputSender;
    }

    private void sendDragState(boolean isDragEnable) {
        // Reads the field once, so the null check and the send use the same Handler even if
        // setHandler runs in between; with no Handler the message is dropped.
        Handler tempHandler = handler;
        if (tempHandler != null) {
            tempHandler.sendEmptyMessage(isDragEnable ? 9 : 10);
        }
    }

    private void sendVerticalScroll(boolean isUp) {
        Handler tempHandler = handler;
        if (tempHandler != null) {
            tempHandler.sendEmptyMessage(isUp ? 4 : 5);
        }
    }

    private void sendHorizontalScroll(boolean isLeft) {
        Handler tempHandler = handler;
        if (tempHandler != null) {
            tempHandler.sendEmptyMessage(isLeft ? 7 : 6);
        }
    }

    /**
     * Message what is 8, arg1 is the action (0 from onZoomStart, 1 from onZoom, 2 from onZoomEnd),
     * and arg2 is the signed distance.
     */
    private void sendZoomMessage(int action, int zoomDistance) {
        Handler tempHandler = handler;
        if (tempHandler != null) {
            final Message message = tempHandler.obtainMessage(8,
                action,
                zoomDistance);
            handler.sendMessage(message);
        }
    }

    public void setZoomMode(boolean zoomMode) {
        this.zoomMode = zoomMode;
    }

    public void setHandler(Handler handler) {
        // handlerAttached decides, in FlingGestureListener, whether scrolls go out as messages or
        // as mouse events.
        handlerAttached = (handler != null);
        this.handler = handler;
    }


    public void setDragEnabled(boolean enable) {
        this.dragEnabled = enable;

        // Disabling sends drag state false at once; enabling sends nothing until a tap lands
        // inside the bounds.
        if (!dragEnabled) {
            sendDragState(false);
        }
    }

    public void setSession(ZoomController session) {
        this.session = session;
    }

    /**
     * Registers the same listener instances each time it is called; releaseDetector resets the
     * detector.
     */
    @Override
    public void setupDetector(@NonNull GestureTouchHandler gestureTouchHandler) {
        // setup listeners
        gestureTouchHandler.setGestureListener(tapListener);
        gestureTouchHandler.setDoubleTapListener(clickListener);
        gestureTouchHandler.setTapListener(scaleListener);
        gestureTouchHandler.setPinchListener(flingListener);
        gestureTouchHandler.setFlingListener(scrollListener);
    }

    @Override
    public void releaseDetector(@NonNull GestureTouchHandler gestureTouchHandler) {
        gestureTouchHandler.reset();
    }

    /**
     * Gives the listener a copy with its action replaced, then recycles the copy, so the listener
     * must not keep the event after returning. Only UP, DOWN and MOVE are forwarded; other
     * actions, or a missing listener, return false.
     */
    protected boolean forwardMotionEvent(int action, MotionEvent event) {
        switch (action) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                if (touchListener != null) {
                    final MotionEvent forward = MotionEvent.obtain(event);
                    forward.setAction(action);
                    boolean consume = touchListener.onMotionEvent(action, forward);
                    forward.recycle();
                    return consume;
                }
                break;
        }
        return false;
    }

    /**
     * Ignores points outside the model's bounds; inside them, maps the view point to video
     * coordinates and stores it in the PointerPosition singleton.
     */
    public void handleCanvasTap(float x, float y) {
        final ZoomModel model = session.getModel();
        final boolean outOfBounds = model.isOutOfBounds(x, y);

        if (!outOfBounds) {
            final PointerPosition instance = PointerPosition.getInstance();
            instance.setPosition(ZoomPoints.toPointF(model.mapToVideo(x, y)));
        }
    }

    public void setTouchListener(MotionEventListener listener) {
        this.touchListener = listener;
    }

    public interface MotionEventListener {
        boolean onMotionEvent(int action, MotionEvent event);
    }
}
