package com.galsario.remote.session.trackpad;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

import app.zoom.ZoomController;

import com.galsario.remote.bean.ServerInfoBean;
import com.galsario.remote.pad.v2.R;
import com.galsario.remote.session.input.RecordingInput;
import com.galsario.remote.session.input.mouse.MouseData;
import com.galsario.remote.utils.SparseCounter;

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
public class TrackpadControllerTest {
    private final RecordingInput input = new RecordingInput();
    private TrackpadController trackpad;
    private View touchArea;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RelativeLayout root = new RelativeLayout(activity);
        activity.setContentView(root);
        SharedPreferences prefs = activity.getSharedPreferences("trackpad", Context.MODE_PRIVATE);
        ZoomController zoom = new ZoomController();
        zoom.setSurfaceSize(1920, 1080);
        zoom.setVideoSize(1920, 1080);

        trackpad = new TrackpadController(new Handler(Looper.getMainLooper()), new TrackpadPreferences2(prefs));
        trackpad.init(root, new ServerInfoBean(), zoom, new SparseCounter(zoom), prefs, input);
        trackpad.setValue(TrackpadPreferences.TrackpadOption.MOUSEPANEL, 0);
        trackpad.show();
        shadowOf(Looper.getMainLooper()).idle();
        touchArea = root.findViewById(R.id.trackpad_touch_area);
    }

    private void touch(int action, float x, float y) {
        touch(touchArea, action, x, y);
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(e);
        e.recycle();
    }

    /** The mouse panel's on-screen key whose image has this id (the panel is switched on in the test). */
    private View mouseKey(int imageId) {
        return touchArea.getRootView().findViewById(imageId);
    }

    @Test
    public void draggingMovesTheCursorRelatively() {
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        touch(MotionEvent.ACTION_MOVE, 140, 100);
        touch(MotionEvent.ACTION_MOVE, 180, 100);
        touch(MotionEvent.ACTION_MOVE, 220, 100);
        touch(MotionEvent.ACTION_UP, 220, 100);

        assertTrue(input.sent.toString(), input.sent.contains("mouse " + MouseData.MOVE));
        float[] first = input.mousePositions.get(0);
        float[] last = input.mousePositions.get(input.mousePositions.size() - 1);
        assertTrue(last[0] > first[0]);
        assertEquals(first[1], last[1], 0.5f);
    }

    @Test
    public void aFlingLeavesTheSessionCursorWhereTheClickGoes() {
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i <= 4; i++) {
            MotionEvent e = MotionEvent.obtain(t, t + i * 10, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 100 + i * 40, 100, 0);
            touchArea.dispatchTouchEvent(e);
            e.recycle();
        }
        MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 260, 100, 0);
        touchArea.dispatchTouchEvent(up);
        up.recycle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        touch(MotionEvent.ACTION_DOWN, 500, 500);
        touch(MotionEvent.ACTION_UP, 500, 500);

        int click = input.sent.indexOf("mouse " + MouseData.LBUTTON_DOWN);
        int lastMove = input.sent.lastIndexOf("mouse " + MouseData.MOVE);
        assertTrue(input.sent.toString(), lastMove >= 0 && lastMove < click);
        assertArrayEquals(input.mousePositions.get(click), input.mousePositions.get(lastMove), 0.001f);
    }

    @Test
    public void tapClicksWhereTheCursorIs() {
        touch(MotionEvent.ACTION_DOWN, 500, 500);
        touch(MotionEvent.ACTION_UP, 500, 500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout() + 100));

        assertEquals(List.of("mouse " + MouseData.LBUTTON_DOWN, "mouse " + MouseData.LBUTTON_UP), input.sent);
    }

    @Test
    public void mousePanelKeysClickAndALongPressHoldsTheLeftButton() {
        trackpad.setValue(TrackpadPreferences.TrackpadOption.MOUSEPANEL, 1);
        shadowOf(Looper.getMainLooper()).idle();
        input.sent.clear();

        View right = mouseKey(R.id.icon_row_icon);
        touch(right, MotionEvent.ACTION_DOWN, 5, 5);
        touch(right, MotionEvent.ACTION_UP, 5, 5);
        List<String> rightClick = List.copyOf(input.sent);
        assertEquals(List.of("mouse " + MouseData.RBUTTON_DOWN, "mouse " + MouseData.RBUTTON_UP),
                rightClick.subList(rightClick.size() - 2, rightClick.size()));

        View left = mouseKey(R.id.pair_image_view);
        input.sent.clear();
        touch(left, MotionEvent.ACTION_DOWN, 5, 5);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        touch(left, MotionEvent.ACTION_UP, 5, 5);
        assertEquals("held for dragging", "mouse " + MouseData.LBUTTON_DOWN, input.sent.get(input.sent.size() - 1));
        assertTrue(left.isSelected());

        touch(left, MotionEvent.ACTION_DOWN, 5, 5);
        touch(left, MotionEvent.ACTION_UP, 5, 5);
        assertEquals("the next tap lets go", "mouse " + MouseData.LBUTTON_UP, input.sent.get(input.sent.size() - 1));
        assertFalse(left.isSelected());
    }

    @Test
    public void settingsAreClampedToTheirRange() {
        trackpad.setValue(TrackpadPreferences.TrackpadOption.SENSITIVITY, 150);
        trackpad.setValue(TrackpadPreferences.TrackpadOption.ACCELERATION, -5);

        assertEquals(100, trackpad.getValue(TrackpadPreferences.TrackpadOption.SENSITIVITY));
        assertEquals(0, trackpad.getValue(TrackpadPreferences.TrackpadOption.ACCELERATION));
    }
}
