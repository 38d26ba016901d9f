/*
 * Turns drag deltas from a track point into relative mouse events, optionally holding a button
 * while dragging. Mode 1 selects the left button, mode 2 the right, and any other mode none. The
 * first move of a drag sends button-down, then the scaled movement. A move of zero in both axes
 * sends button-up and re-arms the next press.
 */
package com.galsario.remote.xpad;

import com.galsario.remote.session.input.SessionInputListener;
import com.galsario.remote.session.input.mouse.MouseData;
import com.galsario.remote.xpad.actor.Actor;
import com.galsario.remote.xpad.profile.dao.EventCode;
import com.galsario.remote.xpad.profile.dao.TrackPointInfo;

public class TrackPadActor extends Actor {
    private final SessionInputListener inputChannel;
    private final float                sensitivity;
    private final EventCode            pressCode;
    private final EventCode            releaseCode;
    /**
     * True when the next move must send the press, so the first drag after construction presses.
     */
    private       boolean              buttonDown = true;

    public TrackPadActor(XPadHost host, TrackPointInfo info) {
        inputChannel = host.getInputHandler();
        sensitivity = info.getSensitivity();
        switch (info.getTpmode()) {
            case 1:
                pressCode = EventCode.LEFT_BUTTON_DOWN;
                releaseCode = EventCode.LEFT_BUTTON_UP;
                break;
            case 2:
                pressCode = EventCode.RIGHT_BUTTON_DOWN;
                releaseCode = EventCode.RIGHT_BUTTON_UP;
                break;
            default:
                pressCode = null;
                releaseCode = null;
                break;
        }
    }

    @Override
    public void move(float dx, float dy) {
        final MouseData.MouseDataBuilder builder = new MouseData.MouseDataBuilder();

        // The delta is truncated to a whole number before scaling; for example, dx 2.7 with
        // sensitivity 15 gives 2 × 15 / 10 = 3.
        int x1 = (int) ((long) dx * sensitivity / 10);
        int y1 = (int) ((long) dy * sensitivity / 10);
        if (buttonDown && pressCode != null) {
            final MouseData mouseEvent = builder
                    .setFlag(pressCode.data)
                    .setX(0)
                    .setY(0).build();
            inputChannel.onMouseEvent(mouseEvent);
            buttonDown = false;
        }

        final MouseData mouseEvent = new MouseData.MouseDataBuilder()
                .setFlag(11)
                .setX(x1)
                .setY(y1)
                .setEnabled(false).build();
        inputChannel.onMouseEvent(mouseEvent);

        if (dx == 0 && dy == 0 && releaseCode != null) {
            buttonDown = true;
            final MouseData mouseEndEvent = builder
                    .setFlag(releaseCode.data)
                    .setX(0)
                    .setY(0).build();
            inputChannel.onMouseEvent(mouseEndEvent);
        }
    }
}
