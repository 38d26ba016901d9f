/*
 * Turns Android touch streams on the remote view into slot-numbered multi-touch records for a
 * SessionInputListener, or into zoom calls on a ZoomController. onTouch hands each event to one
 * handler chosen at construction. PointerTouchHandler forwards events at once.
 * TwoFingerGestureHandler holds single-finger events for 200 ms on an Android Handler, so a second
 * finger arriving in that window can turn the touch into a pinch instead. Both handlers end in the
 * shared onPointerDown/Move/Up/Cancel methods, which share the pointerSlots map from Android
 * pointer ids to slots 0–31. A slot is held from its down record until an up or cancel record is
 * sent for it.
 */
package com.galsario.remote.session.gesture;

import android.content.Context;
import android.graphics.PointF;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.annotation.NonNull;

import app.zoom.ZoomController;
import app.zoom.ZoomModel;

import com.galsario.remote.session.input.SessionInputListener;
import com.galsario.remote.session.input.mtouch.TouchData;
import com.galsario.utils.gesture.MultiTouchGestureDetector;

import java.util.Hashtable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

// Forwards touch events to the session either as raw multi-touch input or,
// in two-finger mode, interprets pinch gestures as zooming of the remote view.
public class MetroGestureListener implements View.OnTouchListener {
    private static final Logger LOG = LoggerFactory.getLogger("ST-MetroOnGestureListener");

    /**
     * Progress of a two-finger touch in TwoFingerGestureHandler; the handler only ever sets
     * DEFAULT, TWO_POINTERS_DOWN, TWO_POINTERS_MOVE and TWO_POINTERS_ZOOM_MOVE.
     */
    private enum GestureState {
        DEFAULT,
        TWO_POINTERS_DOWN,
        TWO_POINTERS_MOVE,
        TWO_POINTERS_ZOOM_MOVE,
        TWO_POINTERS_SCROLL_MOVE,
        THREE_POINTERS_DOWN,
        THREE_POINTERS_MOVE,
    }

    /**
     * Strategy picked once in the constructor; onTouch returns whatever it returns.
     */
    private interface TouchEventHandler {

        boolean onTouchEvent(MotionEvent event);
    }

    /**
     * Sends each event to the shared slot methods with no delay, so every finger, including a
     * second or third, is forwarded as its own pointer.
     */
    class PointerTouchHandler implements TouchEventHandler {
        private ZoomController remoteView;

        public PointerTouchHandler(Context context, ZoomController remoteView) {
            this.remoteView = remoteView;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Down and move events whose first pointer lies outside the remote view are swallowed;
            // ups and cancels are still handled so held slots are released. True is still
            // returned so the view keeps receiving the rest of the stream.
            int action = event.getActionMasked();
            if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_POINTER_UP
                    && action != MotionEvent.ACTION_CANCEL
                    && remoteView.getModel().isOutOfBounds(event.getX(), event.getY())) {
                return true;
            }

            // DOWN and POINTER_DOWN share onPointerDown, which reads the action index, so the
            // first and later fingers take the same path.
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_POINTER_DOWN:
                    onPointerDown(event);
                    break;

                case MotionEvent.ACTION_MOVE:
                    onPointerMove(event);
                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_UP:
                    onPointerUp(event);
                    break;

