package com.galsario.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;

import com.galsario.remote.pad.v2.R;
import com.galsario.remote.session.input.stylus.SessionStylusBean;
import com.galsario.remote.whiteboard.WhiteboardConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.List;

/**
 * Pens on a tablet on the session screen (the main screen's connect, the engine stand-in, a computer on loopback): a
 * stroke on the whiteboard the toolbar's options open, once the computer's whiteboard has started and switched its
 * canvas on, reaches the computer as a left-button drag; a stylus on the session's picture reaches it as stylus input
 * with its pressure.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RemoteApp.class, qualifiers = "sw600dp-land")
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SessionPenInputTest extends SessionScreenCase {
    /** Sends the screen a touch at this point of the view, with its tool. */
    private void touch(View view, int action, float x, float y, int tool) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties pointer = new MotionEvent.PointerProperties();
        pointer.toolType = tool;
        MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
        coords.x = at[0] + x;
        coords.y = at[1] + y;
        coords.pressure = 0.5f;
        MotionEvent event = MotionEvent.obtain(now, now, action, 1, new MotionEvent.PointerProperties[]{pointer},
                new MotionEvent.PointerCoords[]{coords}, 0, 0, 1f, 1f, 0, 0,
                tool == MotionEvent.TOOL_TYPE_STYLUS ? InputDevice.SOURCE_STYLUS : InputDevice.SOURCE_TOUCHSCREEN, 0);
        screen.dispatchTouchEvent(event);
        event.recycle();
        StartRunner.idle();
    }

    @Test
    public void aStrokeOnTheWhiteboardReachesTheComputer() throws Exception {
        computersPicture();
        // the options panel -> whiteboard (message 110): the whiteboard plugin's start request, which the computer accepts
        tap(R.id.action_six);
        tap(resources.AppResourceIds.id.s5);
        assertEquals("cmd 0 21 0 1", receive("cmd 0 21"));
        WhiteboardConstants.PluginFeatureCmd accepted = new WhiteboardConstants.PluginFeatureCmd();
        accepted.cliFeatMust = 2;
        LoopbackComputer.command(computer.commands, 0, 21, 0, 1, accepted.toBytes());
        assertEquals("cmd 0 21 1 1", receive("cmd 0 21"));
        LoopbackComputer.command(computer.commands, 0, 21, 1, 1, accepted.toBytes());
        assertEquals("cmd 16 1 0 0", receive("cmd 16"));

        // the computer's whiteboard reports it runs (mode 0, streamer state on), then switches its canvas on (mode 1)
        WhiteboardConstants.ToolbarStateCmd on = new WhiteboardConstants.ToolbarStateCmd();
        on.state = 1;
        on.data[0] = 1;
        LoopbackComputer.command(computer.commands, 16, 1, 0x8000, 0, on.toBytes());
        LoopbackComputer.command(computer.commands, 16, 1, 0, 1, on.toBytes());
        View canvas = null;
        for (int i = 0; i < 250 && (canvas == null || !canvas.isShown()); i++) {
            Thread.sleep(20);
            StartRunner.idle();
            canvas = screen.getWindow().getDecorView().findViewById(R.id.wb_canvas);
        }
        assertTrue(canvas.isShown());

        // a stroke with the pen on the board
        View board = (View) screen.getWindow().getDecorView().findViewById(R.id.wb_canvas_container).getParent();
        // (the computer's 160x120 picture is fitted into the board)
        touch(board, MotionEvent.ACTION_DOWN, 100, 100, MotionEvent.TOOL_TYPE_FINGER);
        touch(board, MotionEvent.ACTION_MOVE, 150, 120, MotionEvent.TOOL_TYPE_FINGER);
        touch(board, MotionEvent.ACTION_MOVE, 200, 150, MotionEvent.TOOL_TYPE_FINGER);
        touch(board, MotionEvent.ACTION_UP, 200, 150, MotionEvent.TOOL_TYPE_FINGER);
        // the pen drags with the left button at the computer: down (5) where the stroke leaves its start, move (10), up (6)
        // at its end, in the computer's pixels (y << 16 | x)
        assertEquals(List.of("mouse 5 0 " + (45 << 16 | 48), "mouse 10 0 " + (56 << 16 | 66), "mouse 6 0 " + (56 << 16 | 66)),
                List.of(receive("mouse"), receive("mouse"), receive("mouse")));
    }

    @Test
    public void aStylusOnTheSessionPictureReachesTheComputer() throws Exception {
        View picture = computersPicture();
        touch(picture, MotionEvent.ACTION_DOWN, 100, 200, MotionEvent.TOOL_TYPE_STYLUS);
        touch(picture, MotionEvent.ACTION_MOVE, 110, 210, MotionEvent.TOOL_TYPE_STYLUS);
        touch(picture, MotionEvent.ACTION_UP, 110, 210, MotionEvent.TOOL_TYPE_STYLUS);

        // the pen comes down (a new pointer), moves and lifts on the computer's 160x120 picture, each with its
        // pressure (0.5)
        assertEquals(List.of("stylus 29 75 " + (SessionStylusBean.CONTROL_POINTER_FLAG_DOWN | SessionStylusBean.CONTROL_POINTER_FLAG_NEW) + " 500",
                "stylus 33 78 " + SessionStylusBean.CONTROL_POINTER_FLAG_UPDATE + " 500",
                "stylus 33 78 " + SessionStylusBean.CONTROL_POINTER_FLAG_UP + " 500"),
                List.of(receive("stylus"), receive("stylus"), receive("stylus")));
    }
}
