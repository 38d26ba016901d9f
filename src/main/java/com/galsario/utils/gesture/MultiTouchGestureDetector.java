/*
 * Turns a stream of MotionEvents into callbacks for two-finger tap, scroll and zoom and for
 * three-finger tap and move, driven by one State field that onTouchEvent advances on each event. A
 * gesture starts when a second pointer lands, which copies that event into downEvent; moves past
 * the scaled touch slop go to detectDirection, which picks zoom or a scroll direction, after which
 * only the matching listener is fed. A third pointer joins only while two are down and unmoved,
 * and copies its own baseline into threeDownEvent. Each callback is skipped when its listener is
 * null; a two-finger tap is parked in pendingTap instead of being called back.
 */
package com.galsario.utils.gesture;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Detects two- and three-finger gestures: two-finger tap, scroll and zoom,
 * three-finger tap and three-finger move.
 */
public class MultiTouchGestureDetector {
    private static final Logger LOG = LoggerFactory.getLogger("ST-Gesture");

    private static final boolean DEBUG = false;

    /**
     * TWO_POINTERS_ZOOM_MOVE and TWO_POINTERS_SCROLL_MOVE are left only when a pointer lifts with
     * two down, a new second pointer lands or a fourth pointer appears, so the gesture kind stays
     * fixed once chosen.
     */
    private enum State {
        DEFAULT,
        TWO_POINTERS_DOWN,
        TWO_POINTERS_MOVE,
        TWO_POINTERS_ZOOM_MOVE,
        TWO_POINTERS_SCROLL_MOVE,
        THREE_POINTERS_DOWN,
        THREE_POINTERS_MOVE,
    }

    private State state = State.DEFAULT;

    /**
     * Position of pointer index 0 on the previous two- or three-pointer event; scroll and
     * three-finger pan deltas are this minus the current position, so a finger moving from x 120
     * to 100 gives +20.
     */
    private float lastX;
    private float lastY;

    private float lastX2;
    private float lastY2;
    /**
     * Set on each move while in TWO_POINTERS_MOVE and no longer once a scroll is chosen, so every
     * onScroll of one gesture passes the direction that started it.
     */
    private Direction direction;

    /**
     * Movement must exceed this many pixels before a tap becomes a move, and the span must change
     * by more than this before detectDirection reports ZOOM.
     */
    private final int touchSlop;
    /**
     * Lets the move checks compare squared distances without taking a square root.
     */
    private final int touchSlopSquared;

    /**
     * Copy of the event where the second pointer landed; baseline for the two-finger slop check
     * and for detectDirection, recycled when replaced.
     */
    private MotionEvent downEvent;
    /**
     * Copy of the event where the third pointer landed, or of the first three-pointer move if no
     * such down was seen; baseline for the three-finger slop check.
     */
    private MotionEvent threeDownEvent;

    /**
     * Span between the pointers when zooming started; onZoom gets the current span divided by
     * this, e.g. 300 / 200 = 1.5. It is set in the same step that enters TWO_POINTERS_ZOOM_MOVE,
     * before any onZoom reads it.
     */
    private float initialSpan = 100f;


    /**
     * onZoomStart fires once when a move is classified as ZOOM, onZoom on that move and each later
     * one, and onZoomEnd when one of the two pointers lifts.
     */
    public interface ZoomListener {
        void onZoomStart(MotionEvent ev);

        void onZoom(MotionEvent ev, float factor);

        void onZoomEnd(MotionEvent ev);
    }

    /**
     * onThreeFingerMove receives pan deltas of pointer index 0; onScrollEnd also serves the object
     * set through setScrollEndListener.
     */
    public interface ThreeFingerListener {
        void onThreeFingerMove(MotionEvent ev, float panX, float panY);

        void onScrollEnd(MotionEvent ev);

        void onThreeFingerEnd(MotionEvent ev);
    }

    /**
     * onScrollStart fires when a move is classified as a direction, onScroll on that move and each
     * later one, and onScrollEnd when one of the two pointers lifts.
     */
    public interface ScrollListener {
        void onScrollStart(MotionEvent ev);

        void onScroll(MotionEvent ev, float dx, float dy, Direction direction);

        void onScrollEnd(MotionEvent ev);
    }

