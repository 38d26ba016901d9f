/*
 * Turns touch gestures on the remote-session view into mouse events for the session, and pans or
 * zooms the local view. setupDetector hands a set of inner listeners to a GestureTouchHandler.
 * Single-finger gestures reach TouchModeListener, which first calls its super method (backed by a
 * FlingScroller that pans the view, when multi-touch is enabled) and builds MouseData events only
 * when that call returns false. The double-tap and multi-finger listeners exist only with
 * multi-touch enabled. All listeners share lastTouchPoint through updateTouchPoint.
 * TouchModeListener, ScrollListener and MultiFingerListener each keep a copied pending
 * MotionEvent, and send nothing while it is null.
 */
package com.galsario.remote.session.gesture;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.zoom.ZoomController;
import app.zoom.ZoomModel;

import com.galsario.remote.hotkey.PointerPosition;
import com.galsario.remote.session.input.SessionInputListener;
import com.galsario.remote.session.input.mouse.MouseData;
import com.galsario.remote.session.input.mouse.MouseDelayPolicy;
import com.galsario.remote.utils.MotionUtils;
import com.galsario.remote.utils.ResourceUtils;
import com.galsario.utils.gesture.GestureTouchHandler;
import com.galsario.utils.gesture.MultiTouchGestureDetector;

import delegate.DelegatingGestureListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import zoom.ZoomPoints;

/**
 * Touch mode: forwards gestures to the remote session as mouse events,
 * pans and zooms the local view.
 */
public class StandardGestureHandler implements GestureListener {
    private static final Logger LOG = LoggerFactory.getLogger("ST-TouchModeOnGestureListener");
    private static final boolean DEBUG_ENABLED = false;

    /**
     * Gives the bounds test, the view-to-video mapping, panning and scaling used by every listener
     * here.
     */
    private final ZoomController remoteView;
    private final Context context;
    private final int displayIndex;

    /**
     * scrollListener and dragListener are null when multi-touch is disabled, and are passed to the
     * detector as null in that case.
     */
    private final GestureTouchHandler.GestureListener touchListener;
    private final GestureTouchHandler.DoubleTapListener scrollListener;
    private final GestureTouchHandler.ComboListener dragListener;

    private final MultiTouchGestureDetector.ZoomListener zoomListener;
    private final MultiTouchGestureDetector.ScrollListener edgeScrollListener;
    private final MultiTouchGestureDetector.TapListener longPressListener;

    /**
     * Last view coordinates sent to the session, starting at (-1, -1) before any event. The
     * listeners compare against it to drop same-pixel moves, pick press targets from it, and
     * LongPressListener taps at it.
     */
    private final PointF lastTouchPoint = new PointF(-1, -1);
    private final boolean enabled = true;
    private final boolean multiTouchEnabled;
    private final SessionInputListener inputSender;

    /**
     * Built from the display index and supplies the tap and down delays, in milliseconds, that the
     * handlers sleep for between paired events.
     */
    private final MouseDelayPolicy mouseDelays;

    public StandardGestureHandler(Context context, int seq, boolean enableMultiTouch,
                                  @NonNull ZoomController remoteView, SessionInputListener inputSender) {
        this.context = context;
        this.displayIndex = seq;
        this.mouseDelays = new MouseDelayPolicy(seq);
        this.multiTouchEnabled = enableMultiTouch;
        this.remoteView = remoteView;
        this.inputSender = inputSender;
        // With multi-touch off, the touch listener gets no FlingScroller, so scrolls and flings do
        // not pan the view through it.
        this.touchListener = new TouchModeListener(enableMultiTouch ?
                new FlingScroller(remoteView) : null, inputSender);

        this.scrollListener = enableMultiTouch ? new ScrollListener(inputSender) : null;
        this.dragListener = enableMultiTouch ? new MultiFingerListener(inputSender) : null;

        this.zoomListener = new ZoomListener();
        this.edgeScrollListener = new EdgeScrollListener();
        this.longPressListener = new LongPressListener();
    }

    private boolean isOutOfBound(MotionEvent event) {
        // A null event counts as inside the bounds.
        if (event == null) {
            return false;
        }
        final ZoomModel model = remoteView.getModel();
        final float x = event.getX();
        final float y = event.getY();
        return model.isOutOfBounds(x, y);
    }

