/*
 * Turns stylus and mouse input on a view into session input. Stylus contacts become stylus events,
 * stylus and mouse hover become mouse moves, mouse scroll becomes wheel data, and button changes
 * become single mouse button flags. The touch path and the generic motion path share the
 * buttonState bits through handleButtons. Each path keeps a copy of the last press it accepted
 * inside the zoom model's bounds, so a gesture that starts inside is still handled after it
 * leaves. Outside the bounds, with no such press saved, events go unconsumed.
 */
package app.touch;

import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.galsario.remote.session.input.MotionEventUtils;
import com.galsario.remote.session.input.SessionInputListener;
import com.galsario.remote.session.input.mouse.MouseData;
import com.galsario.remote.session.input.stylus.MotionEventConverter;
import com.galsario.remote.session.input.stylus.StylusEvent;
import com.galsario.remote.utils.MotionUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.zoom.ZoomController;
import app.zoom.ZoomModel;

public class StylusMotionListener extends MotionListeners.TouchAndMotionListener {
    private final static boolean DEBUG = false;

    private final Logger logger = LoggerFactory.getLogger("ST-Motion");

    private final SessionInputListener input;

    /**
     * When null, the bounds check always fails: every press is saved and no event is dropped as
     * out of bounds.
     */
    private final @Nullable
    ZoomController inputController;

    // state
    private MotionEvent lastTouchEvent;
    /**
     * Private copies made with MotionEvent.obtain, recycled when replaced or on release or up. A
     * null value means no press is being tracked.
     */
    private MotionEvent lastHoverEvent;
    /**
     * Button bits seen in the previous event on either path, starting at 0; handleButtons compares
     * each event against them.
     */
    private int buttonState;

    public StylusMotionListener(SessionInputListener input, final @Nullable ZoomController inputController) {
        this.input = input;
        this.inputController = inputController;
    }

    /**
     * True when the event lies outside the zoom model's bounds; false for a null event or when no
     * controller is set.
     */
    private boolean isInTouchRegion(MotionEvent motionEvent) {
        if (motionEvent == null) {
            return false;
        }
        if (inputController == null) {
            return false;
        }
        ZoomModel model = inputController.getModel();
        return model.isOutOfBounds(motionEvent.getX(), motionEvent.getY());
    }

