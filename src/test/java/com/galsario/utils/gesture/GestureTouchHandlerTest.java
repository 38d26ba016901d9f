package com.galsario.utils.gesture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GestureTouchHandlerTest {
    private final List<String> calls = new ArrayList<>();
    private GestureTouchHandler handler;
    private long downTime;

    private class Recorder extends GestureTouchHandler.NoOpGestureListener {
        @Override
        public boolean onShowPress(MotionEvent e) {
            calls.add("showPress");
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            calls.add("tapUp");
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            calls.add("tapConfirmed");
            return true;
        }

        @Override
        public boolean onLongPress(MotionEvent e) {
            calls.add("longPress");
            return true;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            calls.add("dragStart");
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, float dx, float dy) {
            calls.add("drag");
            return true;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            calls.add("dragEnd");
            return true;
        }
    }

    @Before
    public void setUp() {
        handler = new GestureTouchHandler(RuntimeEnvironment.getApplication());
        handler.setGestureListener(new Recorder());
        downTime = SystemClock.uptimeMillis();
    }

    private void touch(int action, float x, float y) {
        MotionEvent e = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        handler.onTouch(null, e);
        e.recycle();
    }

    private void touch2(int action, float x0, float y0, float x1, float y1) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        float[][] xy = {{x0, y0}, {x1, y1}};
        for (int i = 0; i < 2; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[i][0];
            coords[i].y = xy[i][1];
        }
        MotionEvent e = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, 2, props, coords,
                0, 0, 1f, 1f, 0, 0, 0, 0);
        handler.onTouch(null, e);
        e.recycle();
    }

    private static void wait(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void tapIsConfirmedAfterTheDoubleTapWindow() {
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        touch(MotionEvent.ACTION_UP, 100, 100);
        assertEquals(List.of("showPress", "tapUp"), calls);

        wait(ViewConfiguration.getDoubleTapTimeout() + 10);
        assertEquals(List.of("showPress", "tapUp", "tapConfirmed"), calls);
    }

    @Test
    public void heldPressBecomesLongPressAndItsReleaseIsNoTap() {
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        wait(ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 10);
        touch(MotionEvent.ACTION_UP, 100, 100);
        wait(ViewConfiguration.getDoubleTapTimeout() + 10);

        assertEquals(List.of("showPress", "longPress"), calls);
    }

    @Test
    public void dragPastTheSlopStartsMovesAndEndsWithoutTap() {
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        touch(MotionEvent.ACTION_MOVE, 160, 100);
        touch(MotionEvent.ACTION_MOVE, 220, 100);
        touch(MotionEvent.ACTION_UP, 220, 100);
        wait(ViewConfiguration.getDoubleTapTimeout() + 10);

        assertEquals(List.of("showPress", "dragStart", "drag", "dragEnd"), calls);
    }

    @Test
    public void twoFingerTapReachesTheTapListenerOnRelease() {
        handler.setScrollEndListener(ev -> calls.add("twoFingerTap"));
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        touch2(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 200, 100);
        touch2(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 200, 100);
        assertTrue(!calls.contains("twoFingerTap"));
        touch(MotionEvent.ACTION_UP, 100, 100);

        assertEquals("twoFingerTap", calls.get(calls.size() - 1));
        assertTrue(!calls.contains("tapUp"));
    }

    @Test
    public void spreadingTwoFingersZoomsIn() {
        final List<Float> factors = new ArrayList<>();
        handler.setTapListener(new MultiTouchGestureDetector.ZoomListener() {
            @Override
            public void onZoomStart(MotionEvent ev) {
                calls.add("zoomStart");
            }

            @Override
            public void onZoom(MotionEvent ev, float factor) {
                factors.add(factor);
            }

            @Override
            public void onZoomEnd(MotionEvent ev) {
                calls.add("zoomEnd");
            }
        });
        touch(MotionEvent.ACTION_DOWN, 300, 300);
        touch2(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 300, 300, 400, 300);
        touch2(MotionEvent.ACTION_MOVE, 250, 300, 450, 300);
        touch2(MotionEvent.ACTION_MOVE, 200, 300, 500, 300);
        touch2(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 200, 300, 500, 300);

        assertTrue(calls.contains("zoomStart"));
        assertTrue(calls.contains("zoomEnd"));
        assertEquals(1.5f, factors.get(factors.size() - 1), 0.01f);
    }
}