    /**
     * Records the raw view point even when it lies outside the video, but publishes the mapped
     * video position to PointerPosition only for in-bounds points.
     */
    private void updateTouchPoint(float x, float y) {
        lastTouchPoint.x = x;
        lastTouchPoint.y = y;
        final ZoomModel model = remoteView.getModel();
        if (!model.isOutOfBounds(x, y)) {
            PointerPosition.getInstance().setPosition(ZoomPoints.toPointF(model.mapToVideo(x, y)));
        }
    }

    /**
     * Forwards single finger gestures as mouse events unless the wrapped listener consumed them.
     */
    private class TouchModeListener extends DelegatingGestureListener {
        /**
         * Own copy of the show-press event, set in onShowPress; while it is null (no press yet, or
         * the press was out of bounds) every handler except onLongPress sends nothing.
         */
        @Nullable
        private MotionEvent pendingEvent;
        private long tapDownTime;
        /**
         * One builder is reused for every event, so fields set by an earlier call (such as x, y
         * and pointer id) carry over to later builds that do not set them.
         */
        private final MouseData.MouseDataBuilder messageBuilder = new MouseData.MouseDataBuilder();
        private final SessionInputListener inputSender;

        public TouchModeListener(GestureTouchHandler.GestureListener delegate, SessionInputListener sender) {
            super(delegate);
            this.inputSender = sender;
        }

        @Override
        public boolean onDown(MotionEvent event) {
            // Sends flag 2 at the new down point only while a pending press from an earlier
            // gesture is still kept, which happens when it was not cleared by onSingleTapUp.
            if (!super.onDown(event) && pendingEvent != null) {
                inputSender.onMouseEvent(messageBuilder
                        .setFlag(2)
                        .setX(event.getX())
                        .setY(event.getY())
                        .setPointerId(0)
                        .build());
                updateTouchPoint(event.getX(), event.getY());
            }
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent event, float distanceX, float distanceY) {
            if (!super.onScroll(event, distanceX, distanceY) && pendingEvent != null) {
                // Coordinates are compared as truncated ints, so a move from x 10.2 to 10.8 sends
                // nothing while a move to 11.0 sends flag 10.
                if (distanceX == 0 && distanceY == 0) {
                    return true;
                }
                int lastX = (int) lastTouchPoint.x;
                int lastY = (int) lastTouchPoint.y;
                if (lastX != (int) event.getX() || lastY != (int) event.getY()) {
                    inputSender.onMouseEvent(messageBuilder
                            .setFlag(10)
                            .setX(event.getX())
                            .setY(event.getY())
                            .setPointerId(0)
                            .build());
                    updateTouchPoint(event.getX(), event.getY());
                }
            }
            return true;
        }