    private boolean handleButtons(MotionEvent event, boolean isTouch) {
        int current = event.getButtonState();
        // Bits set now but not before are presses, and bits set before but not now are releases.
        // For example, previous PRIMARY with current SECONDARY gives changedOn SECONDARY and
        // changedOff PRIMARY.
        int changedOn = ~buttonState & current;
        int changedOff = buttonState & ~current;
        // Saved before mapping, so the next event on either path is compared against this state
        // even if no flag is sent.
        buttonState = current;

        // Map pressed and released buttons to mouse flags, a release overrides a press
        int action = MouseData.NONE;
        // Later checks overwrite earlier ones and releases are checked after presses, so at most
        // one flag goes out per call. In the example above, LBUTTON_UP is sent and the
        // right-button press is dropped.
        if (0 != (changedOn & MotionEvent.BUTTON_PRIMARY)) {
            action = MouseData.LBUTTON_DOWN;
        }
        if (0 != (changedOn & MotionEvent.BUTTON_TERTIARY)) {
            action = MouseData.MBUTTON_DOWN;
        }
        if (0 != (changedOn & MotionEvent.BUTTON_SECONDARY)) {
            action = MouseData.RBUTTON_DOWN;
        }
        // The back and stylus primary buttons map to the right button, the same as the secondary
        // button.
        if (0 != (changedOn & MotionEvent.BUTTON_BACK)) {
            action = MouseData.RBUTTON_DOWN;
        }
        if (0 != (changedOn & MotionEvent.BUTTON_STYLUS_PRIMARY)) {
            action = MouseData.RBUTTON_DOWN;
        }

        if (0 != (changedOff & MotionEvent.BUTTON_PRIMARY)) {
            action = MouseData.LBUTTON_UP;
        }
        if (0 != (changedOff & MotionEvent.BUTTON_TERTIARY)) {
            action = MouseData.MBUTTON_UP;
        }
        if (0 != (changedOff & MotionEvent.BUTTON_SECONDARY)) {
            action = MouseData.RBUTTON_UP;
        }
        if (0 != (changedOff & MotionEvent.BUTTON_BACK)) {
            action = MouseData.RBUTTON_UP;
        }
        if (0 != (changedOff & MotionEvent.BUTTON_STYLUS_PRIMARY)) {
            action = MouseData.RBUTTON_UP;
        }

        // Returns true only when a flag was sent, at the event's position.
        if (action != MouseData.NONE) {
            MouseData mouseData = new MouseData.MouseDataBuilder()
                    .setFlag(action)
                    .setX(event.getX())
                    .setY(event.getY())
                    .setPointerId(0)
                    .build();
            input.onMouseEvent(mouseData);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public final boolean onGenericMotion(View v, MotionEvent event) {
        final int action = event.getActionMasked();

        // Track button press and release, the event held before the update decides below
        MotionEvent hoverEvent = lastHoverEvent;
        // A press replaces any saved copy, and a new copy is kept only when the press is inside
        // the bounds. The local variable is refreshed so the check below sees the new value.
        if (MotionEvent.ACTION_BUTTON_PRESS == action) {
            if (hoverEvent != null) {
                hoverEvent.recycle();
            }
            if (!isInTouchRegion(event)) {
                lastHoverEvent = MotionEvent.obtain(event);
            } else {
                lastHoverEvent = null;
            }
            hoverEvent = lastHoverEvent;
        } else if (MotionEvent.ACTION_BUTTON_RELEASE == action && hoverEvent != null) {
            // A release frees the saved copy, but the local variable still refers to it, so this
            // release passes the bounds check below.
            hoverEvent.recycle();
            lastHoverEvent = null;
        }

        // Example: press inside, drag outside, release outside; the release is still handled
        // because the press was saved. A hover outside the bounds with nothing saved returns
        // false.
        if (isInTouchRegion(event) && hoverEvent == null) {
            return false;
        }

        MouseData.MouseDataBuilder mouseDataBuilder = new MouseData.MouseDataBuilder();
        boolean isStylus = MotionEventUtils.isStylusTool(event);
        boolean isMouse = MotionEventUtils.isMouseLike(event);
        // Stylus is tested before mouse, so an event that matches both takes the stylus branch,
        // and scroll from a stylus falls through to false.
        if (isStylus) {
            switch (action) {
                case MotionEvent.ACTION_HOVER_MOVE: {
                    // Button changes are sent before the moves, and whether one is sent does not
                    // change the true return.
                    handleButtons(event, false);
                    // Insert histories
                    int numOfHistory = event.getHistorySize();
                    // Historical samples are sent oldest first, then the current point; 2 history
                    // entries give 3 MOVE events.
                    for (int i = 0; i < numOfHistory; i++) {
                        MouseData mouseData = mouseDataBuilder
                                .setFlag(MouseData.MOVE)
                                .setX(event.getHistoricalX(i))
                                .setY(event.getHistoricalY(i))
                                .setPointerId(0)
                                .build();
                        input.onMouseEvent(mouseData);
                    }

                    // Last point
                    MouseData mouseData = mouseDataBuilder
                            .setFlag(MouseData.MOVE)
                            .setX(event.getX())
                            .setY(event.getY())
                            .setPointerId(0)
                            .build();
                    input.onMouseEvent(mouseData);
                    return true;
                }

                case MotionEvent.ACTION_HOVER_ENTER:
                case MotionEvent.ACTION_HOVER_EXIT:
                case MotionEvent.ACTION_BUTTON_PRESS:
                case MotionEvent.ACTION_BUTTON_RELEASE:
                    // Consumed without sending data. Presses and releases reach the session only
                    // as button-state changes seen in hover moves and touches.
                    return true;
            }
        } else if (isMouse) {
            switch (action) {
                case MotionEvent.ACTION_HOVER_MOVE: {
                    handleButtons(event, false);
                    // handleButtons has already run, so button changes from a stylus-source device
                    // are still sent even though the move is dropped.
                    if (MotionEventUtils.hasSourceBits(event.getSource(), InputDevice.SOURCE_STYLUS)) {
                        // hover moves from a stylus source are not forwarded as mouse moves
                        logger.warn("ignore stylus device hover move");
                        return false;
                    }
                    // Insert histories
                    int numOfHistory = event.getHistorySize();
                    for (int i = 0; i < numOfHistory; i++) {
                        MouseData mouseData = mouseDataBuilder
                                .setFlag(MouseData.MOVE)
                                .setX(event.getHistoricalX(i))
                                .setY(event.getHistoricalY(i))
                                .setPointerId(0)
                                .build();
                        input.onMouseEvent(mouseData);
                    }

                    // Last point
                    MouseData mouseData = mouseDataBuilder
                            .setFlag(MouseData.MOVE)
                            .setX(event.getX())
                            .setY(event.getY())
                            .setPointerId(0)
                            .build();
                    input.onMouseEvent(mouseData);
                    return true;
                }

                case MotionEvent.ACTION_SCROLL: {
                    // Scroll axes are normalized, rounded and negated, so a normalized vertical
                    // value of 1.0 becomes -1. The x and y fields carry the horizontal and
                    // vertical amounts, not a position.
                    int hScroll = -Math.round(MotionUtils.normalize(event.getAxisValue(MotionEvent.AXIS_HSCROLL)));
                    int vScroll = -Math.round(MotionUtils.normalize(event.getAxisValue(MotionEvent.AXIS_VSCROLL)));
                    MouseData mouseData = mouseDataBuilder
                            .setFlag(MouseData.WHEELMOVE)
                            .setX(hScroll)
                            .setY(vScroll)
                            .setEnabled(false)
                            .build();
                    input.onMouseEvent(mouseData);
                    return true;
                }
                case MotionEvent.ACTION_HOVER_ENTER:
                case MotionEvent.ACTION_HOVER_EXIT:
                case MotionEvent.ACTION_BUTTON_PRESS:
                case MotionEvent.ACTION_BUTTON_RELEASE:
                    return true;
            }
        }
        // Other actions, and events that are neither stylus nor mouse-like, are not consumed.
        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The action is not masked, so only plain ACTION_DOWN and ACTION_UP match the tracking
        // below; pointer-down and pointer-up actions do not.
        final int action = event.getAction();

        // Track ACTION_DOWN and ACTION_UP, the event held before the update decides below
        MotionEvent touchEvent = lastTouchEvent;
        // Works like the hover press tracking: a down inside the bounds is saved, so its later
        // moves and its up are handled even outside the bounds.
        if (MotionEvent.ACTION_DOWN == action) {
            if (touchEvent != null) {
                touchEvent.recycle();
            }
            if (!isInTouchRegion(event)) {
                lastTouchEvent = MotionEvent.obtain(event);
            } else {
                lastTouchEvent = null;
            }
            touchEvent = lastTouchEvent;
        } else if (MotionEvent.ACTION_UP == action && touchEvent != null) {
            touchEvent.recycle();
            lastTouchEvent = null;
        }

        if (isInTouchRegion(event) && touchEvent == null) {
            return false;
        }

        MouseData.MouseDataBuilder mouseDataBuilder = new MouseData.MouseDataBuilder();
        boolean isStylus = MotionEventUtils.isStylusTool(event);
        boolean isMouse = MotionEventUtils.isMouseLike(event);
        boolean isMouseTool = MotionEventUtils.isMouseTool(event);
        if (isStylus) {
            // Of the converted history, only the entry at length/2 - 1 is sent: 5 entries send
            // index 1, 6 entries send index 2, and a single entry sends none.
            StylusEvent[] events = MotionEventConverter.historicalEvents(event);
            if (events != null) {
                if (events.length / 2 > 0) {
                    input.onStylusEvent(events[events.length / 2 - 1]);
                    logger.trace("insert histories, ignore size:{}", events.length - 1);
                }
            }
            // The current sample is sent when it converts; stylus touches return true even if
            // nothing was sent.
            StylusEvent stylusEvent = MotionEventConverter.toStylusEvent(event);
            if (stylusEvent != null) {
                input.onStylusEvent(stylusEvent);
            }
            return true;
        } else if (isMouse) {
            // Mouse-like touches continue only for down, up, move and cancel; other actions, and
            // any other kind of tool, return false.
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_MOVE:
                case MotionEvent.ACTION_CANCEL:
                    break;

                default:
                    return false;
            }
        } else {
            return false;
        }

        // Button changes in touch events are sent here too, sharing buttonState with the hover
        // path.
        boolean handled = handleButtons(event, true);
        // Only a mouse tool sends move data; other mouse-like sources send only button changes. A
        // move with 2 history entries sends 3 MOVE events.
        if (isMouseTool && MotionEvent.ACTION_MOVE == action) {
            // Insert histories
            int numOfHistory = event.getHistorySize();
            for (int i = 0; i < numOfHistory; i++) {
                MouseData mouseData = mouseDataBuilder
                        .setFlag(MouseData.MOVE)
                        .setX(event.getHistoricalX(i))
                        .setY(event.getHistoricalY(i))
                        .setPointerId(0)
                        .build();
                input.onMouseEvent(mouseData);
            }

            // Last point
            MouseData mouseData = mouseDataBuilder
                    .setFlag(MouseData.MOVE)
                    .setX(event.getX())
                    .setY(event.getY())
                    .setPointerId(0)
                    .build();
            input.onMouseEvent(mouseData);
            handled = true;
        }
        // False when no button changed and no move was sent, for example a mouse-like down with
        // unchanged buttons.
        return handled;
    }
}
