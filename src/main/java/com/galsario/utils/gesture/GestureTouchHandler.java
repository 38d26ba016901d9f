/*
 * Turns single-pointer touch events on a View into tap, double-tap, multi-tap combo, drag, fling
 * and long-press callbacks, and hands multi-pointer streams to a MultiTouchGestureDetector.
 * onTouch drives a TouchState machine: each down picks a fresh tap, a follow-up tap or a
 * classified scroll; a move past the touch slop switches to the matching move state; and the up
 * reports the end of whatever state is current. Timed events go through a Handler: the long-press
 * message and the tap-window message are both posted on down, and a still-pending tap-window
 * message at the next down is what links taps into a sequence. The handler callback reads
 * downEvent, tapCount and waitingForTap as onTouch left them. Several setters only forward
 * listeners to the detector.
 */
package com.galsario.utils.gesture;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

import com.galsario.utils.gesture.MultiTouchGestureDetector.Direction;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GestureTouchHandler implements View.OnTouchListener {

    private static final boolean DEBUG_ENABLED = false;
    private static final Logger LOG = LoggerFactory.getLogger("ST-Gesture");
    private static final int LONG_PRESS_TIMEOUT = ViewConfiguration.getLongPressTimeout();
    private static final int TAP_TIMEOUT = ViewConfiguration.getTapTimeout();
    private static final int DOUBLE_TAP_TIMEOUT = ViewConfiguration.getDoubleTapTimeout();
    private final MultiTouchGestureDetector dispatcher;
    private final Handler.Callback handlerCallback = new Handler.Callback() {
        // Runs on the handler's looper. Message 0 is the long-press timer. Message 1 is the end of
        // the follow-up tap window: it confirms a single tap only if the finger is already up
        // (waitingForTap false) and no second tap was counted. Returning false for other codes
        // lets the Handler process them itself.
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    dispatchLongPress();
                    return true;
                case 1:
                    if (gestureListener != null) {
                        if (!waitingForTap && tapCount == 1) {
                            gestureListener.onSingleTapConfirmed(downEvent);
                        }
                    }
                    return true;
                default:
                    return false;
            }
        }
    };
    private final Handler handler;
    /**
     * Obtained on the first event and fed every event, so the up in TAP_MOVE can read the drag's
     * release velocity.
     */
    private VelocityTracker velocityTracker;
    private com.galsario.utils.gesture.GestureTouchHandler.GestureListener longPressListener;
    private com.galsario.utils.gesture.GestureTouchHandler.GestureListener tapMoveListener;
    /**
     * Shares the DoubleTapListener type with doubleTapListener but gets the drag-related calls
     * (onDoubleTapDown, onDoubleTapScroll, onDoubleTapMove), while doubleTapListener gets only
     * start and up.
     */
    private DoubleTapListener moveListener;
    private ComboListener comboListener;
    private DoubleTapListener doubleTapListener;
    private boolean longPressEnabled = true;
    private boolean flingEnabled = false;
    /**
     * Position of the previous handled event; move deltas are measured from here, not from the
     * down.
     */
    private float lastY;
    private float lastX;
    private com.galsario.utils.gesture.GestureTouchHandler.GestureListener gestureListener;
    /**
     * Copy of the latest down, owned and recycled here; it is passed to the long-press,
     * single-tap-confirmed and fling callbacks.
     */
    private MotionEvent downEvent;
    private MotionEvent previousUpEvent;
    /**
     * Taps in the current sequence: set to 1 on a plain down (only when gestureListener is set)
     * and raised on each follow-up tap.
     */
    private int tapCount;
    private boolean scrollEnabled = true;
    private boolean multiTouch = false;
    /**
     * True between a down and its up or cancel; the tap-window message confirms a single tap only
     * once this is false.
     */
    private boolean waitingForTap = false;
    private boolean longPressFired = false;
    /**
     * Slops are kept squared so distance checks compare squared distances without a square root.
     */
    private int touchSlopSquared;
    private int doubleTapSlopSquared;
    private int minFlingVelocity;
    private int maxFlingVelocity;
    /**
     * Set when the down lands within edgeSlop of the top or bottom edge; with scrolling disabled
     * such a press changes state but sends no drag callbacks.
     */
    private boolean edgeTouch = false;
    private int edgeSlop;

    private TouchState state = TouchState.DEFAULT;

    // Handler message codes: 0 fires the long press, 1 confirms a single tap
    private static final int STATE_NONE = 0;
    private static final int STATE_ACTIVE = 1;

    private enum TouchState {
        DEFAULT,
        TAP_DOWN,
        TAP_MOVE,
        DOUBLE_TAP_DOWN,
        DOUBLE_TAP_MOVE,
        COMBO_TAP_DOWN,
        COMBO_TAP_MOVE,
        TAP_SCROLL,
        TAP_PINCH
    }

    private void setState(TouchState ts) {
        if (state != ts) {
            state = ts;
        }
    }

    /**
     * Timed callbacks run on the looper of the constructing thread.
     */
    public GestureTouchHandler(Context context) {
        dispatcher = new MultiTouchGestureDetector(context);
        handler = new Handler(Looper.myLooper(), handlerCallback);
        initSlop(context);
    }

    /**
     * Timed callbacks (long press, single-tap confirmation) run on the given looper's thread
     * rather than the caller's.
     */
    public GestureTouchHandler(Context context, Looper looper) {
        dispatcher = new MultiTouchGestureDetector(context);
        handler = new Handler(looper, handlerCallback);
        initSlop(context);
    }

    /**
     * Drops both pending timers and returns to DEFAULT; tapCount and the stored events are left as
     * they are.
     */
    private void resetState() {
        handler.removeMessages(STATE_ACTIVE);
        handler.removeMessages(STATE_NONE);
        waitingForTap = false;
        state = TouchState.DEFAULT;
        longPressFired = false;
    }

    /**
     * Picks the axis with the larger magnitude, vertical winning ties, then the sign on that axis:
     * dx=3, dy=-3 gives DOWN, dx=5, dy=2 gives RIGHT, and dx=dy=0 gives UNKNOWN.
     */
    private static Direction computeDirection(float dx, float dy) {
        if (isZeroMotion(dx, dy))
            return Direction.UNKNOWN;
        Direction sd = Direction.UNKNOWN;
        if (Math.abs(dy) >= Math.abs(dx)) {
            if (dy >= 0) {
                sd = Direction.UP;
            } else
                sd = Direction.DOWN;
        } else {
            if (dx >= 0) {
                sd = Direction.RIGHT;
            } else
                sd = Direction.LEFT;
        }

        return sd;
    }

    /**
     * Setting longPressFired makes the rest of the gesture's moves and its up skip their
     * callbacks. Removing the tap-window message means this press can neither be confirmed as a
     * single tap nor start a follow-up.
     */
    private void dispatchLongPress() {
        longPressFired = true;
        handler.removeMessages(STATE_ACTIVE);
        if (longPressListener != null) {
            longPressListener.onLongPress(downEvent);
        }
    }

    /**
     * Reads density-scaled values once. The fling limits can be overridden later through the
     * setters.
     */
    private void initSlop(Context context) {
        final ViewConfiguration configuration = ViewConfiguration.get(context);
        final int touchSlop = configuration.getScaledTouchSlop();
        final int doubleTapSlop = configuration.getScaledDoubleTapSlop();
        this.touchSlopSquared = touchSlop * touchSlop;
        this.doubleTapSlopSquared = doubleTapSlop * doubleTapSlop;
        this.edgeSlop = configuration.getScaledEdgeSlop();
        this.minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        this.maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    /**
     * Compares the two downs only: the gap between them must be within DOUBLE_TAP_TIMEOUT, and the
     * squared distance must be strictly below the squared double-tap slop. With a slop of 100,
     * deltas of 60 and 70 give 3600+4900=8500, which is below 10000 and counts; deltas of 80 and
     * 70 give 11300, which does not.
     */
    private boolean isDoubleTap(MotionEvent firstDown,
                                MotionEvent firstUp, MotionEvent secondDown) {
        if (secondDown.getEventTime() - firstDown.getEventTime() > this.DOUBLE_TAP_TIMEOUT) {
            return false;
        }

        int deltaX = ((int) firstDown.getX()) - ((int) secondDown.getX());
        int deltaY = ((int) firstDown.getY()) - ((int) secondDown.getY());
        if ((deltaX * deltaX + deltaY * deltaY < doubleTapSlopSquared)) {
            return true;
        }
        return false;
    }

    private static boolean isZeroMotion(float dx, float dy) {
        return dx == 0.0f && dy == 0.0f;
    }

    /**
     * Forwards to the detector's setThreeFingerListener; which gestures reach it is decided in the
     * detector.
     */
    public void setFlingListener(MultiTouchGestureDetector.ThreeFingerListener listener) {
        dispatcher.setThreeFingerListener(listener);
    }

    /**
     * Forwards to the detector's setThreeFingerTapListener.
     */
    public void setScrollListener(MultiTouchGestureDetector.TapListener listener) {
        dispatcher.setThreeFingerTapListener(listener);
    }

    /**
     * Forwards to the detector's setScrollEndListener.
     */
    public void setShowPressListener(MultiTouchGestureDetector.ThreeFingerListener listener) {
        dispatcher.setScrollEndListener(listener);
    }

    /**
     * Forwards to the detector's setScrollListener, the same listener that classified two-finger
     * swipes on single-pointer streams are sent to here.
     */
    public void setPinchListener(MultiTouchGestureDetector.ScrollListener listener) {
        dispatcher.setScrollListener(listener);
    }

    /**
     * Forwards to the detector's setTapListener.
     */
    public void setScrollEndListener(MultiTouchGestureDetector.TapListener listener) {
        dispatcher.setTapListener(listener);
    }

    public int getMaxFlingVelocity() {
        return maxFlingVelocity;
    }

    public int getMinFlingVelocity() {
        return minFlingVelocity;
    }

    /**
     * Clears every listener slot, here and in the detector. Flags, fling limits and the current
     * touch state are not changed.
     */
    public void reset() {
        doubleTapListener = null;
        comboListener = null;
        moveListener = null;
        gestureListener = null;
        longPressListener = null;
        tapMoveListener = null;
        dispatcher.setZoomListener(null);
        dispatcher.setThreeFingerListener(null);
        dispatcher.setThreeFingerTapListener(null);
        dispatcher.setScrollEndListener(null);
        dispatcher.setTapListener(null);
        dispatcher.setScrollListener(null);
    }

    public void setScrollEnabled(boolean scrollEnabled) {
        this.scrollEnabled = scrollEnabled;
    }

    /**
     * Always returns true, so the view keeps receiving the rest of each gesture after its down. A
     * second pointer diverts the stream to the detector only during a down state or once
     * multiTouch is set; a drag already in a move state keeps its single-finger handling.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        int action = event.getActionMasked();

        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);

        if (event.getPointerCount() > 1 && (multiTouch || state == TouchState.TAP_DOWN || state == TouchState.DOUBLE_TAP_DOWN || state == TouchState.COMBO_TAP_DOWN)) {
            // Multi-pointer input cancels single-finger tracking and goes to the multi-touch detector
            multiTouch = true;
            // Cancels the pending long press and tap confirmation so the single-finger gesture
            // ends without any callbacks.
            resetState();
            if (dispatcher != null) {
                return dispatcher.onTouchEvent(event);
            }
            return false;
        } else if (multiTouch && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
            // The final up of a diverted gesture clears the flag and still runs through the switch
            // below, normally in DEFAULT state after resetState.
            multiTouch = false;
        }

        switch (action) {
            case MotionEvent.ACTION_DOWN:

                multiTouch = false;
                boolean wasHandled = false;

                // Cancel the previous single finger timeout
                boolean hadTapMessage = handler.hasMessages(STATE_ACTIVE);
                // The tap-window message is still pending only if this down came within
                // DOUBLE_TAP_TIMEOUT of the previous down with no slop-exceeding move or cancel
                // since; this flag is what lets the down count as a follow-up tap.
                if (hadTapMessage) {
                    handler.removeMessages(STATE_ACTIVE);
                }

                int flags = 0;
                // Each edge flag is set when the touch is closer than edgeSlop to that side; the
                // bottom and right edges need the view's size, so they are skipped for a null
                // view.
                if (event.getY() < edgeSlop) flags |= MotionEvent.EDGE_TOP;

                if (event.getX() < edgeSlop) flags |= MotionEvent.EDGE_LEFT;

                if (view != null) {
                    if (view.getHeight() - event.getY() < edgeSlop) flags |= MotionEvent.EDGE_BOTTOM;
                    if (view.getWidth() - event.getX() < edgeSlop) flags |= MotionEvent.EDGE_RIGHT;
                }

                event.setEdgeFlags(flags);

                setState(TouchState.TAP_DOWN);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // Classification 3: two-finger swipe
                    if (event.getClassification() == 3) {
                        if (dispatcher.getScrollListener() != null) {
                            setState(TouchState.TAP_SCROLL);
                            dispatcher.getScrollListener().onScrollStart(event);
                            wasHandled = true;
                        }
                    }
                }

                // downEvent and previousUpEvent still hold the previous tap here; they are
                // replaced only further down, so this check must come first.
                if (!wasHandled && hadTapMessage && downEvent != null && previousUpEvent != null && isDoubleTap(downEvent, previousUpEvent, event)) {

                    // Example with a combo count of 4: the second tap gives tapCount 2 and
                    // DOUBLE_TAP_DOWN, the third and fourth give COMBO_TAP_DOWN, and a fifth
                    // within the window matches neither branch, so no timer is posted.
                    tapCount++;
                    if (doubleTapListener != null && 2 == tapCount) {
                        setState(TouchState.DOUBLE_TAP_DOWN);
                        doubleTapListener.onDoubleTapStart(event);
                        // If we are tracking a combo, then continue to wait
                        if (comboListener != null) {
                            // Backup in case of no more taps
                            handler.sendEmptyMessageDelayed(STATE_ACTIVE, DOUBLE_TAP_TIMEOUT);
                        }
                    } else if (comboListener != null && tapCount >= 3 && tapCount <= comboListener.getComboCount()) {
                        setState(TouchState.COMBO_TAP_DOWN);
                        comboListener.onComboTapDown(event, tapCount);
                        // There are more tap to wait on
                        if (tapCount < comboListener.getComboCount()) {
                            handler.sendEmptyMessageDelayed(STATE_ACTIVE, DOUBLE_TAP_TIMEOUT);
                        }
                    }
                } else if (!wasHandled) {
                    // On double tap timeout
                    handler.sendEmptyMessageDelayed(STATE_ACTIVE, DOUBLE_TAP_TIMEOUT);
                }

                if (downEvent != null) {
                    downEvent.recycle();
                }

                lastX = event.getX();
                lastY = event.getY();

                waitingForTap = true;
                longPressFired = false;
                downEvent = MotionEvent.obtain(event);

                edgeTouch = (flags & MotionEvent.EDGE_TOP) > 0 || (flags & MotionEvent.EDGE_BOTTOM) > 0;

                if (longPressEnabled) {
                    handler.removeMessages(STATE_NONE);
                    // Absolute uptime deadline: with a 100 ms tap timeout and a 400 ms long-press
                    // timeout, it fires 500 ms after the down unless a move past the slop, the up
                    // or a cancel removes it first.
                    handler.sendEmptyMessageAtTime(0, downEvent.getEventTime() + this.TAP_TIMEOUT + this.LONG_PRESS_TIMEOUT);
                }

                // Only a plain tap reaches onShowPress: follow-up taps and classified scrolls have
                // already left TAP_DOWN.
                if (state == TouchState.TAP_DOWN) {
                    if (gestureListener != null) {
                        gestureListener.onShowPress(event);
                        tapCount = 1;
                    }
                }

                break;
            case MotionEvent.ACTION_MOVE:

                // After a long press no move is reported, and the state stays where the down left
                // it.
                if (!longPressFired && downEvent != null) {
                    float dx = event.getX() - lastX;
                    float dy = event.getY() - lastY;
                    lastX = event.getX();
                    lastY = event.getY();
                    // The slop test uses the distance from the down, truncated to whole pixels,
                    // while the reported deltas use the distance from the previous move.
                    int distanceX = (int) (event.getX() - downEvent.getX());
                    int distanceY = (int) (event.getY() - downEvent.getY());
                    int slopDistance = distanceX * distanceX + distanceY * distanceY;
                    if (slopDistance > touchSlopSquared) {
                        // Remove long-press and double-tap between moves
                        handler.removeMessages(STATE_ACTIVE);
                        handler.removeMessages(STATE_NONE);
                    }

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        // Classification 3: two-finger swipe
                        if (event.getClassification() == 3 && dispatcher.getScrollListener() != null) {
                            handler.removeMessages(STATE_ACTIVE);
                            handler.removeMessages(STATE_NONE);
                            setState(TouchState.TAP_SCROLL);
                            Direction sd = computeDirection(dx, dy);
                            // The scroll listener gets negated deltas while the direction uses the
                            // raw ones: a move from y=200 to y=190 gives dy=-10, reports 10, and
                            // has direction DOWN.
                            dispatcher.getScrollListener().onScroll(event, -dx, -dy, sd);
                        }
                    }

                    switch (state) {

                        case DOUBLE_TAP_DOWN:
                            // The first move past the slop switches state and announces the drag;
                            // the following moves go to the DOUBLE_TAP_MOVE case.
                            if (slopDistance > touchSlopSquared) {
                                setState(TouchState.DOUBLE_TAP_MOVE);
                                if (moveListener != null) {
                                    moveListener.onDoubleTapDown(event);
                                }
                            }
                            break;
                        case DOUBLE_TAP_MOVE:
                            if (moveListener != null) {
                                moveListener.onDoubleTapScroll(event, dx, dy);
                            }
                            break;
                        case TAP_DOWN:
                            // Only send down once we have moved out of the slop
                            if (slopDistance > touchSlopSquared) {
                                setState(TouchState.TAP_MOVE);
                                // Skipped only for a top- or bottom-edge press while scrolling is
                                // disabled; the state still becomes TAP_MOVE, so later moves and
                                // the up are muted the same way.
                                if (!edgeTouch || scrollEnabled) {
                                    // Tap move mode
                                    if (tapMoveListener != null) {
                                        tapMoveListener.onDoubleTapEvent(event);
                                    }
                                }
                            }
                            break;

                        case TAP_MOVE:
                            if (!edgeTouch || scrollEnabled) {
                                if (tapMoveListener != null) {
                                    tapMoveListener.onScroll(event, dx, dy);
                                }
                            }
                            break;

                        case COMBO_TAP_DOWN:
                            if (slopDistance > touchSlopSquared) {
                                setState(TouchState.COMBO_TAP_MOVE);
                                if (comboListener != null) {
                                    comboListener.onComboMoveStart(event, tapCount);
                                }
                            }
                            break;

                        case COMBO_TAP_MOVE:
                            if (comboListener != null) {
                                comboListener.onComboMove(event, tapCount, dx, dy);
                            }
                            break;
                        default:
                            break;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:

                // A tap queued by the detector runs first and forces DEFAULT state, so none of the
                // single-finger up callbacks below fire.
                if (dispatcher.pendingTap != null) {
                    dispatcher.pendingTap.run();
                    dispatcher.pendingTap = null;
                    setState(TouchState.DEFAULT);
                }

                if (!longPressFired) {
                    switch (state) {
                        case DOUBLE_TAP_DOWN:
                            if (doubleTapListener != null) {
                                doubleTapListener.onDoubleTapUp(event);
                            }

                            break;
                        case DOUBLE_TAP_MOVE:
                            if (moveListener != null) {
                                moveListener.onDoubleTapMove(event);
                            }
                            break;
                        case TAP_DOWN:
                            if (gestureListener != null) {
                                gestureListener.onSingleTapUp(event);
                            }
                            break;

                        case TAP_MOVE:
                            if (!edgeTouch || scrollEnabled) {
                                if (tapMoveListener != null) {
                                    final VelocityTracker velocityTracker = this.velocityTracker;
                                    final int pointerId = event.getPointerId(0);

                                    // Velocity is in pixels per second (units of 1000 ms), clamped
                                    // to maxFlingVelocity, and read for the first pointer.
                                    velocityTracker.computeCurrentVelocity(1000,
                                            maxFlingVelocity);
                                    float velocityY = velocityTracker.getYVelocity(pointerId);
                                    float velocityX = velocityTracker.getXVelocity(pointerId);

                                    // A fling needs flingEnabled and either axis above the
                                    // minimum: with a minimum of 50, vx=30 and vy=-120 fling,
                                    // while vx=30 and vy=40 end with onDown.
                                    if (flingEnabled && ((Math.abs(velocityY) > minFlingVelocity)
                                            || (Math.abs(velocityX) > minFlingVelocity))) {

                                        tapMoveListener.onFling(downEvent, event, velocityX, velocityY);

                                    } else {
                                        tapMoveListener.onDown(event);
                                    }
                                }
                            }
                            break;
                        case COMBO_TAP_DOWN:
                            if (comboListener != null) {
                                comboListener.onComboTapUp(event, tapCount);
                            }
                            break;

                        case COMBO_TAP_MOVE:
                            if (comboListener != null) {
                                comboListener.onComboTapMoveUp(event, tapCount);
                            }
                            break;
                        case TAP_SCROLL:
                            if (dispatcher.getScrollListener() != null) {
                                dispatcher.getScrollListener().onScrollEnd(event);
                            }
                            break;

                        case TAP_PINCH:
                            if (dispatcher.getZoomListener() != null) {
                                dispatcher.getZoomListener().onZoomEnd(event);
                            }
                            break;
                        default:
                            break;
                    }
                }

                if (previousUpEvent != null) {
                    previousUpEvent.recycle();
                }

                // Kept so the next down can run the double-tap check. The tap-window message is
                // left pending on purpose: with waitingForTap now false it confirms a single tap
                // when it fires.
                previousUpEvent = MotionEvent.obtain(event);
                setState(TouchState.DEFAULT);
                longPressFired = false;
                waitingForTap = false;
                handler.removeMessages(STATE_NONE);
                break;
            case MotionEvent.ACTION_CANCEL:
                // Drops both timers and the state, so a cancelled press sends no end callback and
                // the next down starts a new sequence.
                resetState();
                break;
            default:
                break;
        }

        return true;
    }

    public void setLongPressEnabled(boolean longPressEnabled) {
        this.longPressEnabled = longPressEnabled;
    }

    public void setMaxFlingVelocity(int maxFlingVelocity) {
        this.maxFlingVelocity = maxFlingVelocity;
    }

    public void setMinFlingVelocity(int minFlingVelocity) {
        this.minFlingVelocity = minFlingVelocity;
    }

    public void setComboListener(ComboListener comboListener) {
        this.comboListener = comboListener;
    }

    public void setMoveListener(DoubleTapListener moveListener) {
        this.moveListener = moveListener;
    }

    public void setDoubleTapListener(DoubleTapListener doubleTapListener) {
        this.doubleTapListener = doubleTapListener;
    }

    public void setTapMoveListener(GestureListener tapMoveListener) {
        this.tapMoveListener = tapMoveListener;
    }

    public void setTapListener(MultiTouchGestureDetector.ZoomListener tapListener) {
        this.dispatcher.setZoomListener(tapListener);
    }

    public void setFlingEnabled(boolean flingEnabled) {
        this.flingEnabled = flingEnabled;
    }

    public void setLongPressListener(GestureListener longPressListener) {
        this.longPressListener = longPressListener;
    }

    /**
     * Fills three slots with one object; call setTapMoveListener or setLongPressListener
     * afterwards to route those calls elsewhere, because this call overwrites both.
     */
    public void setGestureListener(GestureListener gestureListener) {
        this.gestureListener = gestureListener;
        this.tapMoveListener = gestureListener;
        this.longPressListener = gestureListener;
    }

    /**
     * Return values are not read by the shown code.
     */
    public interface GestureListener {
        // Called on release after a single-finger drag that did not fling
        boolean onDown(MotionEvent e);

        // Called on the down event of a plain tap
        boolean onShowPress(MotionEvent e);

        /**
         * Called on the up of a press that stayed within the slop and did not long-press.
         */
        boolean onSingleTapUp(MotionEvent e);

        // Called once a single-finger press moves beyond the touch slop
        boolean onDoubleTapEvent(MotionEvent e);

        /**
         * e1 is the stored down and e2 the up; called instead of onDown when the release velocity
         * passes the minimum and fling is enabled.
         */
        boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                        float velocityY);

        /**
         * Called from the handler with the stored down event, not from a touch event.
         */
        boolean onLongPress(MotionEvent e);

        /**
         * Called on each move in TAP_MOVE with the change since the previous move.
         */
        boolean onScroll(MotionEvent e1, float distanceX,
                         float distanceY);

        /**
         * Called from the handler once the follow-up window ends after exactly one tap with the
         * finger lifted.
         */
        boolean onSingleTapConfirmed(MotionEvent e);
    }

    /**
     * Its calls are split across two slots: doubleTapListener gets start and up, and moveListener
     * gets the rest.
     */
    public interface DoubleTapListener {

        boolean onDoubleTapMove(MotionEvent event);

        boolean onDoubleTapDown(MotionEvent event);

        boolean onDoubleTapUp(MotionEvent event);

        boolean onDoubleTapStart(MotionEvent event);

        boolean onDoubleTapScroll(MotionEvent event, float distanceX,
                                  float distanceY);
    }

    public interface ComboListener {

        /**
         * Highest tap count handled as a combo; taps 3 through this value reach the combo
         * callbacks, so a value below 3 means combos never fire.
         */
        int getComboCount();

        boolean onComboTapDown(MotionEvent event, int tapCount);

        boolean onComboTapMoveUp(MotionEvent event, int tapCount);

        boolean onComboTapUp(MotionEvent event, int tapCount);

        /**
         * Called once, when a combo tap first moves past the touch slop; onComboMove then follows
         * for each later move.
         */
        boolean onComboMoveStart(MotionEvent event, int tapCount);

        boolean onComboMove(MotionEvent event, int tapCount, float distanceX,
                            float distanceY);
    }

    /**
     * Base class whose methods return false, for overriding only the needed callbacks; a count of
     * 3 makes only the third tap a combo tap.
     */
    public static class NoOpComboListener implements ComboListener {

        @Override
        public int getComboCount() {
            return 3;
        }

        @Override
        public boolean onComboTapDown(MotionEvent event, int tapCount) {
            return false;
        }

        @Override
        public boolean onComboTapMoveUp(MotionEvent event, int tapCount) {
            return false;
        }

        @Override
        public boolean onComboTapUp(MotionEvent event, int tapCount) {
            return false;
        }

        @Override
        public boolean onComboMoveStart(MotionEvent event, int tapCount) {
            return false;
        }

        @Override
        public boolean onComboMove(MotionEvent event, int tapCount, float distanceX, float distanceY) {
            return false;
        }
    }


    /**
     * Base class whose callbacks all return false, for overriding only the needed ones.
     */
    public static class NoOpDoubleTapListener implements DoubleTapListener {

        @Override
        public boolean onDoubleTapMove(MotionEvent event) {
            return false;
        }

        @Override
        public boolean onDoubleTapDown(MotionEvent event) {
            return false;
        }

        @Override
        public boolean onDoubleTapUp(MotionEvent event) {
            return false;
        }

        @Override
        public boolean onDoubleTapStart(MotionEvent event) {
            return false;
        }

        @Override
        public boolean onDoubleTapScroll(MotionEvent event, float distanceX, float distanceY) {
            return false;
        }
    }

    /**
     * Base class whose callbacks all return false, for overriding only the needed ones.
     */
    public static class NoOpGestureListener implements GestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onShowPress(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }

        @Override
        public boolean onLongPress(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, float distanceX, float distanceY) {
            return false;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return false;
        }
    }
}