        @Override
        public boolean onShowPress(MotionEvent event) {
            if (!super.onShowPress(event)) {
                if (pendingEvent != null) {
                    // The previous copy must be recycled before it is replaced, or the obtained
                    // MotionEvent leaks.
                    pendingEvent.recycle();
                }
                // Clearing the tap time makes a later onSingleTapConfirmed without a tap-up see a
                // huge elapsed time and skip its wait.
                tapDownTime = 0;

                // pendingEvent will be null, if event is out of bound
                if (!isOutOfBound(event)) {
                    pendingEvent = MotionEvent.obtain(event);
                } else {
                    LOG.warn("is out of remote boundary, point:{} x {}", event.getX(), event.getY());
                    pendingEvent = null;
                }
            }
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            if (!super.onSingleTapUp(event) && pendingEvent != null) {
                final float x = pendingEvent.getX();
                final float y = pendingEvent.getY();
                // The press goes to the show-press position, not the tap-up position, so a finger
                // that drifted slightly still clicks where it first touched.
                messageBuilder.setX(x).setY(y).setPointerId(0);
                inputSender.onMouseEvent(messageBuilder.setFlag(1).build());
                updateTouchPoint(x, y);
                // Marks when flag 1 was sent so onSingleTapConfirmed can sleep only for the rest
                // of the tap delay.
                tapDownTime = System.currentTimeMillis();

                // without a double tap listener no confirmation follows, so release here
                if (scrollListener == null) {
                    final Runnable release = () -> {
                        messageBuilder.setX(x).setY(y).setFlag(2).setPointerId(0);
                        StandardGestureHandler.this.inputSender.onMouseEvent(messageBuilder.build());
                        updateTouchPoint(x, y);
                    };
                    final long delay = mouseDelays.getTapDelay();
                    if (delay > 0) {
                        try {
                            // Blocks the calling thread for the whole tap delay before flag 2 is
                            // sent.
                            Thread.sleep(delay);
                        } catch (InterruptedException e) {
                        }
                    }
                    release.run();
                    // Only this path drops the pending press; with a double-tap listener it stays
                    // until the next show press.
                    pendingEvent.recycle();
                    pendingEvent = null;
                }
            }
            return true;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent event) {
            if (!super.onDoubleTapEvent(event) && pendingEvent != null) {
                final float x = pendingEvent.getX();
                final float y = pendingEvent.getY();

                // Flag 1 is sent at the first press position, then the batched history is replayed
                // so the session follows the same path the finger took.
                inputSender.onMouseEvent(messageBuilder
                        .setFlag(1)
                        .setX(x)
                        .setY(y)
                        .setPointerId(0)
                        .build());
                updateTouchPoint(event.getX(), event.getY());

                int lastX = (int) x;
                int lastY = (int) y;
                final int count = event.getHistorySize();
                // Each historical sample is sent as flag 10 only when it changes integer pixel:
                // from (50, 50), samples (50.4, 50.9) and (51.2, 50) send one event, at 51.2, 50.
                for (int i = 0; i < count; i++) {
                    float xx = event.getHistoricalX(i);
                    float yy = event.getHistoricalY(i);
                    if ((int) xx != lastX || (int) yy != lastY) {
                        lastY = (int) yy;
                        inputSender.onMouseEvent(messageBuilder
                                .setFlag(10)
                                .setX(xx)
                                .setY(yy)
                                .setPointerId(0)
                                .build());
                        lastX = (int) xx;
                    }
                }

                // The event's current position is sent last, again only if it differs from the
                // last sent pixel.
                if ((int) event.getX() != lastX || (int) event.getY() != lastY) {
                    inputSender.onMouseEvent(messageBuilder
                            .setFlag(10)
                            .setX(event.getX())
                            .setY(event.getY())
                            .setPointerId(0)
                            .build());
                    updateTouchPoint(event.getX(), event.getY());
                }
            }
            return true;
        }

        @Override
        public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
            if (!super.onFling(event1, event2, velocityX, velocityY) && pendingEvent != null) {
                // Flag 2 is sent at the end point of the fling (event2), not its start.
                inputSender.onMouseEvent(messageBuilder
                        .setFlag(2)
                        .setX(event2.getX())
                        .setY(event2.getY())
                        .setPointerId(0)
                        .build());
                updateTouchPoint(event2.getX(), event2.getY());
            }
            return true;
        }