    // for gestures
    private ZoomListener zoomListener;
    /**
     * Receives onScrollEnd only when scrollListener is null.
     */
    private ThreeFingerListener scrollEndListener;
    private ScrollListener scrollListener;

    // for threefinger swipe
    private ThreeFingerListener threeFingerListener;

    /**
     * Serves two-finger taps, which arrive through pendingTap, and three-finger taps, which are
     * called at once.
     */
    public interface TapListener {
        void onTap(MotionEvent ev);
    }

    private TapListener tapListener;
    private TapListener threeFingerTapListener;

    /**
     * UNKNOWN means no decision yet and keeps the detector in TWO_POINTERS_MOVE so the next move
     * tries again.
     */
    public enum Direction {
        UNKNOWN,
        UP,
        RIGHT,
        DOWN,
        LEFT,
        ZOOM,
    }

    public MultiTouchGestureDetector(Context context) {
        // Read once, so the slop reflects the context's display density at construction.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        touchSlopSquared = touchSlop * touchSlop;
    }

    /**
     * Detect the direction of a 2-finger movement
     *
     * @param first first MotionEvent of a fling
     * @param last  last MotionEvent of a fling
     * @return a Direction
     */
    private Direction detectDirection(MotionEvent first, MotionEvent last) {
        // Builds each pointer's displacement from first to last and the pointer spacing in both
        // events; the dot product of the two displacements tells whether the fingers moved the
        // same way or apart.
        float x0, y0, x1, y1, vx0, vy0, vx1, vy1;
        float old_dist, new_dist;
        x0 = first.getX(0);
        y0 = first.getY(0);
        x1 = first.getX(1);
        y1 = first.getY(1);
        old_dist = (float)Math.sqrt((x1-x0)*(x1-x0)+(y1-y0)*(y1-y0));
        vx0 = last.getX(0) - x0;
        vy0 = last.getY(0) - y0;
        vx1 = last.getX(1) - x1;
        vy1 = last.getY(1) - y1;
        new_dist = (float)Math.sqrt((last.getX(1)-last.getX(0))*(last.getX(1)-last.getX(0))
                +(last.getY(1)-last.getY(0))*(last.getY(1)-last.getY(0)));
        // If either finger has not moved at all, no decision is made yet.
        if (isZeroVector(vx0, vy0) || isZeroVector(vx1, vy1)) {
            return Direction.UNKNOWN;
        }
        // Opposite or perpendicular movement with a span change beyond the slop is a pinch:
        // pointer 0 moving (10, 0) and pointer 1 moving (-10, 0) gives -100, and a span going from
        // 200 to 180 counts when 20 exceeds the slop.
        if ((vx0*vx1 + vy0*vy1) <= 0 && Math.abs(new_dist-old_dist) > touchSlop) {
            return Direction.ZOOM;
        }
        Direction direction = Direction.UNKNOWN;
        // Opposite movement with little span change stays UNKNOWN. Axis and sign come from pointer
        // 1 alone, with ties going to the vertical axis: a move of (5, 20) gives UP because its Y
        // grew, and (-20, 5) gives LEFT.
        if ((vx0*vx1+vy0*vy1) >= 0) {
            if (Math.abs(vy1) >= Math.abs(vx1)) {
                if (last.getY(1) >= y1) {
                    direction = Direction.UP;
                } else {
                    direction = Direction.DOWN;
                }
            } else {
                if (last.getX(1) >= x1) {
                    direction = Direction.RIGHT;
                } else {
                    direction = Direction.LEFT;
                }
            }
        }
        return direction;
    }

    /**
     * Exact float comparison, so any movement at all counts as non-zero.
     */
    private static boolean isZeroVector(float x, float y) {
        return x == 0 && y == 0;
    }

    ZoomListener getZoomListener() {
        return zoomListener;
    }

    ScrollListener getScrollListener() {
        return scrollListener;
    }

