package com.galsario.remote.detector;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

/**
 * The idle timer of the signed-in screens (BaseActivity): no input for the idle time makes the
 * screen idle, then the timeout follows; input restarts the countdown; stop ends it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ActivityMonitorTest {
    private final StringBuilder events = new StringBuilder();
    private final ActivityMonitor monitor = new ActivityMonitor().setListener(new ActivityDetector.ActivityListener() {
        @Override
        public void onActive() {
            events.append("A");
        }

        @Override
        public void onIdle() {
            events.append("I");
        }

        @Override
        public void onTimeout() {
            events.append("T");
        }
    });

    private static void waitMillis(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void idleThenTimeout() {
        monitor.start(1000, 500);
        waitMillis(999);
        assertEquals(ActivityDetector.ActivityState.ACTIVE, monitor.getState());
        waitMillis(1);
        assertEquals(ActivityDetector.ActivityState.IDLE, monitor.getState());
        waitMillis(500);
        assertEquals(ActivityDetector.ActivityState.TIMEOUT, monitor.getState());
        // Input after the timeout brings the screen back.
        monitor.onActivity();
        assertEquals(ActivityDetector.ActivityState.ACTIVE, monitor.getState());
        assertEquals("ITA", events.toString());
    }

    @Test
    public void withoutTimeoutInputWhileIdleStartsTheNextIdle() {
        // as the signed-in screens start it: idle alone, no timeout
        monitor.start(1000, -1);
        waitMillis(1000);
        monitor.onActivity();
        assertEquals(ActivityDetector.ActivityState.ACTIVE, monitor.getState());
        waitMillis(1000);
        assertEquals("IAI", events.toString());
    }

    @Test
    public void inputRestartsCountdownAndStopEndsIt() {
        monitor.start(1000, 500);
        waitMillis(800);
        monitor.onActivity();
        waitMillis(800);
        assertEquals(ActivityDetector.ActivityState.ACTIVE, monitor.getState());
        waitMillis(200);
        assertEquals(ActivityDetector.ActivityState.IDLE, monitor.getState());
        // Input while idle, with the timeout pending, brings the screen back.
        monitor.onActivity();
        assertEquals(ActivityDetector.ActivityState.ACTIVE, monitor.getState());

        monitor.stop();
        waitMillis(5000);
        assertEquals(ActivityDetector.ActivityState.ACTIVE, monitor.getState());
        assertEquals("IA", events.toString());
    }
}
