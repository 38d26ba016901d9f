/*
 * Shows an on-screen pad with a movable nub and forwards finger positions to an actor. createView
 * converts the dp sizes from the profile to pixels and picks a JoystickActor or a TrackPadActor by
 * device type. It must run before touches arrive, because onTouch uses that actor. onTouch follows
 * one pointer id, moves the nub with it, and recentres the nub when the gesture ends. Positions
 * sent to the actor are pixel offsets from the view centre.
 */
package com.galsario.remote.xpad;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import com.galsario.remote.xpad.actor.Actor;
import com.galsario.remote.xpad.profile.dao.JoystickInfo;
import com.galsario.remote.xpad.profile.dao.TrackPointInfo;
import com.galsario.remote.xpad.view.InsetImageView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JoystickWidget extends BaseWidget<InsetImageView, JoystickInfo> {
    private static final Logger LOG = LoggerFactory.getLogger("ST-XPad");

    private int nubRadius;
    private int padRadius;
    private int nubMinRadius;
    private int nubMaxRadius;
    private int touchRadius;
    private Actor joystickActor;
    /**
     * Id of the pointer that drives the nub, or -1 when no pointer does.
     */
    private int activePointerId = -1;

    private double distanceFromCenter(float x, float y) {
        x = x - getView().getWidth() / 2.0f;
        y = y - getView().getHeight() / 2.0f;
        return Math.sqrt(x * x + y * y);
    }

    private void centerNub() {
        getView().setOffset(0, 0);
        joystickActor.move(0, 0);
    }

    /**
     * The drawn nub offset is clamped between nubMinRadius and nubMaxRadius along the same
     * direction, while the actor receives the unclamped offset. Example: offset (30, 40) is 50 px
     * out; with a maximum of 40 the scale is 0.8, so the nub is drawn at (24, 32).
     */
    private void moveNubTo(float x, float y) {
        float centerX = getView().getWidth() / 2.0f;
        float centerY = getView().getHeight() / 2.0f;
        x = x - centerX;
        y = y - centerY;

        float absDistance = (float) Math.sqrt(x * x + y * y);

        // A zero distance would divide by zero in the scale, so in that case the nub keeps its
        // previous drawn offset.
        if (absDistance != 0) {
            float maxNubDistance = nubMaxRadius;
            float minNubDistance = nubMinRadius;
            float scale;
            if (absDistance > maxNubDistance) {
                scale = maxNubDistance / absDistance;
            } else if (absDistance < minNubDistance) {
                scale = minNubDistance / absDistance;
            } else {
                scale = 1.0f;
            }
            getView().setOffset(x * scale, y * scale);
        }

        joystickActor.move(x, y);
    }

    @Override
    public InsetImageView createView(JoystickInfo info) {
        Context context = getHost().getContext();

        padRadius = dpToPx(info.getPadRadius());
        nubRadius = dpToPx(info.getNubRadius());

        InsetImageView view = new InsetImageView(context);
        Drawable pad = getDrawableByName(info.getBackgroundUp());
        Drawable nub = getDrawableByName(info.getForegroundUp());

        view.setDrawables(pad, padRadius, nub, nubRadius);

        nubMinRadius = dpToPx(info.getNubMoveRadiusMin());
        nubMaxRadius = dpToPx(info.getNubMoveRadiusMax());
        touchRadius = dpToPx(info.getTouchRadius());

        switch (info.getDeviceType()) {
        case JOYSTICK:
            joystickActor = new JoystickActor(getHost(), info);
            break;
        case TRACKPOINT:
            // This cast requires the info of a TRACKPOINT device to be a TrackPointInfo.
            joystickActor = new TrackPadActor(getHost(), (TrackPointInfo) info);
            break;
        default:
            throw new IllegalArgumentException("invalid device type: " + info.getDeviceType());
        }
        return view;
    }

    @Override
    protected boolean contains(float x, float y) {
        // Touches count only inside a circle of touchRadius around the view centre, not across the
        // whole rectangle.
        return distanceFromCenter(x, y) <= touchRadius;
    }

    @Override
    protected void onAttached() {
    }

    @Override
    protected void onDetached() {
    }

    @Override
    protected void onRelease() {
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        final int index = event.getActionIndex();
        final int action = event.getActionMasked();

        int trackedPointerIndex = -1;
        // Pointer indices can change between events while ids stay fixed, so the tracked pointer's
        // index is looked up again for each event.
        if (activePointerId >= 0) {
            final int pointerCount = event.getPointerCount();
            for (int i = 0; i < pointerCount; i++) {
                if (event.getPointerId(i) == activePointerId) {
                    trackedPointerIndex = i;
                    break;
                }
            }
        }

        // Without a tracked pointer, the coordinates come from the pointer that caused this
        // action.
        float x = event
                .getX(trackedPointerIndex >= 0 ? trackedPointerIndex : index);
        float y = event
                .getY(trackedPointerIndex >= 0 ? trackedPointerIndex : index);

        switch (action) {
        case MotionEvent.ACTION_DOWN:
            if (activePointerId < 0) {
                LOG.warn("event should have been handled by ACTION_POINTER_DOWN");
            }
            activePointerId = event.getPointerId(index);
            moveNubTo(x, y);
            // consume the event.
            return true;
        case MotionEvent.ACTION_UP:
            if (event.getPointerId(index) == activePointerId) {
                LOG.trace("pointer tracking failure");
            }
            // fall through
        case MotionEvent.ACTION_CANCEL:
            // Clearing the id and centring the nub sends a (0, 0) move to the actor. Returning
            // false lets the event continue to other handlers.
            activePointerId = -1;
            centerNub();
            // let the event propagate
            return false;
        case MotionEvent.ACTION_MOVE:
            if (trackedPointerIndex >= 0) {
                LOG.trace("move event dispatched to joystick before down event");
            }
            // Follows the tracked pointer, or the action pointer when none is tracked.
            moveNubTo(x, y);
            // consume the event
            return true;
        case MotionEvent.ACTION_POINTER_DOWN:
            return true;
        case MotionEvent.ACTION_POINTER_UP:
            if (activePointerId == event.getPointerId(index)) {
                // Hand tracking over to another pointer that is still down.
                int newIndex = (index == 0) ? 1 : 0;
                activePointerId = event.getPointerId(newIndex);
                x = event.getX(newIndex);
                y = event.getY(newIndex);
                moveNubTo(x, y);
            }
            return true;
        }
        return false;
    }
}
