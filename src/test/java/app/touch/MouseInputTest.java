package app.touch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import app.zoom.ZoomController;

import com.galsario.remote.session.gesture.GestureOverlay;
import com.galsario.remote.session.input.RecordingInput;
import com.galsario.remote.session.input.mouse.MouseData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * A mouse plugged into the device, in a session in mouse mode: the session's motion listener (the one the session
 * presenter gives the picture for hover and wheel, and the one the gesture overlay chains its touches to) moves the
 * computer's pointer, presses its buttons and turns its wheel.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MouseInputTest {
    private final RecordingInput input = new RecordingInput();

    private static MotionEvent mouse(int action, float x, float y, int buttons, float wheel) {
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties()};
        props[0].toolType = MotionEvent.TOOL_TYPE_MOUSE;
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords()};
        coords[0].x = x;
        coords[0].y = y;
        coords[0].setAxisValue(MotionEvent.AXIS_VSCROLL, wheel);
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, 1, props, coords, 0, buttons, 1f, 1f, 0, 0, InputDevice.SOURCE_MOUSE, 0);
    }

    @Test
    public void theMouseMovesClicksAndScrollsTheComputer() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ZoomController zoom = new ZoomController();
        zoom.setSurfaceSize(1920, 1080);
        zoom.setVideoSize(1920, 1080);
        StylusMotionListener motion = new StylusMotionListener(input, zoom);
        GestureOverlay overlay = new GestureOverlay(new RelativeLayout(activity), 0, zoom, input);
        overlay.setMouseMode(true).apply();
        View.OnTouchListener touches = overlay.getTouchListener();

        motion.onGenericMotion(null, mouse(MotionEvent.ACTION_HOVER_MOVE, 300, 200, 0, 0));
        touches.onTouch(null, mouse(MotionEvent.ACTION_DOWN, 300, 200, MotionEvent.BUTTON_PRIMARY, 0));
        touches.onTouch(null, mouse(MotionEvent.ACTION_MOVE, 320, 210, MotionEvent.BUTTON_PRIMARY, 0));
        touches.onTouch(null, mouse(MotionEvent.ACTION_UP, 320, 210, 0, 0));
        motion.onGenericMotion(null, mouse(MotionEvent.ACTION_BUTTON_PRESS, 320, 210, MotionEvent.BUTTON_SECONDARY, 0));
        motion.onGenericMotion(null, mouse(MotionEvent.ACTION_HOVER_MOVE, 320, 210, MotionEvent.BUTTON_SECONDARY, 0));
        motion.onGenericMotion(null, mouse(MotionEvent.ACTION_BUTTON_RELEASE, 320, 210, 0, 0));
        motion.onGenericMotion(null, mouse(MotionEvent.ACTION_HOVER_MOVE, 320, 210, 0, 0));
        motion.onGenericMotion(null, mouse(MotionEvent.ACTION_SCROLL, 320, 210, 0, 1f));

        // hover moves the pointer; the left button drags; the right button clicks; one wheel notch up scrolls (-120)
        assertEquals(List.of("mouse " + MouseData.MOVE, "mouse " + MouseData.LBUTTON_DOWN, "mouse " + MouseData.MOVE,
                "mouse " + MouseData.LBUTTON_UP, "mouse " + MouseData.RBUTTON_DOWN, "mouse " + MouseData.MOVE,
                "mouse " + MouseData.RBUTTON_UP, "mouse " + MouseData.MOVE, "mouse " + MouseData.WHEELMOVE), input.sent);
        assertArrayEquals(new float[]{300, 200}, input.mousePositions.get(1), 0.5f);
        assertArrayEquals(new float[]{320, 210}, input.mousePositions.get(3), 0.5f);
        assertArrayEquals(new float[]{0, -120}, input.mousePositions.get(8), 0.5f);
    }
}
