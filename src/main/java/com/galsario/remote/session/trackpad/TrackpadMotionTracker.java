package com.galsario.remote.session.trackpad;

import android.graphics.PointF;
import android.view.MotionEvent;

import androidx.annotation.NonNull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Trackpad lite motion event tracker.
 * <ul>
 *     <li>tracks movement in XY directions, both can have different movement direction ({@link MoveDirection})</li>
 *     <li>calculates current speed of movement</li>
 *     <li>calculates acceleration (positive value, slow down calculates to zero)</li>
 * </ul>
 * Consumer should subscribe to listener {@link #setListener(MotionListener)}
 * and feed from {@link #onMotionEvent(MotionEvent)}.
 */
public class TrackpadMotionTracker {
    private static final Logger logger = LoggerFactory.getLogger("ST-View");
    // holds current movement direction
    private enum MoveDirection {
        FORWARD, // down or right
        BACKWARD, // up or left
        NOTMOVE
    }

    private final PointF lastPoint = new PointF();
    private long lastEventTime = 0;
    private float accelX = 0f;
    private float accelY = 0f;
    private float speedX = 0f;
    private float speedY = 0f;

    private MoveDirection directionX = MoveDirection.NOTMOVE;
    private MoveDirection directionY = MoveDirection.NOTMOVE;
    private boolean changedX = false;
    private boolean changedY = false;
    private float threshold = 0.1f;
    private MotionListener listener;

    // called from motion event callback
    private void updateMotion(long eventTime, float x, float y) {

        // X - part
        // get current XY coordinates movement delta
        float dx = x - this.lastPoint.x;

        // select current directionX
        MoveDirection md = MoveDirection.NOTMOVE;
        // A move within ±threshold (0.1 by default) counts as NOTMOVE, so small jitter does not
        // flip the direction.
        if (dx > this.threshold) {
            md = MoveDirection.FORWARD;
        } else if (dx < -this.threshold) { // check for negative threshold
            md = MoveDirection.BACKWARD;
        }

        // check if direction changed fr last value
        this.changedX = md != this.directionX;

        // assign new current directionX
        this.directionX = md;

        // Y - part
        // get current XY coordinates movement delta
        float dy = y - this.lastPoint.y;

        // select current directionY
        md = MoveDirection.NOTMOVE;
        if (dy > this.threshold) {
            md = MoveDirection.FORWARD;
        } else if (dy < -this.threshold) {  // check for negative threshold
            md = MoveDirection.BACKWARD;
        }

        // check if direction changed for last value
        this.changedY = md != this.directionY;

        // assign new current directionY
        this.directionY = md;

        // delta event timestamp
        long dt = eventTime - this.lastEventTime;
        // Two events with the same timestamp would divide by zero, so 1 ms is used instead. That
        // sample then gets a very large speed.
        if (dt == 0) {
            dt = 1;
        }

        // dt is in milliseconds and speed is in units per second. For example, dx = 5 over dt = 10
        // ms gives 5 / 0.01 = 500.
        final float fsec = 1000f;

        // convert to seconds and get abs value
        float spX = Math.abs(dx) / (dt / fsec);

        float spY = Math.abs(dy) / (dt / fsec);

        {
            // The speed change is divided by a fixed 1000, not by dt. Going from 500 to 800 gives
            // 0.3 however far apart the events are.
            this.accelX = (spX - this.speedX) / fsec;
        }

        {
            this.accelY = (spY - this.speedY) / fsec;
        }

        this.speedX = spX;
        this.speedY = spY;

        // Time and point are stored only after the deltas and speeds are computed, because all of
        // those read the previous values.
        this.lastEventTime = eventTime;

        setPoint(x, y);
        if (listener != null) {
            listener.onDelta(x, y, dx, dy);
        }
    }

    /**
     * Negative acceleration (slowing down) is clamped to 0, so scaleDelta never shrinks movement
     * below delta * speedScale.
     */
    private float getAccelX() {
        return (this.accelX > 0) ? this.accelX : 0f;
    }

    private float getAccelY() {
        return (this.accelY > 0) ? this.accelY : 0f;
    }

    private void setPoint(float x, float y) {
        this.lastPoint.set(x, y);
    }

    /**
     * Scaling factor for delta.
     */
    public float scaleDelta(float delta, float sensRel, float speedScale, boolean x) {
        // For example, delta 10, sensRel 2, accel 0.3 and speedScale 1.5 give 10 * (1 + 0.6) * 1.5
        // = 24.
        return delta * (1 + (sensRel * ((x) ? getAccelX() : getAccelY()))) * speedScale;
    }

    public long getLastEventTime() {
        return this.lastEventTime;
    }

    @NonNull
    public PointF getPoint() {
        // Returns the internal point itself, so a caller that keeps it sees later updates.
        return lastPoint;
    }

    /**
     * Call this at gesture start so the first delta is measured from the touch-down point and not
     * from the last gesture.
     */
    public void reset(MotionEvent event) {
        setPoint(event.getX(), event.getY());
        this.lastEventTime = event.getEventTime();
        this.speedX = this.speedY = 0;
        this.accelX = this.accelY = 0;
        this.directionX = this.directionY = MoveDirection.NOTMOVE;
    }

    public void update(float x, float y, long time) {
        updateMotion(time, x, y);
    }

    public void onMotionEvent(MotionEvent event) {
        updateMotion(event.getEventTime(), event.getX(), event.getY());
    }

    public TrackpadMotionTracker setListener(MotionListener listener) {
        this.listener = listener;
        return this;
    }

    public interface MotionListener {
        void onDelta(float x, float y, float dx, float dy);
    }
}