    /**
     * Returns true only for events with two or three pointers; a fourth pointer resets state to
     * DEFAULT and returns false, and single-pointer events return false without touching state.
     * Pointer counts still include a lifting pointer, so ACTION_POINTER_UP with three pointers
     * means going down to two.
     */
    public boolean onTouchEvent(MotionEvent ev) {
        final int count = ev.getPointerCount();
        final int action = ev.getActionMasked();
        float x0 = ev.getX(0);
        float y0 = ev.getY(0);
        if (count == 3) { // 3 fingers
            // Only an unmoved two-finger state becomes THREE_POINTERS_DOWN, so a third finger
            // added during a scroll or zoom leaves that gesture running.
            if (action == MotionEvent.ACTION_POINTER_DOWN) {
                if (threeDownEvent != null) {
                    threeDownEvent.recycle();
                }
                threeDownEvent = MotionEvent.obtain(ev);
                if (state == State.TWO_POINTERS_DOWN) {
                    state = State.THREE_POINTERS_DOWN;
                }
            } else if (action == MotionEvent.ACTION_POINTER_UP) {
                // A lift with no move past the slop is a three-finger tap. The state then drops to
                // DEFAULT, and the two remaining fingers produce no gesture until another pointer
                // lands, because the two-finger move path only leaves TWO_POINTERS_DOWN.
                if (state == State.THREE_POINTERS_DOWN) {
                    if (threeFingerTapListener != null) {
                        threeFingerTapListener.onTap(ev);
                    }
                }
                if (state == State.THREE_POINTERS_DOWN ||
                        state == State.THREE_POINTERS_MOVE) {
                    state = State.DEFAULT;
                }
            } else if (action == MotionEvent.ACTION_MOVE) {
                // With no recorded third-pointer down, this move becomes the baseline and its own
                // deltas are zero.
                if (threeDownEvent == null) {
                    threeDownEvent = MotionEvent.obtain(ev);
                }
                final float mx0 = ev.getX(0) - threeDownEvent.getX(0);
                final float my0 = ev.getY(0) - threeDownEvent.getY(0);

                final float mx1 = ev.getX(1) - threeDownEvent.getX(1);
                final float my1 = ev.getY(1) - threeDownEvent.getY(1);

                final float mx2 = ev.getX(2) - threeDownEvent.getX(2);
                final float my2 = ev.getY(2) - threeDownEvent.getY(2);

                final float moveSquare0 = mx0 * mx0 + my0 * my0;
                final float moveSquare1 = mx1 * mx1 + my1 * my1;
                final float moveSquare2 = mx2 * mx2 + my2 * my2;
                // Any one of the three pointers passing the slop starts the move.
                if (state == State.THREE_POINTERS_DOWN &&
                        ((moveSquare0 > touchSlopSquared) ||
                                (moveSquare1 > touchSlopSquared) ||
                                (moveSquare2 > touchSlopSquared))) {
                    state = State.THREE_POINTERS_MOVE;
                }
                if (state == State.THREE_POINTERS_MOVE) {
                    if (threeFingerListener != null) {
                        // lastX comes from the previous three-pointer event, so small moves made
                        // before the slop was passed are not added up into the first pan.
                        threeFingerListener.onThreeFingerMove(ev, lastX - x0, lastY - y0);
                    }
                }
            }
            lastX = x0; // always remember the last position
            lastY = y0;
            return true;
        } else if (count == 2) { // 2 fingers
            float x1 = ev.getX(1);
            float y1 = ev.getY(1);
            // A second finger landing always restarts the two-finger machine, whatever state was
            // active.
            if (action == MotionEvent.ACTION_POINTER_DOWN) {
                state = State.TWO_POINTERS_DOWN;
                lastX = x0;
                lastY = y0;
                lastX2 = x1;
                lastY2 = y1;
                if (downEvent != null) {
                    downEvent.recycle();
                }
                downEvent = MotionEvent.obtain(ev);
            } else if (action == MotionEvent.ACTION_POINTER_UP) {
                // Lifting one of two fingers ends the gesture; TWO_POINTERS_MOVE, where no kind
                // was chosen yet, ends without any callback.
                switch (state) {
                    case TWO_POINTERS_DOWN:
                        if (tapListener != null) {
                            // the tap is not delivered here but kept in pendingTap
                            final MotionEvent event = MotionEvent.obtain(ev);
                            // The event is copied because the passed-in MotionEvent may be reused
                            // by the framework; the lambda reads tapListener when pendingTap runs,
                            // not now.
                            pendingTap = () -> tapListener.onTap(event);
                        }
                        break;

                    case TWO_POINTERS_ZOOM_MOVE:
                        if (zoomListener != null) {
                            zoomListener.onZoomEnd(ev);
                        }
                        break;

                    case TWO_POINTERS_SCROLL_MOVE:
                        if (scrollListener != null) {
                            scrollListener.onScrollEnd(ev);
                        } else if (scrollEndListener != null) {
                            scrollEndListener.onScrollEnd(ev);
                        }
                        break;

                    default:
                        break;
                }
                state = State.DEFAULT;
            } else if (action == MotionEvent.ACTION_MOVE) {
                // Without a recorded two-pointer down, two-pointer moves are ignored.
                if (downEvent != null) {
                    final float mx0 = ev.getX(0) - downEvent.getX(0);
                    final float my0 = ev.getY(0) - downEvent.getY(0);
                    final float mx1 = ev.getX(1) - downEvent.getX(1);
                    final float my1 = ev.getY(1) - downEvent.getY(1);
                    final float moveSquare0 = mx0 * mx0 + my0 * my0;
                    final float moveSquare1 = mx1 * mx1 + my1 * my1;
                    // Leaving TWO_POINTERS_DOWN also drops a tap still parked from an earlier
                    // gesture.
                    if (state == State.TWO_POINTERS_DOWN &&
                            (moveSquare0 > touchSlopSquared || moveSquare1 > touchSlopSquared)) {
                        state = State.TWO_POINTERS_MOVE;
                        pendingTap = null;
                    }

                    final float cx = x1 - x0;
                    final float cy = y1 - y0;
                    final double span = Math.sqrt(cx * cx + cy * cy);
                    // While undecided, each move is compared again against downEvent, not against
                    // the previous move.
                    if (state == State.TWO_POINTERS_MOVE) {
                        direction = detectDirection(downEvent, ev);
                        switch (direction) {
                            // ZOOM is taken only with a zoom listener set; without one the state
                            // stays TWO_POINTERS_MOVE and a later move may still become a scroll.
                            case ZOOM:
                                if (zoomListener != null) {
                                    state = State.TWO_POINTERS_ZOOM_MOVE;
                                    zoomListener.onZoomStart(ev);
                                    initialSpan = (float) span;
                                }
                                break;

                            case UNKNOWN:
                                break;

                            // Any direction fixes the gesture as a scroll even when no scroll
                            // listener is set.
                            default:
                                state = State.TWO_POINTERS_SCROLL_MOVE;
                                if (scrollListener != null) {
                                    scrollListener.onScrollStart(ev);
                                }
                                break;
                        }
                    }

                    // The move that starts a zoom or scroll also gets its first onZoom or onScroll
                    // here; the first zoom factor is exactly 1 because initialSpan was just set to
                    // this span.
                    if (state == State.TWO_POINTERS_ZOOM_MOVE) {
                        if (zoomListener != null) {
                            final float factor = (float) span / initialSpan;
                            zoomListener.onZoom(ev, factor);
                        }
                    } else if (state == State.TWO_POINTERS_SCROLL_MOVE) {
                        if (scrollListener != null) {
                            scrollListener.onScroll(ev, lastX - x0, lastY - y0, direction);
                        }
                    }
                }
            }
            // Updated after every two-pointer event, including down and up, so each scroll delta
            // spans exactly one event.
            lastX = x0;
            lastY = y0;
            lastX2 = x1;
            lastY2 = y1;
            return true;
        } else if (count == 4) {
            state = State.DEFAULT;
        }

        return false;
    }

    /**
     * Set on a two-finger tap lift and cleared only when a later gesture moves past the slop; this
     * class never runs it.
     */
    Runnable pendingTap;

    /**
     * Listeners may be changed at any time, mid-gesture included; a null listener only skips its
     * callbacks.
     */
    public void setZoomListener(ZoomListener listener) {
        zoomListener = listener;
    }

    public void setThreeFingerListener(ThreeFingerListener listener) {
        threeFingerListener = listener;
    }

    public void setThreeFingerTapListener(TapListener listener) {
        threeFingerTapListener = listener;
    }

    public void setScrollEndListener(ThreeFingerListener listener) {
        scrollEndListener = listener;
    }

    public void setScrollListener(ScrollListener listener) {
        scrollListener = listener;
    }

    public void setTapListener(TapListener listener) {
        tapListener = listener;
    }

}
