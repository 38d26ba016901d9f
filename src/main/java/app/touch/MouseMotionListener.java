/*
 * Turns mouse-like motion events into mouse data for the session input listener. Generic motion
 * turns button presses and releases into left-button down and up, and touch events turn drags into
 * moves: each historical sample is sent first, then the current point. Events that are not
 * mouse-like are left unconsumed for other listeners. Every mouse data built here uses pointer id
 * 0 and the event's view-relative coordinates.
 */
package app.touch;

import android.view.MotionEvent;
import android.view.View;

import com.galsario.remote.session.input.MotionEventUtils;
import com.galsario.remote.session.input.SessionInputListener;
import com.galsario.remote.session.input.mouse.MouseData;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Deprecated
public class MouseMotionListener extends MotionListeners.TouchAndMotionListener {
    private final Logger logger = LoggerFactory.getLogger("ST-Motion");

    private final SessionInputListener input;

    public MouseMotionListener(SessionInputListener input) {
        this.input = input;
    }

    @Override
    public final boolean onGenericMotion(View v, MotionEvent event) {
        MouseData.MouseDataBuilder mouseDataBuilder = new MouseData.MouseDataBuilder();
        // This check runs before the action switch, so hover and scroll events from a source that
        // is not mouse-like return false.
        if (!MotionEventUtils.isMouseLike(event)) {
            return false;
        }

        final int action = event.getActionMasked();
        // Hover and scroll events are consumed but produce no mouse data.
        switch (action) {
            case MotionEvent.ACTION_HOVER_MOVE:
            case MotionEvent.ACTION_SCROLL:
            case MotionEvent.ACTION_HOVER_ENTER:
            case MotionEvent.ACTION_HOVER_EXIT:
                return true;

            // Any button press becomes a left-button down, whichever button actually changed.
            case MotionEvent.ACTION_BUTTON_PRESS: {
                MouseData mouseData = mouseDataBuilder
                        .setFlag(MouseData.LBUTTON_DOWN)
                        .setX(event.getX())
                        .setY(event.getY())
                        .setPointerId(0)
                        .build();
                input.onMouseEvent(mouseData);
            }
            return true;

            // Likewise, any button release becomes a left-button up.
            case MotionEvent.ACTION_BUTTON_RELEASE: {
                MouseData mouseData = mouseDataBuilder
                        .setFlag(MouseData.LBUTTON_UP)
                        .setX(event.getX())
                        .setY(event.getY())
                        .setPointerId(0)
                        .build();
                input.onMouseEvent(mouseData);
            }
            return true;
        }

        // Other generic motion actions are not consumed.
        return false;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // One builder is reused for every move below; each setter overwrites the previous sample's
        // values before build.
        MouseData.MouseDataBuilder mouseDataBuilder = new MouseData.MouseDataBuilder();
        if (!MotionEventUtils.isMouseLike(event)) {
            return false;
        }
        //
        // Mouse button pressed, released
        //
        boolean handled = false;
        final int action = event.getActionMasked();
        // Down, up, move and cancel are consumed. Any other action returns false before any data
        // is sent.
        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_CANCEL:
                handled = true;
                break;

            default:
                return false;
        }

        //
        // Mouse move with button pressed
        //
        if (MotionEvent.ACTION_MOVE == action) {
            // Insert histories
            int numOfHistory = event.getHistorySize();
            // Only moves send data here; down, up and cancel are consumed silently, and presses
            // and releases are sent only from onGenericMotion. Samples go out oldest first, so 3
            // history entries produce 4 MOVE events in total.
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
            // The current point goes last, after all the history, so the final position sent is
            // the newest one.
            input.onMouseEvent(mouseData);
        }

        return handled;
    }
}
