/*
 * Turns touch gestures on the local screen into trackpad-style control of a remote pointer. Finger
 * scrolls, flings and double-tap drags move a locally held pointer position through moveByDelta.
 * It keeps that position inside both the screen and the mapped remote video, and pans the
 * ZoomController canvas when the pointer nears an edge that still has video beyond it. The result
 * goes to the callback for drawing and to the SessionInputListener as flagged MouseData events.
 * Taps and long presses become flagged events at the current pointer, spaced by delays from a
 * MouseDelayPolicy; zoom callbacks rescale the canvas, and multi-touch scrolls are animated into
 * bursts of scroll events. All inner listeners share posX/posY, the pointer tracker and the
 * canvas, and bindGestures connects them to a GestureTouchHandler.
 */
package com.galsario.remote.session.trackpad;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;

import androidx.annotation.NonNull;

import app.zoom.ZoomController;
import app.zoom.ZoomModel;
import com.galsario.remote.bean.ServerInfoBean;
import com.galsario.remote.session.input.SessionInputListener;
import com.galsario.remote.session.input.mouse.MouseData;
import com.galsario.remote.session.input.mouse.MouseDelayPolicy;
import com.galsario.remote.utils.MotionUtils;
import com.galsario.utils.gesture.GestureTouchHandler;
import com.galsario.utils.gesture.MultiTouchGestureDetector;
import zoom.ZoomPoints;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TrackpadController2 {
    private static final Logger LOG = LoggerFactory.getLogger("ST-Trackpad");
    private static final boolean LOG_ENABLED = false;

    private final Context context;
    private final ServerInfoBean serverInfo;
    private final TrackpadController callback;
    /**
     * Canvas taken from callback.getInputProvider(); moveByDelta reads its model to map between
     * video and surface coordinates and pans it, and ZoomListener scales it.
     */
    private final ZoomController remoteCanvas;
    private final SessionInputListener inputSender;
    /**
     * Chosen from serverInfo.type; supplies the move, tap and down delays that space out the
     * click-related events below.
     */
    private final MouseDelayPolicy mouseDelayConfig;
    /**
     * The listener set in the constructor makes every delta this tracker reports go through
     * moveByDelta; handlers read posX/posY after feeding it an event.
     */
    private final TrackpadMotionTracker pointerTracker;
    private final GestureTouchHandler.GestureListener gestureListener;
    private final GestureTouchHandler.DoubleTapListener moveListener;
    private final MultiTouchGestureDetector.ZoomListener zoomListener;
    private final MultiTouchGestureDetector.ScrollListener edgeScrollListener;
    private final MultiTouchGestureDetector.TapListener buttonListener;

    private final DisplayMetrics displayMetrics;
    private final Handler handler;

    private final boolean active = true;
    /**
     * Kept in step by setScreenSize; after each moveByDelta posX lies within 0..screenWidth and
     * posY within 0..screenHeight.
     */
    private int screenWidth;
    private int screenHeight;
    // The px position of mouse pointer
    private float posX = -1;
    private float posY = -1;
    // A vertical offset kept free at the bottom of the screen
    private int bottomOffset = 0;
    // The configuration of mouse speed
    private float mouseSpeed = 1.0f;
    // The configuration of mouse acceleration
    private float mouseAcceleration = 1.0f;
    // Same instance as gestureListener
    private final GestureTouchHandler.GestureListener gestureListenerAlias;

    /**
     * Starts the pointer at the screen centre and routes tracker deltas to moveByDelta; the start
     * coordinates the listener receives are ignored.
     */
    public TrackpadController2(Context context, ServerInfoBean serverInfo, TrackpadController callback, SessionInputListener inputSender) {
        this.context = context;
        this.serverInfo = serverInfo;
        this.mouseDelayConfig = new MouseDelayPolicy(serverInfo.type);
        this.callback = callback;
        this.remoteCanvas = callback.getInputProvider();
        this.inputSender = inputSender;

        // A Handler built without arguments binds to the looper of the constructing thread, so the
        // recentering posted by setScreenSize runs there.
        this.handler = new Handler();
        this.displayMetrics = context.getResources().getDisplayMetrics();
        this.screenWidth = displayMetrics.widthPixels;
        this.screenHeight = displayMetrics.heightPixels;
        this.posX = screenWidth / 2.0f;
        this.posY = screenHeight / 2.0f;

        gestureListener = this.gestureListenerAlias = new GestureListener();
        moveListener = new MoveListener();
        zoomListener = new ZoomListener();
        edgeScrollListener = new EdgeScrollListener();
        buttonListener = new ButtonListener();

        pointerTracker = new TrackpadMotionTracker();

        pointerTracker.setListener((startX, startY, deltaX, deltaY) ->
                moveByDelta(deltaX, deltaY));
    }

    /**
     * Applies a raw finger delta to the pointer in four passes: it scales the delta, clamps the
     * target to the remote video, clamps it to the screen, then turns part of it into a canvas pan
     * when the pointer is near an edge with video still beyond it.
     */
    private void moveByDelta(float movingX, float movingY) {
        if (movingX == 0 && movingY == 0) return;

        // Panning starts only once the pointer is within a third of the screen of the edge it is
        // heading for.
        float panFrameW = (float) screenWidth / 3;
        float panFrameH = (float) screenHeight / 3;

        // The boolean tells scaleDelta which axis it is scaling; speed and acceleration come from
        // setSensitivity and setAcceleration.
        movingX = pointerTracker.scaleDelta(mouseSpeed, mouseAcceleration, movingX, true);
        movingY = pointerTracker.scaleDelta(mouseSpeed, mouseAcceleration, movingY, false);

        final ZoomModel model = remoteCanvas.getModel();
        // The target is mapped into video coordinates and clamped to 0..video size, which keeps
        // the pointer on the remote picture even where the picture does not fill the screen. The
        // delta is then rebuilt from the clamped point mapped back to the surface.
        PointF vPointMapped = ZoomPoints.toPointF(model.mapToVideo(posX + movingX, posY + movingY));
        if (vPointMapped.x < 0) {
            vPointMapped.x = 0;
        }
        if (vPointMapped.x >= model.getVideoWidth()) {
            vPointMapped.x = model.getVideoWidth();
        }
        if (vPointMapped.y < 0) {
            vPointMapped.y = 0;
        }
        if (vPointMapped.y >= model.getVideoHeight()) {
            vPointMapped.y = model.getVideoHeight();
        }

        PointF pointMapped = ZoomPoints.toPointF(model.mapToSurface(vPointMapped.x, vPointMapped.y));
        movingX = pointMapped.x - posX;
        movingY = pointMapped.y - posY;

        // 限制不能移 posX 到负數
        if (posX + movingX < 0) {
            movingX = -posX;
        }
        // 限制不能移posX 到 host desktop 外
        if (posX + movingX > screenWidth) {
            movingX = screenWidth - posX;
        }
        // 限制不能移 posY 到负數
        if (posY + movingY < 0) {
            movingY = -posY;
        }
        // 限制不能移 posY 到螢幕外
        if (posY + movingY > screenHeight) {
            movingY = screenHeight - posY;
        }

        // Measures the distance left between the new position and the screen edge in the direction
        // of travel; moving right, or not moving at all, measures to the right edge.
        final float posMargin;
        if (movingX < 0) {
            posMargin = posX + movingX;
        } else {
            posMargin = screenWidth - posX - movingX;
        }

        final float posVerticalMargin;
        if (movingY < 0) {
            posVerticalMargin = posY + movingY;
        } else {
            // bottomOffset moves the lower edge up, so downward panning starts that many pixels
            // earlier.
            posVerticalMargin = screenHeight - bottomOffset - posY - movingY;
        }

        // Measures how much video remains beyond the new position toward that edge, scaled by the
        // model's ratio into panX/panY so it can be compared with the on-screen margins.
        final PointF vPoint = ZoomPoints.toPointF(model.mapToVideo(posX + movingX, posY + movingY));
        final float movingRestX = movingX < 0 ? vPoint.x : model.getVideoWidth() - vPoint.x;
        final float movingRestY = movingY < 0 ? vPoint.y : model.getVideoHeight() - vPoint.y;
        final float ratio = model.getRatio();

        float panX = movingRestX * ratio;
        float panY = movingRestY * ratio;
        float panDx = 0, panDy = 0;
        // Worked example: screenWidth 900 gives panFrameW 300. With posX 850, movingX 20 and panX
        // 100, posMargin is 30, so panDx is min(20, 70) = 20, movingX drops to 0, the canvas pans
        // by -20 and the pointer stays put. When moving left, min picks the negative movingX, so
        // the whole step becomes pan.
        if (posMargin < panFrameW && (int) posMargin < (int) panX) {
            // view is partial to left/right edge
            panDx = Math.min(movingX, panX - posMargin);
            movingX -= panDx;
        }
        if (posVerticalMargin < panFrameH && (int) posVerticalMargin < (int) panY) {
            // view is partial to top/bottom edge
            panDy = Math.min(movingY, panY - posVerticalMargin);
            movingY -= panDy;
        }
        if (panDx != 0 || panDy != 0) {
            // The part taken for panning goes to the canvas with its sign inverted, and only the
            // remainder moves the on-screen pointer.
            remoteCanvas.pan(-panDx, -panDy);
        }
        posX += movingX;
        posY += movingY;

        // The callback receives truncated integer coordinates, while posX/posY keep the fractional
        // part so small deltas add up over time.
        callback.moveCursor((int) posX, (int) posY);
    }

    private void moveByEvent(MotionEvent event) {
        float movingX = event.getX() - pointerTracker.getPoint().x;
        float movingY = event.getY() - pointerTracker.getPoint().y;

        moveByDelta(movingX, movingY);
    }

    /**
     * Must be called to connect the inner listeners to a detector. The one GestureListener
     * instance fills two slots and MoveListener fills two more, so each listener's lastPoint and
     * tracker resets are shared across the callbacks it serves.
     */
    public void bindGestures(GestureTouchHandler gestureDetector) {
        gestureDetector.setMinFlingVelocity(500);
        gestureDetector.setGestureListener(gestureListener);
        gestureDetector.setTapMoveListener(gestureListenerAlias);
        gestureDetector.setDoubleTapListener(moveListener);
        gestureDetector.setMoveListener(moveListener);
        gestureDetector.setTapListener(zoomListener);
        gestureDetector.setPinchListener(edgeScrollListener);
        gestureDetector.setScrollEndListener(buttonListener);
    }

    public float getPosX() {
        return posX;
    }

    public float getPosY() {
        return posY;
    }

    /**
     * Called after a zoom ends and after a screen-size change; it reports the new position to the
     * callback only and sends no mouse event to the remote side.
     */
    public void centerCursor() {
        posX = screenWidth / 2.0f;
        posY = screenHeight / 2.0f;

        callback.moveCursor((int) posX, (int) posY);
    }

    public void setAcceleration(float acceleration) {
        mouseAcceleration = acceleration;
    }

    public void setBottomOffset(int bottomOffset) {
        this.bottomOffset = bottomOffset;
    }

    public void setSensitivity(float sensitivity) {
        mouseSpeed = sensitivity;
    }

    /**
     * The recentering is posted rather than run inline, so it runs on the handler's thread after
     * this call returns, using whatever size is set by then.
     */
    public void setScreenSize(int width, int height) {
        screenWidth = width;
        screenHeight = height;

        handler.post(new Runnable() {
            @Override
            public void run() {
                centerCursor();
            }
        });
    }

    /**
     * Handles single-finger gestures: scrolls and flings move the pointer and send flag 10 events,
     * while taps and long presses send button flags at the current pointer. lastPoint suppresses
     * repeated flag 10 events while the integer position stays the same. lastDownTime lets
     * onSingleTapConfirmed shorten its wait by the time already passed since onSingleTapUp.
     */
    private class GestureListener extends GestureTouchHandler.NoOpGestureListener {
        /**
         * Last animated value (0..100) handled by the fling animator, so each frame moves only by
         * the change since the previous frame.
         */
        private float lastFraction = 0;
        private long lastDownTime;
        private final MouseData.MouseDataBuilder eventBuilder = new MouseData.MouseDataBuilder();
        private final Point lastPoint = new Point(-1, -1);
        /**
         * Reused for every fling; a new fling or a scroll cancels it before doing anything else.
         */
        private final ValueAnimator flingAnimator = ValueAnimator
                .ofFloat(0, 100)
                .setDuration(500);

        {
            flingAnimator.setInterpolator(new DecelerateInterpolator());
        }

        private float getLastFraction() {
            return lastFraction;
        }

        private void setLastFraction(float lastFraction) {
            this.lastFraction = lastFraction;
        }

        private GestureListener() {
        }

        private void setLastPoint(int x, int y) {
            lastPoint.x = x;
            lastPoint.y = y;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e2, float distanceX, float distanceY) {
            if (distanceX == 0 && distanceY == 0) return true;

            // Stops a running fling so the finger alone drives the pointer, and resets the
            // fraction so the next fling counts from 0.
            if (flingAnimator.isRunning()) {
                flingAnimator.cancel();
                setLastFraction(0f);
            }

            // Fed before the comparison below, so any move the tracker reports through its
            // listener is already in posX/posY.
            pointerTracker.onMotionEvent(e2);

            // Sends only when the truncated position has changed since the last send; the (-1,-1)
            // set by onShowPress forces the first send.
            if (lastPoint.x != (int) posX || lastPoint.y != (int) posY) {
                inputSender.onMouseEvent(eventBuilder
                        .setFlag(10)
                        .setX(posX)
                        .setY(posY)
                        .setPointerId(0)
                        .build());

                setLastPoint((int) posX, (int) posY);
            }

            return true;
        }

        @Override
        public boolean onShowPress(MotionEvent e) {
            // Resets tracking at the start of a press and clears lastPoint so the next scroll
            // always sends. With lastDownTime at zero, the elapsed time onSingleTapConfirmed
            // computes equals the whole clock value, so its wait comes out negative for any
            // shorter tap delay.
            pointerTracker.reset(e);
            lastDownTime = 0;
            setLastPoint(-1, -1);
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // The builder is shared, so these position fields stay set for the flag 1 event below.
            // With the panel enabled nothing is sent and lastDownTime keeps its old value.
            eventBuilder
                    .setX(posX)
                    .setY(posY)
                    .setPointerId(0);
            if (!callback.isPanelEnabled()) {
                inputSender.onMouseEvent(eventBuilder
                        .setFlag(1)
                        .build());

                callback.dispatchHotkey((int) posX, (int) posY);

                lastDownTime = System.currentTimeMillis();
            }
            return true;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            return true;
        }

        /**
         * See GestureListener for details.
         *
         * @param e1 The first down motion event that started the fling.
         * @param e2 The move motion event that triggered the current onFling.
         * @param velocityX The velocity of this fling measured in pixels per second along the x axis.
         * @param velocityY The velocity of this fling measured in pixels per second along the y axis.
         * @return true if the event is consumed, else false
         */
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, final float velocityX, final float velocityY) {
            if (flingAnimator.isRunning()) {
                flingAnimator.cancel();
                setLastFraction(0f);
            }

            final float accelerationRateX = 1;
            final float accelerationRateY = 1;
            final float speed = 1500;
            // Velocity is divided by 1500 and the animator runs from 0 to 100, so a full fling
            // moves velocity/15 before speed scaling. For example, 3000 px/s on x gives 2 per unit
            // and 200 in all, front-loaded by the decelerate interpolator.
            final float scaledVelocityX = velocityX * accelerationRateX / speed;
            final float scaledVelocityY = velocityY * accelerationRateY / speed;

            // Drops the previous fling's listener, because the same animator is reused.
            flingAnimator.removeAllUpdateListeners();
            flingAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    final Float currentFraction = (Float) animation.getAnimatedValue();
                    // Moves by the value change since the last frame, so the frame rate does not
                    // change the total distance.
                    final float fractionDelta = currentFraction - getLastFraction();
                    setLastFraction(currentFraction);

                    final float dx = scaledVelocityX * fractionDelta;
                    final float dy = scaledVelocityY * fractionDelta;
                    if (dx != 0 || dy != 0) {
                        moveByDelta(dx, dy);

                        // Position read after moveByDelta, which may have clamped the step or
                        // turned part of it into a pan.
                        final float currentX = posX;
                        final float currentY = posY;

                        inputSender.onMouseEvent(eventBuilder
                                .setFlag(10)
                                .setX(currentX)
                                .setY(currentY)
                                .setPointerId(0)
                                .build());

                        setLastPoint((int) currentX, (int) currentY);
                    }

                    // Once the value reaches 100 the stored fraction goes back to 0, ready for the
                    // next fling.
                    setLastFraction(getLastFraction() == 100 ? 0 : currentFraction);
                }
            });
            flingAnimator.start();
            return true;
        }

        @Override
        public boolean onLongPress(MotionEvent e) {
            // Sends flag 6 then flag 7 at the current pointer, separated by the policy's move
            // delay when it is positive. The wait is a Thread.sleep inside the callback, so the
            // call returns only after both events are sent.
            eventBuilder
                    .setX(posX)
                    .setY(posY)
                    .setPointerId(0);

            inputSender.onMouseEvent(eventBuilder
                    .setFlag(6)
                    .build());

            final Runnable start = () -> inputSender.onMouseEvent(eventBuilder
                    .setFlag(7)
                    .build());

            long moveDelay = mouseDelayConfig.getMoveDelay();
            if (moveDelay > 0) {
                try {
                    Thread.sleep(moveDelay);
                } catch (InterruptedException ignored) {
                }
            }
            start.run();
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Position is read when the runnable runs, which is after the wait below.
            final Runnable start = () -> {
                eventBuilder
                        .setX(posX)
                        .setY(posY)
                        .setPointerId(0);
                inputSender.onMouseEvent(eventBuilder
                        .setFlag(2)
                        .build());

                callback.dispatchHotkey((int) posX, (int) posY);
            };

            // Tops the wait up to the policy's tap delay: with a 200 ms tap delay and 150 ms since
            // onSingleTapUp it sleeps 50 ms, and if the delay has already passed it sends at once.
            // Unlike onSingleTapUp, it does not check isPanelEnabled.
            long timeWaited = System.currentTimeMillis() - lastDownTime;
            long tickDelay = mouseDelayConfig.getTapDelay() - timeWaited;
            if (tickDelay > 0) {
                try {
                    Thread.sleep(tickDelay);
                } catch (InterruptedException ignored) {
                }
            }
            start.run();
            return true;
        }
    }

    /**
     * Define what need to do if move mouse pointer
     */
    private class MoveListener extends GestureTouchHandler.NoOpDoubleTapListener {

        /**
         * Copy of the event that started the double tap, made with MotionEvent.obtain and recycled
         * when replaced; onDoubleTapDown feeds it to the tracker first.
         */
        private MotionEvent lastEvent;
        private final MouseData.MouseDataBuilder eventBuilder = new MouseData.MouseDataBuilder();
        /**
         * Same dedupe role as in GestureListener but kept separately, so sends from the two
         * listeners do not suppress each other.
         */
        private final Point lastPoint = new Point(-1, -1);

        private MoveListener() {
        }

        private void setLastPoint(int x, int y) {
            lastPoint.x = x;
            lastPoint.y = y;
        }

        @Override
        public boolean onDoubleTapMove(MotionEvent e) {
            // Sends a flag 2 event at the current pointer on every call, with no position dedupe,
            // unless the panel is enabled.
            if (!callback.isPanelEnabled()) {
                inputSender.onMouseEvent(eventBuilder
                        .setFlag(2)
                        .setX(posX)
                        .setY(posY)
                        .setPointerId(0)
                        .build());
            }
            return true;
        }

        @Override
        public boolean onDoubleTapDown(MotionEvent e) {
            if (!callback.isPanelEnabled()) {
                // Replays the starting event first so the tracker measures the drag from where the
                // double tap began; this requires onDoubleTapStart to have stored lastEvent.
                pointerTracker.onMotionEvent(lastEvent);

                inputSender.onMouseEvent(eventBuilder
                        .setFlag(10)
                        .setX(posX)
                        .setY(posY)
                        .setPointerId(0)
                        .build());

                // Records the position just sent, so the replay below sends only when the integer
                // position changes.
                setLastPoint((int) posX, (int) posY);

                // Replay the batched historical points before the current one
                for (int i = 0; i < e.getHistorySize(); i++) {
                    float x = e.getHistoricalX(i);
                    float y = e.getHistoricalY(i);

                    // Each historical sample is passed with its own timestamp, so the tracker
                    // receives the batched motion in order rather than as one jump.
                    pointerTracker.update(x, y, e.getHistoricalEventTime(i));

                    if ((int) posX != lastPoint.x || (int) posY != lastPoint.y) {
                        inputSender.onMouseEvent(eventBuilder
                                .setPointerId(0)
                                .setX(posX)
                                .setY(posY)
                                .setFlag(10)
                                .build());

                        setLastPoint((int) posX, (int) posY);
                    }
                }

                // The current event is fed last, after its history.
                pointerTracker.onMotionEvent(e);
                if ((int) posX != lastPoint.x || (int) posY != lastPoint.y) {
                    inputSender.onMouseEvent(eventBuilder
                            .setFlag(10)
                            .setX(posX)
                            .setY(posY)
                            .setPointerId(0)
                            .build());

                    setLastPoint((int) posX, (int) posY);
                }
            }

            return true;
        }

        @Override
        public boolean onDoubleTapUp(MotionEvent e) {
            // Sends flag 2, waits the policy's down delay, sends flag 1, waits 10 ms, then sends
            // flag 2 again and dispatches the hotkey. All three events carry the position set in
            // the builder here, and nothing is sent while the panel is enabled.
            eventBuilder
                    .setX(posX)
                    .setY(posY)
                    .setPointerId(0);
            if (!callback.isPanelEnabled()) {

                inputSender.onMouseEvent(eventBuilder.setFlag(2).build());

                try {
                    Thread.sleep(mouseDelayConfig.getDownDelay());
                } catch (InterruptedException ignored) {
                }

                inputSender.onMouseEvent(eventBuilder.setFlag(1).build());

                final Runnable start = () -> {
                    inputSender.onMouseEvent(eventBuilder.setFlag(2).build());
                    callback.dispatchHotkey((int) posX, (int) posY);
                };

                try {
                    Thread.sleep(10);
                } catch (InterruptedException ignored) {
                }
                start.run();
            }
            return true;
        }

        @Override
        public boolean onDoubleTapStart(MotionEvent e) {
            // Begins a double-tap gesture: resets the tracker to this event and stores a copy,
            // since the passed event may be reused after the callback returns. It also clears
            // lastPoint so the next move always sends.
            pointerTracker.reset(e);
            if (null != lastEvent) {
                lastEvent.recycle();
            }
            this.lastEvent = MotionEvent.obtain(e);
            setLastPoint(-1, -1);
            return true;
        }

        @Override
        public boolean onDoubleTapScroll(MotionEvent e1, final float distanceX, final float distanceY) {
            if (distanceX == 0 && distanceY == 0) return true;

            // Feeds e1 to the tracker as in GestureListener.onScroll, and sends flag 10 only when
            // the integer position has changed.
            pointerTracker.onMotionEvent(e1);
            if (lastPoint.x != (int) posX || lastPoint.y != (int) posY) {
                inputSender.onMouseEvent(eventBuilder
                        .setFlag(10)
                        .setX(posX)
                        .setY(posY)
                        .setPointerId(0)
                        .build());

                setLastPoint((int) posX, (int) posY);
            }
            return true;
        }
    }

    /**
     * Scales the canvas relative to the ratio captured at zoom start, around a focus point fixed
     * at the midpoint of the first two pointers, and hides the cursor while the zoom lasts.
     */
    private class ZoomListener implements MultiTouchGestureDetector.ZoomListener {

        private float baseScale;
        private final double logScaleFactor = Math.log(2);
        private final PointF focusPoint = new PointF();

        private ZoomListener() {
        }

        /**
         * Zoom the remote screen
         *
         * @param mEvent the last event of this zoom
         * @param scale the scale ratio of zoom
         */
        @Override
        public void onZoom(MotionEvent mEvent, final float scale) {
            try {
                // Turns the gesture scale into a log2 step times 1.5 added to baseScale: scale 2
                // gives +1.5, scale 0.5 gives -1.5, and scale 1 gives 0, which the 0.001 threshold
                // skips. Because baseScale is fixed at start, each call sets an absolute level
                // rather than adding to the last one.
                float ds = (float) ((Math.log(scale) / logScaleFactor) * 1.5);
                if (Math.abs(ds) > 0.001) {
                    remoteCanvas.scale(baseScale + ds, focusPoint.x, focusPoint.y);
                }
            } catch (Exception e) {
                // Any exception from scaling is logged and the gesture carries on.
                LOG.error("onZooming Exception:\n", e);
            }

        }

        /**
         * Zoom end
         *
         * @param mEvent the last event of zoom end
         */
        @Override
        public void onZoomEnd(MotionEvent mEvent) {
            // The pointer is recentred rather than kept where it was, then shown again after being
            // hidden at zoom start.
            centerCursor();
            callback.showCursor();
        }

        /**
         * Zoom start
         *
         * @param mEvent the last event of zoom start
         */
        @Override
        public void onZoomStart(MotionEvent mEvent) {
            // Reads pointer index 1, so the start event must carry at least two pointers.
            focusPoint.x = (mEvent.getX(0) + mEvent.getX(1)) / 2;
            focusPoint.y = (mEvent.getY(0) + mEvent.getY(1)) / 2;
            baseScale = remoteCanvas.getModel().getRatio();

            callback.hideCursor();
        }
    }

    /**
     * Turns each scroll into an animated burst of flag 9 events: the animator runs 0..100 over 500
     * ms, and a full burst emits stepSize times the reported x or y. A scroll arriving during a
     * running burst first flushes part of the remainder, using the pending values saved from the
     * previous scroll.
     */
    private class EdgeScrollListener implements MultiTouchGestureDetector.ScrollListener {
        private final float stepSize = 20;
        private float pendingX;
        private float pendingY;
        private MultiTouchGestureDetector.Direction pendingDirection;
        /**
         * Last animated value already emitted, 0..100; goes back to 0 when a burst reaches 100 or
         * is flushed.
         */
        private float lastValue = 0;
        private final ValueAnimator scrollAnimator = ValueAnimator
                .ofFloat(0, 100)
                .setDuration(500);

        private EdgeScrollListener() {
            scrollAnimator.setInterpolator(new DecelerateInterpolator());
        }

        private float getLastValue() {
            return lastValue;
        }

        private void setLastValue(float value) {
            lastValue = value;
        }

        /**
         * Builds a new flag 9 event carrying only the axis that matches the direction, converted
         * with MotionUtils.scaleToDp; for UNKNOWN or any other direction it logs a warning and
         * sends nothing.
         */
        private void sendDirectionalScroll(float dx, float dy, MultiTouchGestureDetector.Direction direction) {
            if (dx == 0 && dy == 0) return;

            MouseData.MouseDataBuilder eventData = new MouseData.MouseDataBuilder()
                    .setFlag(9);

            switch (direction) {
                case UP:
                case DOWN:
                    inputSender.onMouseEvent(eventData
                            .setX(0)
                            .setY(MotionUtils.scaleToDp(dy, context))
                            .setEnabled(false)
                            .build());
                    break;
                case RIGHT:
                case LEFT:
                    inputSender.onMouseEvent(eventData
                            .setX(MotionUtils.scaleToDp(dx, context))
                            .setY(0)
                            .setEnabled(false)
                            .build());
                    break;
                default:
                    LOG.warn("unknown direction");
                    break;
            }
        }

        private void setPending(float dx, float dy, MultiTouchGestureDetector.Direction direction) {
            pendingX = dx;
            pendingY = dy;
            pendingDirection = direction;
        }

        @Override
        public void onScrollStart(MotionEvent event) {
        }

        @Override
        public void onScrollEnd(MotionEvent event) {
        }

        @Override
        public void onScroll(MotionEvent event, float x, float y, MultiTouchGestureDetector.Direction direction) {
            if (x == 0 && y == 0) return;

            if (scrollAnimator.isRunning()) {
                // Flush the remainder of the running scroll before starting a new one
                scrollAnimator.cancel();
                // Flush amount is (100 - lastValue) times stepSize/2 over 100: with lastValue 40
                // and pendingX 3, tick is 60*10/100 = 6 and dx is 18.
                final float count = stepSize / 2;
                final float tick = ((100 - getLastValue()) * count / 100);
                final float dx = pendingX * tick;
                final float dy = tick * pendingY;
                sendDirectionalScroll(dx, dy, pendingDirection);
                setLastValue(0);
                // Clears the pending values so they cannot be flushed twice.
                setPending(0, 0, MultiTouchGestureDetector.Direction.UNKNOWN);
            }

            // Per-unit step: a reported x of 5 gives stepX 1, so a full 0..100 run emits 100 in
            // total before the dp conversion.
            final float stepX = x * stepSize / 100;
            final float stepY = stepSize * y / 100;
            scrollAnimator.removeAllUpdateListeners();
            scrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                // Starts at -1 so the first frame always passes the step check; each scroll
                // creates a new listener, so this starts over every time.
                private int lastStep = -1;

                @Override
                public void onAnimationUpdate(@NonNull ValueAnimator animation) {
                    final float animatedFraction = animation.getAnimatedFraction();
                    // Limits sends to each tenth of the animation's time fraction, at most 11 per
                    // burst. Frames in between are not lost, because the next send covers the
                    // whole value change since lastValue.
                    final int current = (int) ((animatedFraction) * 10);
                    if (current != lastStep) {
                        lastStep = current;

                        final Float currentFraction = (Float) animation.getAnimatedValue();
                        final float fractionDelta = currentFraction - getLastValue();
                        setLastValue(currentFraction);

                        final float dx = stepX * fractionDelta;
                        final float dy = fractionDelta * stepY;
                        sendDirectionalScroll(dx, dy, direction);
                        // Returns to 0 at value 100 so the next burst starts counting from 0.
                        setLastValue(getLastValue() == 100 ? 0 : currentFraction);
                    }
                }
            });
            scrollAnimator.start();
            // Saved after start so a scroll arriving mid-burst can flush this burst's remainder.
            setPending(x, y, direction);
        }
    }

    /**
     * Sends flag 6 then flag 7 at the current pointer back to back, without the move delay
     * onLongPress waits between the same pair.
     */
    private class ButtonListener implements MultiTouchGestureDetector.TapListener {
        private final MouseData.MouseDataBuilder eventBuilder = new MouseData.MouseDataBuilder();

        @Override
        public void onTap(MotionEvent event) {
            eventBuilder
                    .setX(posX)
                    .setY(posY)
                    .setPointerId(0);

            inputSender.onMouseEvent(eventBuilder
                    .setFlag(6)
                    .build());
            inputSender.onMouseEvent(eventBuilder
                    .setFlag(7)
                    .build());
        }
    }
}
