package com.galsario.remote.session.gesture;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

import app.zoom.ZoomController;

import com.galsario.remote.session.input.RecordingInput;
import com.galsario.remote.session.input.mouse.MouseData;
import com.galsario.remote.session.input.stylus.StylusEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GestureOverlayTest {
    private final RecordingInput input = new RecordingInput();
    private GestureOverlay overlay;
    private ZoomController zoom;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RelativeLayout container = new RelativeLayout(activity);
        zoom = new ZoomController();
        zoom.setSurfaceSize(1920, 1080);
        zoom.setVideoSize(640, 480);
        overlay = new GestureOverlay(container, 0, zoom, input);
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        overlay.getTouchListener().onTouch(null, e);
        e.recycle();
    }

    private void pen(int action, float x, float y) {
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties()};
        props[0].toolType = MotionEvent.TOOL_TYPE_STYLUS;
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords()};
        coords[0].x = x;
        coords[0].y = y;
        coords[0].pressure = 0.5f;
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, 1, props, coords, 0, 0, 1f, 1f, 0, 0,
                InputDevice.SOURCE_STYLUS, 0);
        overlay.getTouchListener().onTouch(null, e);
        e.recycle();
    }

    /** Two fingers at the given distance either side of the picture's centre, in one event. */
    private void pinch(int action, float halfSpread) {
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        for (int i = 0; i < 2; i++) {
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i].x = 960 + (i == 0 ? -halfSpread : halfSpread);
            coords[i].y = 540;
            coords[i].pressure = 1f;
            coords[i].size = 1f;
        }
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, 2, props, coords, 0, 0, 1f, 1f, 0, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0);
        overlay.getTouchListener().onTouch(null, e);
        e.recycle();
    }

    @Test
    public void spreadingTwoFingersZoomsThePictureIn() {
        float fitted = zoom.getModel().getRatio();
        touch(MotionEvent.ACTION_DOWN, 860, 540);
        pinch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100);
        for (float half = 120; half <= 400; half += 20) {
            pinch(MotionEvent.ACTION_MOVE, half);
        }
        assertTrue(zoom.getModel().getRatio() > fitted);
        assertTrue("a local pinch stays on this device", input.sent.isEmpty());
    }

    @Test
    public void tapOnTheDesktopClicksTheLeftButton() {
        touch(MotionEvent.ACTION_DOWN, 960, 540);
        touch(MotionEvent.ACTION_UP, 960, 540);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout() + 10));

        assertEquals(List.of("mouse " + MouseData.LBUTTON_DOWN, "mouse " + MouseData.LBUTTON_UP), input.sent);
    }

    @Test
    public void tapBesideTheRemotePictureSendsNothing() {
        touch(MotionEvent.ACTION_DOWN, 100, 540);
        touch(MotionEvent.ACTION_UP, 100, 540);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout() + 10));

        assertTrue(input.sent.isEmpty());
    }

    @Test
    public void multiTouchModePassesEachContactThrough() {
        overlay.setTouchEnabled(true).setRemotePinch(true).apply();

        touch(MotionEvent.ACTION_DOWN, 960, 540);
        touch(MotionEvent.ACTION_MOVE, 970, 540);
        touch(MotionEvent.ACTION_UP, 970, 540);

        assertEquals(List.of("touch 1", "touch 2", "touch 3"), input.sent);
    }

    @Test
    public void penStrokeGoesOutAsStylusEventsNotClicks() {
        pen(MotionEvent.ACTION_DOWN, 960, 540);
        pen(MotionEvent.ACTION_MOVE, 970, 545);
        pen(MotionEvent.ACTION_UP, 970, 545);

        assertEquals(List.of("stylus " + StylusEvent.ACTION_DOWN, "stylus " + StylusEvent.ACTION_MOVE,
                "stylus " + StylusEvent.ACTION_UP), input.sent);
    }

    @Test
    public void mouseModeLeavesTouchesToTheMouseListener() {
        overlay.setMouseMode(true).apply();

        touch(MotionEvent.ACTION_DOWN, 960, 540);
        touch(MotionEvent.ACTION_UP, 960, 540);

        assertTrue(input.sent.isEmpty());
    }

    @Test
    public void annotatingDrawsALeftButtonDragOnTheComputer() {
        // the overlay laid out over the picture, as on the session screen (an unmeasured one takes every touch for an edge)
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RelativeLayout container = new RelativeLayout(activity);
        overlay = new GestureOverlay(container, 0, zoom, input);
        container.measure(View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY));
        container.layout(0, 0, 1920, 1080);
        overlay.setAnnotation(true).apply();

        touch(MotionEvent.ACTION_DOWN, 900, 500);
        touch(MotionEvent.ACTION_MOVE, 950, 520);
        touch(MotionEvent.ACTION_MOVE, 1000, 540);
        touch(MotionEvent.ACTION_UP, 1000, 540);

        // the pen goes down where the stroke starts, moves and lifts where it ends
        assertEquals(List.of("mouse " + MouseData.LBUTTON_DOWN, "mouse " + MouseData.MOVE, "mouse " + MouseData.LBUTTON_UP), input.sent);
        assertArrayEquals(new float[]{900, 500}, input.mousePositions.get(0), 0.5f);
        assertArrayEquals(new float[]{1000, 540}, input.mousePositions.get(2), 0.5f);
    }
}
