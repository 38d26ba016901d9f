/*
 * Turns a stream of touch events into per-axis speed and acceleration, then uses them to scale
 * cursor deltas. onTouch is the entry point. A down event seeds the last position and time, and
 * each move event runs updateState, which works out direction, speed in pixels per second and
 * acceleration against the previous move. computeAcceleration reads that shared state, so its
 * result reflects the latest move processed before the call.
 */
package com.galsario.remote.session.trackpad;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

// Tracks touch movement to compute speed-based cursor acceleration
public class CursorAccelerator implements View.OnTouchListener {

    private enum MOVEDIRECTION {
        NOTMOVE,
        FORWARD,
        BACKWARD
    }

    private PointF lastPosition = new PointF();
    private long lastEventTime = 0;
    private float accelerationX = 0;
    private float accelerationY = 0;
    private float previousSpeedX = 0;
    private float previousSpeedY = 0;

    private MOVEDIRECTION directionX = MOVEDIRECTION.NOTMOVE;
    private MOVEDIRECTION directionY = MOVEDIRECTION.NOTMOVE;
    private boolean directionChangedX =false;
    private boolean directionChangedY =false;

    private float moveThreshold     = 0.1f;

    public CursorAccelerator(Context context) {
    }

    /**
     * Returns false so the event is not consumed and the view's own touch handling still receives
     * it.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastPosition.set(event.getX(), event.getY());
                lastEventTime = event.getEventTime();
                //reset speeds, accelerations and directions
                previousSpeedX=previousSpeedY=accelerationX=accelerationY=0;
                directionX=directionY=MOVEDIRECTION.NOTMOVE;
                break;
            case MotionEvent.ACTION_MOVE:
                updateState(event.getEventTime(), event.getX(), event.getY());
                break;
            default:

        }

        return false;
    }


    private float getAccelerationX() {
        if (accelerationX > 0) return accelerationX;
        return 0;
    }

    private float getAccelerationY() {
        if (accelerationY > 0) return accelerationY;
        return 0;
    }

    /**
     * On an axis whose direction class just changed, a delta beyond plus or minus 0.01 yields a
     * fixed step of 1 or -1, and a smaller delta falls through to scaling. Otherwise the result is
     * (1 + positive acceleration * sensitivity) * zoomScale * delta. For example, acceleration 2,
     * sensitivity 1, zoom 1 and delta 3 give (1 + 2) * 3 = 9.
     */
    public float computeAcceleration(float zoomScale ,float sensitivity
            ,float delta,boolean isAxisX){
        MOVEDIRECTION direct=(isAxisX?directionChangedX:directionChangedY)?(((delta>0.01)||(delta<-0.01))?(delta>0?MOVEDIRECTION.FORWARD:MOVEDIRECTION.BACKWARD):MOVEDIRECTION.NOTMOVE):MOVEDIRECTION.NOTMOVE;
        switch (direct) {
            case FORWARD:
                return 1;
            case BACKWARD:
                return -1;
            case NOTMOVE:
                return (1 + (isAxisX?getAccelerationX():getAccelerationY()) * sensitivity)*zoomScale* delta;
        }
        return 1;
    }

    private void updateState(long eventTime, float x, float y) {
        //analyse direction
        //calcuate delta
        //calculate speed
        //calculate acceleration
         float offsetX = x-lastPosition.x;
         MOVEDIRECTION tempDirect=offsetX>moveThreshold?MOVEDIRECTION.FORWARD:(offsetX<-moveThreshold?MOVEDIRECTION.BACKWARD:MOVEDIRECTION.NOTMOVE);
         // Each axis is compared with the class recorded on the previous move, so the flag marks
         // only the first move after a reversal, a start or a stop.
         directionChangedX=(tempDirect!=directionX);
         directionX=tempDirect;
         offsetX=Math.abs(offsetX);
         float offsetY = y-lastPosition.y;
         tempDirect=offsetY>moveThreshold?MOVEDIRECTION.FORWARD:(offsetY<-moveThreshold?MOVEDIRECTION.BACKWARD:MOVEDIRECTION.NOTMOVE);
         directionChangedY=(tempDirect!=directionY);
         directionY=tempDirect;
         offsetY=Math.abs(offsetY);
         long time_delta = eventTime- lastEventTime;
          if (time_delta == 0) time_delta = 1;//in case lastEventTime==eventTime, prevent division by zero
         // Example: a 5 pixel move over 10 ms gives 5 / 0.01 = 500 pixels per second; if the
         // previous move ran at 300, acceleration becomes 200 / 1000 = 0.2.
         float timeSeconds = time_delta / 1000.0f;
        //calculate the pixel/second
         float speedX = offsetX/timeSeconds;
         float speedY = offsetY/timeSeconds;
        //acceleration between two adjacent events
         accelerationX = (speedX-previousSpeedX)/1000;
         accelerationY = (speedY-previousSpeedY)/1000;

        previousSpeedX=speedX;
        previousSpeedY=speedY;
        lastEventTime = eventTime;
        //coordinate change
        lastPosition.set(x, y);
    }
}