        @Override
        public boolean onLongPress(MotionEvent event) {
            // Does not depend on a pending press; any in-bounds long press sends flag 6, waits the
            // down delay, then flag 7.
            if (!super.onLongPress(event) && !isOutOfBound(event)) {
                messageBuilder.setX(event.getX()).setY(event.getY()).setPointerId(0);
                updateTouchPoint(event.getX(), event.getY());
                inputSender.onMouseEvent(messageBuilder.setFlag(6).build());
                // The runnable only changes the flag, so flag 7 reuses the x, y and pointer id
                // already set on the shared builder.
                final Runnable release = () ->
                        StandardGestureHandler.this.inputSender.onMouseEvent(messageBuilder.setFlag(7).build());
                final long delay = mouseDelays.getDownDelay();
                if (delay > 0) {
                    try {
                        Thread.sleep(delay);
                    } catch (InterruptedException e) {
                    }
                }
                release.run();
            }
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent event) {
            if (!super.onSingleTapConfirmed(event)) {
                // With no pending press, a confirmed tap sends nothing.
                if (pendingEvent == null) {
                    return true;
                }
                final Runnable release = () -> {
                    // Reads pendingEvent when it runs, which is right after the sleep below, so
                    // flag 2 goes to the pressed position.
                    messageBuilder.setX(pendingEvent.getX()).setY(pendingEvent.getY()).setFlag(2).setPointerId(0);
                    StandardGestureHandler.this.inputSender.onMouseEvent(messageBuilder.build());
                    updateTouchPoint(pendingEvent.getX(), pendingEvent.getY());
                };
                // wait out the rest of the click delay since the press was sent
                final long elapsed = System.currentTimeMillis() - tapDownTime;
                // Example: tap delay 100 and 30 ms since flag 1 gives a 70 ms sleep. When 100 ms
                // or more have passed the delay is zero or negative and no sleep happens.
                final long delay = mouseDelays.getTapDelay() - elapsed;
                if (delay > 0) {
                    try {
                        Thread.sleep(delay);
                    } catch (InterruptedException e) {
                    }
                }
                release.run();
            }
            return true;
        }
    }

    /**
     * Pans the local view for scrolls and flings. Its return values tell TouchModeListener,
     * through super, whether a gesture was taken: true for down, scroll, fling and double-tap
     * events, false for show press, tap up, long press and confirmed tap.
     */
    private static class FlingScroller extends GestureTouchHandler.NoOpGestureListener {
        private final ZoomController remoteView;
        private final ValueAnimator animator;
        private float currentValue = 0.0f;

        public FlingScroller(ZoomController view) {
            this.remoteView = view;
            // The fling runs as 0 to 100 units over 500 ms with deceleration, so most of the pan
            // happens early.
            animator = ValueAnimator.ofFloat(0.0f, 100.0f).setDuration(500);
            animator.setInterpolator(new DecelerateInterpolator());
        }

        private float getCurrentValue() {
            return currentValue;
        }

        private void setCurrentValue(float val) {
            currentValue = val;
        }

        @Override
        public boolean onDown(MotionEvent event) {
            return true;
        }

        @Override
        public boolean onShowPress(MotionEvent event) {
            return false;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent event1, float distanceX, float distanceY) {
            // Returns true after panning, so TouchModeListener sends no mouse move for this
            // scroll.
            remoteView.pan(distanceX, distanceY);
            return true;
        }

        @Override
        public boolean onLongPress(MotionEvent event) {
            return false;
        }

        @Override
        public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
            // A new fling cancels the running one and restarts the unit counter at 0, dropping the
            // rest of the old pan.
            if (animator.isRunning()) {
                animator.cancel();
                this.setCurrentValue(0.0f);
            }

            // Velocity per animation unit: over 100 units the total pan is velocity / 5, e.g.
            // velocityX 1000 pans 2 per unit and 200 in all.
            final float x = velocityX * 1.0f / 500;
            final float y = velocityY * 1.0f / 500;

            // Removing the old update listener stops pans from earlier flings piling up on the
            // reused animator.
            animator.removeAllUpdateListeners();
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    final Float val = (Float) (animation.getAnimatedValue());
                    // Each frame pans only the growth since the last frame; reaching 100 resets
                    // the counter to 0 so the next fling starts from zero.
                    final float increment = val - getCurrentValue();
                    setCurrentValue(val);
                    remoteView.pan(increment * x, increment * y);
                    setCurrentValue(getCurrentValue() == 100.0f ? 0.0f : val.floatValue());
                }
            });
            animator.start();

            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent event) {
            return false;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent event) {
            return true;
        }
    }


    private class ZoomListener implements MultiTouchGestureDetector.ZoomListener {

        /**
         * Used to turn the pinch ratio into a base-2 logarithm.
         */
        private final double logBase = Math.log(2);
        private final PointF zoomPoint = new PointF();
        private float zoomDividend = 1.5f;
        private float currentScaleFactor;

        public ZoomListener() {
            super();
        }

        @Override
        public void onZoomStart(MotionEvent event) {
            // The zoom centre is the midpoint of the first two pointers, fixed for the whole
            // pinch.
            zoomPoint.x = (event.getX(0) + event.getX(1)) / 2;
            zoomPoint.y = (event.getY(0) + event.getY(1)) / 2;
            final ZoomModel model = remoteView.getModel();
            // The view ratio at pinch start; every onZoom scales from this base, not from the last
            // step.
            currentScaleFactor = model.getRatio();
        }

        @Override
        public void onZoom(MotionEvent event, float ratio) {
            try {
                // diff is log2(ratio) * 1.5: ratio 2 gives +1.5, ratio 0.5 gives -1.5, and ratio 1
                // gives 0. Steps of 0.001 or less are ignored.
                float diff = (float) ((Math.log(ratio) / logBase) * zoomDividend);
                if (Math.abs(diff) > 0.001) {
                    remoteView.scale(currentScaleFactor + diff, zoomPoint.x, zoomPoint.y);
                }
            } catch (Exception e) {
                LOG.error("onZooming Exception:\n", e);
            }
        }

        @Override
        public void onZoomEnd(MotionEvent event) {
        }
    }

    /**
     * Multi finger scroll, forwarded to the remote as scroll events that fade out over an animation.
     */
    private class EdgeScrollListener implements MultiTouchGestureDetector.ScrollListener {
        /**
         * Scales finger distance into scroll amount: each update sends distance * 20 / 100 per
         * animation unit.
         */
        private final float sensitivity = 20.0f;
        private final ValueAnimator animator;
        private MultiTouchGestureDetector.Direction direction;
        private float scrollPosition = 0.0f;
        private float startX;
        private float startY;

        public EdgeScrollListener() {
            animator = ValueAnimator.ofFloat(0.0f, 100.0f).setDuration(500);
            animator.setInterpolator(new DecelerateInterpolator());
        }

        private void sendScrollKey(float dx, float dy, MultiTouchGestureDetector.Direction direction) {
            // Nothing is sent when both deltas are zero.
            if (dx == 0 && dy == 0) {
                return;
            }
            // Each event carries flag 9. Up and down send only the y delta and left and right only
            // the x delta, both converted by MotionUtils.scaleToDp. Any other direction, including
            // UNKNOWN, is logged and sends nothing.
            final MouseData.MouseDataBuilder builder = new MouseData.MouseDataBuilder().setFlag(9);
            switch (direction) {
                case UP:
                    inputSender.onMouseEvent(builder
                            .setX(0f)
                            .setY(MotionUtils.scaleToDp(dy, context))
                            .setEnabled(false)
                            .build());
                    break;
                case DOWN:
                    inputSender.onMouseEvent(builder
                            .setX(0f)
                            .setY(MotionUtils.scaleToDp(dy, context))
                            .setEnabled(false)
                            .build());
                    break;
                case RIGHT:
                    inputSender.onMouseEvent(builder
                            .setX(MotionUtils.scaleToDp(dx, context))
                            .setY(0f)
                            .setEnabled(false)
                            .build());
                    break;
                case LEFT:
                    inputSender.onMouseEvent(builder
                            .setX(MotionUtils.scaleToDp(dx, context))
                            .setY(0f)
                            .setEnabled(false)
                            .build());
                    break;
                default:
                    LOG.warn("unknown direction");
            }
        }

        private float getScrollPosition() {
            return scrollPosition;
        }

        private void setScrollPosition(float val) {
            scrollPosition = val;
        }

        private void setPendingScroll(float x, float y, MultiTouchGestureDetector.Direction direction) {
            this.startX = x;
            this.startY = y;
            this.direction = direction;
        }

        @Override
        public void onScrollStart(MotionEvent event) {
        }

        @Override
        public void onScroll(MotionEvent firstEvent, float dx, float dy, MultiTouchGestureDetector.Direction direction) {
            if (dx == 0 && dy == 0) {
                return;
            }

            // A new scroll cancels the running fade and first flushes part of the previous scroll.
            // Example: at position 40 the multiplier is 60 * 20 / 2 / 100 = 6, so the stored dx,
            // dy are sent times 6.
            if (animator.isRunning()) {
                animator.cancel();
                float multiplier = (100.0f - this.getScrollPosition()) * sensitivity / 2f / 100.0f;
                this.sendScrollKey(this.startX * multiplier, this.startY * multiplier, this.direction);
                this.setScrollPosition(0.0f);
                this.setPendingScroll(0f, 0f, MultiTouchGestureDetector.Direction.UNKNOWN);
            }

            // Over the 100-unit animation the scroll adds up to 20 times the finger delta, e.g. dy
            // 5 gives 1 per unit and 100 in all.
            final float scaledX = dx * sensitivity / 100;
            final float scaledY = dy * sensitivity / 100;
            animator.removeAllUpdateListeners();
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                // Starts at -1 so the first frame is never skipped.
                private int lastTime = -1;

                @Override
                public void onAnimationUpdate(@NonNull ValueAnimator animation) {
                    // Frames are bucketed into tenths of the animation, so at most 11 updates send
                    // anything. Skipped frames are not lost, because the next increment is
                    // measured from the last sent position.
                    int currentTime = (int) (animation.getAnimatedFraction() * 10.0f);
                    if (currentTime == lastTime) {
                        return;
                    }
                    lastTime = currentTime;

                    final Float val = (Float) (animation.getAnimatedValue());
                    final float increment = val - getScrollPosition();
                    setScrollPosition(val);
                    // direction here is the onScroll parameter captured by this listener, not the
                    // field, so a flush that resets the field does not change it.
                    sendScrollKey(increment * scaledX, increment * scaledY, direction);
                    setScrollPosition(getScrollPosition() == 100.0f ? 0.0f : val.floatValue());
                }
            });
            animator.start();
            // Kept after start so a later scroll can flush the remainder of this one.
            this.setPendingScroll(dx, dy, direction);
        }

        @Override
        public void onScrollEnd(MotionEvent event) {
        }

    }

    private class LongPressListener implements MultiTouchGestureDetector.TapListener {
        private final MouseData.MouseDataBuilder messageBuilder = new MouseData.MouseDataBuilder();

        @Override
        public void onTap(MotionEvent event) {
            // Taps at the last sent touch point, not at the event, sending flag 6 then flag 7 with
            // no delay between them.
            messageBuilder.setX(lastTouchPoint.x).setY(lastTouchPoint.y).setPointerId(0);

            inputSender.onMouseEvent(messageBuilder.setFlag(6).build());
            inputSender.onMouseEvent(messageBuilder.setFlag(7).build());
        }
    }

    @Override
    public void setupDetector(@NonNull GestureTouchHandler detector) {
        // Flings slower than 500 go to the scroll callbacks instead.
        detector.setMinFlingVelocity(500);

        detector.setGestureListener(this.touchListener);
        // The same listener serves both plain gestures and tap moves, so both share one pending
        // press.
        detector.setTapMoveListener(this.touchListener);
        detector.setDoubleTapListener(this.scrollListener);

        detector.setMoveListener(this.scrollListener);
        detector.setComboListener(this.dragListener);

        detector.setTapListener(this.zoomListener);
        detector.setPinchListener(this.edgeScrollListener);
        // The multi-touch detector is given the zoom, edge-scroll and long-press listeners through
        // these setters.
        detector.setScrollEndListener(this.longPressListener);
    }

    @Override
    public void releaseDetector(@NonNull GestureTouchHandler detector) {
        detector.reset();
    }

    /*
     * Double tap gestures, forwarded to the remote as mouse presses and moves
     */
    private class ScrollListener extends GestureTouchHandler.NoOpDoubleTapListener {
        /**
         * Reused for every event, so the flag 2 after the final sleep in onDoubleTapUp keeps the
         * point set for flag 1.
         */
        private final MouseData.MouseDataBuilder messageBuilder = new MouseData.MouseDataBuilder();
        private final SessionInputListener inputSender;
        @Nullable
        private MotionEvent pendingEvent;

        public ScrollListener(SessionInputListener sender) {
            this.inputSender = sender;
        }

        /**
         * Returns the last touch point when there is no pending press, or when the finger stayed
         * within touch slop of it. Example with slop 8: start (100, 100) and last (105, 100) are 5
         * apart, so last is used; last (120, 100) is 20 apart, so the start is used.
         */
        private PointF getScrollTarget() {
            PointF point = new PointF();
            if (pendingEvent == null) {
                point.x = lastTouchPoint.x;
                point.y = lastTouchPoint.y;
            } else {
                float x, y;
                final ViewConfiguration vc = ViewConfiguration.get(context);
                final double distance = ResourceUtils.getDistance(pendingEvent.getX(), pendingEvent.getY(), lastTouchPoint.x, lastTouchPoint.y);

                if (distance > vc.getScaledTouchSlop()) {
                    x = pendingEvent.getX();
                    y = pendingEvent.getY();
                } else {
                    x = lastTouchPoint.x;
                    y = lastTouchPoint.y;
                }
                point.x = x;
                point.y = y;
            }
            return point;
        }

        @Override
        public boolean onDoubleTapStart(MotionEvent event) {
            // The earlier copy is recycled before being replaced.
            if (pendingEvent != null) {
                pendingEvent.recycle();
            }

            // pendingEvent will be null, if event is out of bound
            if (!isOutOfBound(event)) {
                pendingEvent = MotionEvent.obtain(event);
            } else {
                pendingEvent = null;
                LOG.warn("is out of remote boundary, point:{} x {}", event.getX(), event.getY());
            }
            return true;
        }

        @Override
        public boolean onDoubleTapMove(MotionEvent event) {
            if (pendingEvent == null) {
                return true;
            }

            inputSender.onMouseEvent(messageBuilder
                    .setFlag(2)
                    .setX(event.getX())
                    .setY(event.getY())
                    .setPointerId(0)
                    .build());

            updateTouchPoint(event.getX(), event.getY());

            return true;
        }

        @Override
        public boolean onDoubleTapDown(final MotionEvent event) {
            if (pendingEvent == null) {
                return true;
            }

            final float x = pendingEvent.getX();
            final float y = pendingEvent.getY();

            // Starts at the double-tap start position, then replays the batched history as flag 10
            // for each change of integer pixel.
            inputSender.onMouseEvent(messageBuilder
                    .setFlag(10)
                    .setX(x)
                    .setY(y)
                    .setPointerId(0)
                    .build());

            int lastX = (int) x;
            int lastY = (int) y;
            final int count = event.getHistorySize();
            for (int i = 0; i < count; i++) {
                float xx = event.getHistoricalX(i);
                float yy = event.getHistoricalY(i);
                if ((int) xx != lastX || (int) yy != lastY) {
                    lastY = (int) yy;
                    lastX = (int) xx;
                    inputSender.onMouseEvent(messageBuilder
                            .setFlag(10)
                            .setX(xx)
                            .setY(yy)
                            .setPointerId(0)
                            .build());
                    // Records the event's current position, not the historical sample just sent.
                    updateTouchPoint(event.getX(), event.getY());
                }
            }

            if ((int) event.getX() != lastX || (int) event.getY() != lastY) {
                inputSender.onMouseEvent(messageBuilder
                        .setFlag(10)
                        .setX(event.getX())
                        .setY(event.getY())
                        .setPointerId(0)
                        .build());
                updateTouchPoint(event.getX(), event.getY());
            }

            return true;
        }

        @Override
        public boolean onDoubleTapUp(MotionEvent event) {
            if (pendingEvent == null) {
                return true;
            }

            float x = lastTouchPoint.x;
            float y = lastTouchPoint.y;
            // Sends flag 2 at the last point, waits the down delay, then sends flag 1 and, 10 ms
            // later, flag 2 at the scroll target.
            inputSender.onMouseEvent(messageBuilder
                    .setFlag(2)
                    .setX(x)
                    .setY(y)
                    .setPointerId(0)
                    .build());

            try {
                Thread.sleep(mouseDelays.getDownDelay());
            } catch (InterruptedException e) {

            }

            // Both calls compute the same point, since nothing changes between them.
            x = getScrollTarget().x;
            y = getScrollTarget().y;

            inputSender.onMouseEvent(messageBuilder
                    .setFlag(1)
                    .setX(x)
                    .setY(y)
                    .setPointerId(0)
                    .build());

            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {

            }

            messageBuilder.setX(x).setY(y);
            inputSender.onMouseEvent(messageBuilder.setFlag(2).build());

            // The pending press is kept after this, so later double-tap callbacks still send
            // events until the next start.
            updateTouchPoint(x, y);

            return true;
        }

        @Override
        public boolean onDoubleTapScroll(MotionEvent event, float dx, float dy) {
            if (pendingEvent == null) {
                return true;
            }

            if (dx == 0 && dy == 0) {
                return true;
            }

            int lastX = (int) lastTouchPoint.x;
            int lastY = (int) lastTouchPoint.y;

            // Skips zero deltas and moves that stay on the last sent integer pixel.
            if (lastX == (int) event.getX() && lastY == (int) event.getY()) {
                return true;
            }

            inputSender.onMouseEvent(messageBuilder
                    .setFlag(10)
                    .setX(event.getX())
                    .setY(event.getY())
                    .setPointerId(0)
                    .build());
            updateTouchPoint(event.getX(), event.getY());
            return true;
        }

    }

    private class MultiFingerListener extends GestureTouchHandler.NoOpComboListener {
        private final MouseData.MouseDataBuilder messageBuilder = new MouseData.MouseDataBuilder();
        private final SessionInputListener inputSender;
        @Nullable
        private MotionEvent pendingEvent;

        public MultiFingerListener(SessionInputListener sender) {
            this.inputSender = sender;
        }

        /**
         * Same choice as getScrollTarget: the pending press if it lies beyond touch slop from the
         * last touch point, otherwise the last touch point.
         */
        private PointF getDragTarget() {
            PointF point = new PointF();
            if (pendingEvent == null) {
                point.x = lastTouchPoint.x;
                point.y = lastTouchPoint.y;
            } else {
                float x, y;
                final ViewConfiguration vc = ViewConfiguration.get(context);
                final double distance = ResourceUtils.getDistance(pendingEvent.getX(), pendingEvent.getY(), lastTouchPoint.x, lastTouchPoint.y);

                if (distance > vc.getScaledTouchSlop()) {
                    x = pendingEvent.getX();
                    y = pendingEvent.getY();
                } else {
                    x = lastTouchPoint.x;
                    y = lastTouchPoint.y;
                }
                point.x = x;
                point.y = y;
            }
            return point;
        }

        @Override
        public int getComboCount() {
            return 4;
        }

        @Override
        public boolean onComboTapDown(MotionEvent event, int pointerCount) {
            if (pendingEvent != null) {
                pendingEvent.recycle();
            }

            // pendingEvent will be null, if event is out of bound
            if (!isOutOfBound(event)) {
                pendingEvent = MotionEvent.obtain(event);
                // pendingEvent is already this event, so a tap more than slop away from the last
                // point presses here, while a nearby tap presses at the last point.
                float x = getDragTarget().x;
                float y = getDragTarget().y;
                inputSender.onMouseEvent(messageBuilder.setFlag(1).setX(x).setY(y).setPointerId(0).build());
                updateTouchPoint(x, y);
            } else {
                LOG.warn("is out of remote boundary, point:{} x {}", event.getX(), event.getY());
                pendingEvent = null;
            }
            return true;
        }

        @Override
        public boolean onComboTapMoveUp(MotionEvent event, int pointerCount) {
            if (pendingEvent == null) {
                return true;
            }

            inputSender.onMouseEvent(messageBuilder
                    .setFlag(2)
                    .setX(event.getX())
                    .setY(event.getY())
                    .setPointerId(0)
                    .build());

            updateTouchPoint(event.getX(), event.getY());

            return true;
        }

        @Override
        public boolean onComboTapUp(MotionEvent event, int pointerCount) {
            if (pendingEvent == null) {
                return true;
            }

            float x = getDragTarget().x;
            float y = getDragTarget().y;

            // Pointer id is not set here; it stays 0 from the tap down that made pendingEvent
            // non-null.
            inputSender.onMouseEvent(messageBuilder.setX(x).setY(y).setFlag(2).build());

            updateTouchPoint(x, y);

            return true;
        }

        @Override
        public boolean onComboMoveStart(MotionEvent event, int pointerCount) {
            if (pendingEvent == null) {
                return true;
            }

            // Moves are sent on every call with no same-pixel check, unlike the single-finger
            // handlers.
            inputSender.onMouseEvent(messageBuilder
                    .setFlag(10)
                    .setX(event.getX())
                    .setY(event.getY())
                    .setPointerId(0)
                    .build());
            updateTouchPoint(event.getX(), event.getY());
            return true;
        }

        @Override
        public boolean onComboMove(MotionEvent event, int pointerCount, float dx, float dy) {
            if (pendingEvent == null) {
                return true;
            }

            inputSender.onMouseEvent(messageBuilder
                    .setFlag(10)
                    .setX(event.getX())
                    .setY(event.getY())
                    .setPointerId(0)
                    .build());

            updateTouchPoint(event.getX(), event.getY());
            return true;
        }

    }

}