                case MotionEvent.ACTION_CANCEL:
                    // Logs the pointer that triggered the cancel before onPointerCancel releases
                    // every slot held by pointers in this event.
                    LOG.error("CANCEL actionIndex:{}, pointerId:{}, pointerIndex:{}",
                            event.getActionIndex(), event.getPointerId(event.getActionIndex()), event.findPointerIndex(event.getPointerId(event.getActionIndex())));
                    onPointerCancel(event);
                    break;
                default:
                    break;
            }
            return true;
        }
    }

    /**
     * Delays single-finger down, move and up events so a second finger can claim the touch for
     * pinch zoom. Once the delayed down has been delivered, the touch counts as consumed, and
     * later events are forwarded as multi-touch records instead of being interpreted.
     */
    class TwoFingerGestureHandler implements TouchEventHandler {
        private static final int MSG_DOWN = 0;
        private static final int MSG_UP = 1;
        private static final int MSG_MOVE = 2;
        /**
         * Window in which a second finger discards the queued single-finger down. It is also the
         * delay given to moves and ups queued behind it, which keeps them in order after the down.
         */
        private static final int LONG_PRESS_DELAY_MS = 200;

        /**
         * Built with the looper of the constructing thread; its callback replays queued event
         * copies, setting consumed on MSG_DOWN and clearing it on MSG_UP.
         */
        private final Handler handler;
        private final int touchSlop;
        /**
         * Squared so the slop test on moves compares squared displacements without a square root.
         */
        private final int touchSlopSquared;

        private final ZoomHandler zoomHandler;

        /**
         * Copy taken when the second finger goes down and not updated during moves, so zoom
         * detection always compares against where both fingers started.
         */
        private MotionEvent previousEvent;

        private MultiTouchGestureDetector.Direction lastGesture;

        private GestureState state = GestureState.DEFAULT;

        private final ZoomController remoteView;

        /**
         * Finger spacing when zooming began; the initial 100 is replaced in the zoom-start path
         * before onZoom divides by it.
         */
        private float zoomDistance = 100;

        /**
         * True from delivery of the delayed down until the up is handled; while true, two-pointer
         * events skip pinch handling and go to the slot methods.
         */
        private boolean gestureConsumed = false;

        public TwoFingerGestureHandler(Context context, ZoomController remoteView) {
            // Messages without a MotionEvent payload are ignored; an unknown what code throws.
            this.handler = new Handler(msg -> {
                MotionEvent event = (msg.obj instanceof MotionEvent) ? (MotionEvent) msg.obj : null;
                if (event != null) {
                    switch (msg.what) {
                        case MSG_DOWN:
                            setGestureConsumed(true);
                            onPointerDown(event);
                            break;

                        case MSG_UP:
                            setGestureConsumed(false);
                            onPointerUp(event);
                            break;

                        case MSG_MOVE:
                            onPointerMove(event);
                            break;

                        default:
                            throw new RuntimeException("Unknown message " + msg);
                    }
                }
                return true;
            });

            ViewConfiguration configuration = ViewConfiguration.get(context);
            touchSlop = configuration.getScaledTouchSlop();
            touchSlopSquared = touchSlop * touchSlop;

            zoomHandler = new ZoomHandler();

            this.remoteView = remoteView;
        }

        /**
         * Any non-zero component counts, with no slop; detectGesture relies on its distance check
         * for tolerance.
         */
        private boolean isMoved(float deltaX, float deltaY) {
            return (deltaX != 0f) || (deltaY != 0f);
        }

        /**
         * Compares pointer indexes 0 and 1 of both events using the dot product of the two finger
         * displacements. A non-positive product with a spacing change above the slop means ZOOM; a
         * non-negative product means a swipe whose direction follows pointer B's larger axis.
         * Example with slop 16: A moves (-10, 0) and B (+15, 0), spacing grows 25 and the product
         * is -150, giving ZOOM.
         */
        private MultiTouchGestureDetector.Direction detectGesture(MotionEvent previousEvent, MotionEvent currentEvent) {
            float previousAX = previousEvent.getX(0);
            float previousAY = previousEvent.getY(0);
            float previousBX = previousEvent.getX(1);
            float previousBY = previousEvent.getY(1);

            float previousDistance = (float) Math.sqrt(
                    (previousBX - previousAX) * (previousBX - previousAX) +
                            (previousBY - previousAY) * (previousBY - previousAY));


            float currentAX = currentEvent.getX(0);
            float currentAY = currentEvent.getY(0);
            float currentBX = currentEvent.getX(1);
            float currentBY = currentEvent.getY(1);

            float aXMovement = currentAX - previousAX;
            float aYMovement = currentAY - previousAY;
            float bXMovement = currentBX - previousBX;
            float bYMovement = currentBY - previousBY;

            // we require both ends being moved.
            if ((isMoved(aXMovement, aYMovement) && isMoved(bXMovement, bYMovement))) {

                float currentDistance = (float) Math.sqrt(
                        (currentBX - currentAX) * (currentBX - currentAX) +
                                (currentBY - currentAY) * (currentBY - currentAY));

                float distanceDiff = Math.abs(currentDistance - previousDistance);

                if (distanceDiff > touchSlop && ((aXMovement * bXMovement) + aYMovement * bYMovement) <= 0) {
                    // if the distance is changed and two ends are opposite, it's assumed to be zooming
                    return MultiTouchGestureDetector.Direction.ZOOM;
                } else if (((aXMovement * bXMovement) + aYMovement * bYMovement) >= 0) {
                    // if two ends move in roughly the same direction, check the dominant direction
                    if ((Math.abs(bYMovement) >= Math.abs(bXMovement))) {
                        // Ties between axes already came to this vertical branch; a y that grew or
                        // stayed the same returns UP, a smaller one DOWN.
                        if (currentBY >= previousBY) {
                            return MultiTouchGestureDetector.Direction.UP;
                        } else {
                            return MultiTouchGestureDetector.Direction.DOWN;
                        }
                    } else {
                        // Horizontal case: an x that grew or stayed the same returns RIGHT, a
                        // smaller one LEFT.
                        if (currentBX >= previousBX) {
                            return MultiTouchGestureDetector.Direction.RIGHT;
                        } else {
                            return MultiTouchGestureDetector.Direction.LEFT;
                        }
                    }
                }
            }

            // Reached when either finger stayed still, or the product is negative but the spacing
            // change is within the slop.
            return MultiTouchGestureDetector.Direction.UNKNOWN;
        }

        private GestureState getState() {
            return state;
        }

        private void setState(GestureState state) {
            LOG.trace("state:{}", state);
            this.state = state;
        }

        public boolean isGestureConsumed() {
            return gestureConsumed;
        }

        public void setGestureConsumed(boolean gestureConsumed) {
            this.gestureConsumed = gestureConsumed;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {

            // The copy can outlive this call inside queued messages, while the event passed in
            // belongs to the caller.
            MotionEvent currentEvent = MotionEvent.obtain(event);
            int pointerCount = currentEvent.getPointerCount();
            int pointerIndex = 0;
            int action = currentEvent.getActionMasked();
            // Pointer 0 coordinates drive every bounds check below and serve as one end of the
            // zoom distance.
            final float x0 = currentEvent.getX(pointerIndex);
            final float y0 = currentEvent.getY(pointerIndex);
            final ZoomModel zoomModel = remoteView.getModel();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    // A first finger landing out of bounds is dropped with nothing queued, so it
                    // never gets a slot.
                    if (zoomModel.isOutOfBounds(x0, y0)) {
                        return true;
                    }
                    // The down is not sent yet: after the delay the callback marks the touch
                    // consumed and assigns a slot, unless a second finger removes the message
                    // first.
                    handler.sendMessageDelayed(handler.obtainMessage(MSG_DOWN, currentEvent), LONG_PRESS_DELAY_MS);
                    break;
                case MotionEvent.ACTION_UP:
                    // An out-of-bounds up is dropped only when no down is pending and none was
                    // delivered; otherwise it must still reach the session or the queue so the
                    // slot is released.
                    if (zoomModel.isOutOfBounds(x0, y0) && !handler.hasMessages(MSG_DOWN) && !isGestureConsumed()) {
                        return true;
                    }

                    if (!handler.hasMessages(MSG_DOWN) && !handler.hasMessages(MSG_MOVE)) { // down/move already delivered, so send up immediately
                        onPointerUp(currentEvent);
                        setGestureConsumed(false);
                    } else {
                        // Queued with the same delay as the pending messages, so it runs after
                        // them; its delivery releases the slot and clears consumed.
                        handler.sendMessageDelayed(handler.obtainMessage(MSG_UP, currentEvent), LONG_PRESS_DELAY_MS);
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    LOG.error("CANCEL actionIndex:{}, pointerId:{}, pointerIndex:{}",
                            currentEvent.getActionIndex(), currentEvent.getPointerId(currentEvent.getActionIndex()), currentEvent.findPointerIndex(currentEvent.getPointerId(currentEvent.getActionIndex())));
                    // Queued downs, moves and ups are dropped, and every held slot is released.
                    handler.removeCallbacksAndMessages(null);
                    setGestureConsumed(false);
                    onPointerCancel(currentEvent);
                    break;

                case MotionEvent.ACTION_POINTER_DOWN:
                    // A second finger that arrives before the down was delivered discards the
                    // queued single-finger down and moves, so the session never sees that touch,
                    // and pinch tracking starts from a copy of this event.
                    if (pointerCount == 2 && !isGestureConsumed()) {
                        handler.removeCallbacksAndMessages(null);
                        setState(GestureState.TWO_POINTERS_DOWN);
                        // Releases the copy kept from the previous two-finger touch before storing
                        // a new one.
                        if (previousEvent != null) {
                            previousEvent.recycle();
                        }
                        previousEvent = MotionEvent.obtain(currentEvent);
                    }
                    break;

                case MotionEvent.ACTION_MOVE:
                    // With two pointers and no delivered down, the event is interpreted for zoom
                    // rather than forwarded.
                    if (pointerCount == 2 && !isGestureConsumed()) {

                        if (previousEvent != null) {
                            float previousAX = previousEvent.getX(0);
                            float previousAY = previousEvent.getY(0);
                            float currentAX = currentEvent.getX(0);
                            float currentAY = currentEvent.getY(0);
                            float previousBX = previousEvent.getX(1);
                            float previousBY = previousEvent.getY(1);
                            float currentBX = currentEvent.getX(1);
                            float currentBY = currentEvent.getY(1);
                            float previousDXForA = currentAX - previousAX;
                            float previousDYForA = currentAY - previousAY;
                            float previousDXForB = currentBX - previousBX;
                            float previousDYForB = currentBY - previousBY;

                            float distance1 = previousDXForA * previousDXForA + previousDYForA * previousDYForA;
                            float distance2 = previousDXForB * previousDXForB + previousDYForB * previousDYForB;


                            // Leaves TWO_POINTERS_DOWN once either finger has moved more than the
                            // slop from where the second finger went down. Example: slop 16 makes
                            // the limit 256, so a move of (12, 12), squared 288, passes.
                            if (getState() == GestureState.TWO_POINTERS_DOWN && (distance1 > touchSlopSquared || distance2 > touchSlopSquared)) {
                                setState(GestureState.TWO_POINTERS_MOVE);
                            }

                            // Current spacing of the fingers; stored at zoom start and divided by
                            // it on later moves.
                            double distance = Math.sqrt(
                                    (currentEvent.getX(1) - x0) * (currentEvent.getX(1) - x0) +
                                            (currentEvent.getY(1) - y0) * (currentEvent.getY(1) - y0));

                            // Classification repeats on every move until a zoom is found; swipe
                            // directions are only recorded in lastGesture and leave the state at
                            // TWO_POINTERS_MOVE.
                            if (getState() == GestureState.TWO_POINTERS_MOVE) {
                                lastGesture = detectGesture(previousEvent, currentEvent);
                                switch (lastGesture) {
                                    case ZOOM:
                                        if (zoomHandler != null) {
                                            setState(GestureState.TWO_POINTERS_ZOOM_MOVE);
                                            zoomHandler.onZoomStart(currentEvent);
                                            // Set after onZoomStart, so the onZoom call below sees
                                            // a ratio of 1 on this first move.
                                            zoomDistance = (float) distance;
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            }

                            if (getState() == GestureState.TWO_POINTERS_ZOOM_MOVE) {
                                if (zoomHandler != null) {
                                    // The ratio is above 1 when the fingers spread wider than at
                                    // zoom start and below 1 when they pinch closer.
                                    zoomHandler.onZoom(currentEvent, (float) distance / zoomDistance);
                                }
                            }
                        }
                    } else {
                        if (zoomModel.isOutOfBounds(x0, y0)) {
                            return true;
                        }
                        // Moves behind a pending down or move get the same delay so they arrive
                        // after it in order; with nothing pending they are sent at once.
                        if (handler.hasMessages(MSG_DOWN)) {
                            handler.sendMessageDelayed(handler.obtainMessage(MSG_MOVE, currentEvent), LONG_PRESS_DELAY_MS);
                        } else if (handler.hasMessages(MSG_MOVE)) {
                            handler.sendMessageDelayed(handler.obtainMessage(MSG_MOVE, currentEvent), LONG_PRESS_DELAY_MS);
                        } else {
                            handler.sendMessage(handler.obtainMessage(MSG_MOVE, currentEvent));
                        }
                    }
                    break;

                case MotionEvent.ACTION_POINTER_UP:
                    // Lifting one of two fingers ends the pinch and returns to DEFAULT; this
                    // branch sends nothing to the session.
                    if (pointerCount == 2 && !isGestureConsumed()) {
                        switch (getState()) {
                            case TWO_POINTERS_ZOOM_MOVE: {
                                if (zoomHandler != null) {
                                    zoomHandler.onZoomEnd(currentEvent);
                                }
                            }
                            break;
                            default:
                                break;
                        }
                        setState(GestureState.DEFAULT);
                    } else {
                        // Otherwise, including during a consumed touch, the lifted pointer's slot
                        // is released if it has one.
                        onPointerUp(currentEvent);
                    }
                    break;

                default:
                    break;
            }
            return true;
        }

        /**
         * Turns the spacing ratio into an absolute scale relative to the model's ratio at zoom
         * start, around the midpoint captured then.
         */
        private class ZoomHandler implements MultiTouchGestureDetector.ZoomListener {
            private final double LN2 = Math.log(2);
            private final PointF focusPoint = new PointF();
            private float startScale;

            @Override
            public void onZoom(MotionEvent event, float ratio) {
                try {
                    // log2 of the ratio times 1.5: doubling the spacing gives +1.5 and halving
                    // gives -1.5, so with a starting ratio of 1.0, doubling the spread requests
                    // scale 2.5.
                    float scaled = (float) (Math.log(ratio) / LN2 * 1.5f);
                    // Skips near-zero changes, including the ratio of exactly 1 on the move that
                    // starts the zoom.
                    if (Math.abs(scaled) > 0.001) {
                        remoteView.scale(startScale + scaled, focusPoint.x, focusPoint.y);
                    }
                } catch (Exception e) {
                    LOG.error("onZooming exception:\n", e);
                }
            }

            @Override
            public void onZoomEnd(MotionEvent event) {

            }

            @Override
            public void onZoomStart(MotionEvent event) {
                // The focus is fixed at the midpoint of pointers 0 and 1 at zoom start and does
                // not follow the fingers afterwards.
                focusPoint.x = (event.getX(0) + event.getX(1)) / 2f;
                focusPoint.y = (event.getY(0) + event.getY(1)) / 2f;
                // Base for onZoom, which adds to it rather than compounding per move.
                startScale = remoteView.getModel().getRatio();
            }
        }
    }


    private final ZoomController remoteView;
    private final TouchEventHandler touchHandler;
    /**
     * Maps an Android pointer id to slot 0–31; both keys and slot values are unique while held,
     * and an entry is removed on up or cancel.
     */
    private final Hashtable<Integer, Integer> pointerSlots = new Hashtable<Integer, Integer>();
    private final SessionInputListener inputSender;

    /**
     * A true touchPointer forwards every finger at once; false selects the delayed single-finger
     * mode with pinch zoom.
     */
    public MetroGestureListener(Context context, @NonNull ZoomController remoteView, boolean touchPointer, SessionInputListener listener) {
        this.remoteView = remoteView;
        inputSender = listener;
        if (touchPointer) {
            this.touchHandler = new PointerTouchHandler(context, getRemoteView());
        } else {
            this.touchHandler = new TwoFingerGestureHandler(context, getRemoteView());
        }
    }

    /**
     * A pointer that already owns a slot is ignored, so a repeated down sends no second record.
     */
    private void onPointerDown(MotionEvent event) {
        int pointerIndex = event.getActionIndex();
        int pointerId = event.getPointerId(pointerIndex);
        if (pointerSlots.containsKey(pointerId)) {
            return;
        }
        final TouchData.TouchDataBuilder touchDataBuilder = new TouchData.TouchDataBuilder();
        // assign the first free slot out of 32
        for (int nPointer = 0; nPointer < 32; ++nPointer) {
            // Hashtable.contains searches values, so this tests whether the slot number is taken.
            // With slots 0 and 2 held, a new pointer gets 1. If all 32 are taken, the pointer gets
            // no slot and its later moves and up are skipped.
            if (!pointerSlots.contains(nPointer)) {
                pointerSlots.put(pointerId, nPointer);
                inputSender.onMultiTouchEvent(
                        touchDataBuilder
                                .setFlag(1)
                                .setX(event.getX(pointerIndex))
                                .setY(event.getY(pointerIndex))
                                .setPointerId(nPointer)
                                .build()
                );
                break;
            }
        }
    }

    /**
     * For each pointer owning a slot, sends every batched historical sample, oldest first, and
     * then the current position, all with flag 2. One builder is reused, with its fields
     * overwritten for each record.
     */
    private void onPointerMove(MotionEvent event) {
        int pointerCount = event.getPointerCount();
        for (int pointerIndex = 0; pointerIndex < pointerCount; ++pointerIndex) {
            int pointerId = event.getPointerId(pointerIndex);
            if (pointerSlots.containsKey(pointerId)) {
                final TouchData.TouchDataBuilder touchDataBuilder = new TouchData.TouchDataBuilder();
                final int slot = pointerSlots.get(pointerId);
                final int nHistorical = event.getHistorySize();
                for (int h = 0; h < nHistorical; ++h) {
                    inputSender.onMultiTouchEvent(
                            touchDataBuilder
                                    .setFlag(2)
                                    .setX(event.getHistoricalX(pointerIndex, h))
                                    .setY(event.getHistoricalY(pointerIndex, h))
                                    .setPointerId(slot)
                                    .build()
                    );
                }
                inputSender.onMultiTouchEvent(
                        touchDataBuilder
                                .setFlag(2)
                                .setX(event.getX(pointerIndex))
                                .setY(event.getY(pointerIndex))
                                .setPointerId(slot)
                                .build()
                );
            }
        }
    }

    /**
     * Uses the action index, so only the lifted finger is released; flag 3 is sent before the
     * mapping is removed, freeing the slot for the next down.
     */
    private void onPointerUp(MotionEvent event) {
        int pointerIndex = event.getActionIndex();
        int pointerId = event.getPointerId(pointerIndex);
        if (pointerSlots.containsKey(pointerId)) {
            int nPointer = pointerSlots.get(pointerId);
            inputSender.onMultiTouchEvent(
                    new TouchData.TouchDataBuilder()
                            .setFlag(3)
                            .setX(event.getX(pointerIndex))
                            .setY(event.getY(pointerIndex))
                            .setPointerId(nPointer)
                            .build()
            );
            pointerSlots.remove(pointerId);
        }
    }

    /**
     * Sends flag 3 at the last position of each pointer in the event that holds a slot and frees
     * them all; a null from remove skips pointers without one.
     */
    private void onPointerCancel(MotionEvent event) {
        for (int pointerIndex = 0; pointerIndex < event.getPointerCount(); ++pointerIndex) {
            Integer nPointer = pointerSlots.remove(event.getPointerId(pointerIndex));
            if (nPointer != null) {
                inputSender.onMultiTouchEvent(
                        new TouchData.TouchDataBuilder()
                                .setFlag(3)
                                .setX(event.getX(pointerIndex))
                                .setY(event.getY(pointerIndex))
                                .setPointerId(nPointer)
                                .build()
                );
            }
        }
    }

    public ZoomController getRemoteView() {
        return remoteView;
    }

    /**
     * Both handlers return true on every path, so the view keeps receiving the rest of the stream.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return touchHandler.onTouchEvent(event);
    }
}
