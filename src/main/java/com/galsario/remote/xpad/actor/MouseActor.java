/*
 * Turns one mouse action into MouseData sent to the host's input handler. The constructor maps the
 * event code to a press flag, a release flag and two fixed values; press and release each send
 * their flag through sendMouse. Button clicks get both a press and a release flag, while move,
 * wheel and special events have release set to NONE and so send only on press. setScale stores a
 * multiplier used for two of the flags.
 */
package com.galsario.remote.xpad.actor;

import android.annotation.SuppressLint;

import com.galsario.remote.session.input.SessionInputListener;
import com.galsario.remote.session.input.mouse.MouseData;
import com.galsario.remote.xpad.XPadHost;
import com.galsario.remote.xpad.profile.dao.ActionInfo;
import com.galsario.remote.xpad.profile.dao.EventCode;

public class MouseActor extends Actor {
    /**
     * Release code meaning no release event is sent.
     */
    public static final int NONE = 0;

    private final int pressCode, releaseCode;
    private final long firstValue, secondValue;
    /**
     * Used only when sending flag 9 or 11; any axis passed to setScale overwrites it.
     */
    private float scale = 1f;
    private final ActionInfo.Event event;
    private final SessionInputListener inputSender;

    public MouseActor(XPadHost host, ActionInfo.Event action) {
        this.event = action;
        this.inputSender = host.getInputHandler();
        EventCode eCode = action.eCode;
        switch (eCode) {
            case LEFT_BUTTON_CLICK: {
                pressCode = 1;
                releaseCode = 2;
                firstValue = secondValue = 0;
                break;
            }

            case MIDDLE_BUTTON_CLICK: {
                pressCode = 4;
                releaseCode = 5;
                firstValue = secondValue = 0;
                break;
            }

            case RIGHT_BUTTON_CLICK: {
                pressCode = 6;
                releaseCode = 7;
                firstValue = secondValue = 0;
                break;
            }

            case MOUSE_MOVE_TO:
            case MOUSE_MOVE_OFFSET: {
                pressCode = eCode.data;
                releaseCode = NONE;
                // For moves the stored values take data2 first, then data1; they are sent only
                // when the flag is not 9 or 11.
                firstValue = action.data2;
                secondValue = action.data1;
                break;
            }

            case MOUSE_WHEEL: {
                pressCode = eCode.data;
                releaseCode = NONE;
                firstValue = action.data1;
                secondValue = action.data2;
                break;
            }

            case SPECIAL_EVENT: {
                pressCode = 12;
                releaseCode = NONE;
                firstValue = action.data1;
                secondValue = action.data2;
                break;
            }

            // Any other code fails here, so a MouseActor is only ever built for the codes listed
            // above.
            default: {
                throw new IllegalArgumentException("invalid mouse event: " + action.eCode);
            }
        }
    }

    @SuppressLint("SwitchIntDef")
    private void sendMouse(int flag) {
        MouseData.MouseDataBuilder builder = new MouseData.MouseDataBuilder().setFlag(flag);

        // Flags 9 and 11 read the event's data1 and data2 at send time and scale them; for example
        // data1 10 with scale 1.5 sends X 15. Every other flag sends the values fixed at
        // construction.
        switch (flag) {
            case 9:
            case 11:
                inputSender.onMouseEvent(builder
                        .setX(event.data1 * scale)
                        .setY(event.data2 * scale)
                        .setEnabled(false)
                        .build());
                break;

            default:
                inputSender.onMouseEvent(builder
                        .setX(firstValue)
                        .setY(secondValue)
                        .build());
                break;
        }
    }

    @Override
    public void press() {
        // A zero or negative press code sends nothing.
        if (pressCode <= 0) return;
        sendMouse(pressCode);
    }

    @Override
    public void release() {
        // Only the three button clicks set a release code above NONE, so only they send on
        // release.
        if (releaseCode <= NONE) return;
        sendMouse(releaseCode);
    }

    @Override
    public void setScale(int axis, float scale) {
        this.scale = scale;
    }
}
