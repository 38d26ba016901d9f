/*
 * Turns benchmark samples into periodic session heartbeats. As a benchmark listener, it collects
 * ping, fps and combined video and audio bandwidth in three windows of period entries. When the
 * ping window fills, it emits a heartbeat with the averages, clears the windows and starts over.
 * onStop emits a final heartbeat covering the time since the last one. Each heartbeat fills the
 * optional SessionHeartbeatEntry, reports it through TrackingHelper and calls the optional
 * HeartbeatListener.
 */
package com.galsario.remote.detector;

import com.galsario.remote.bean.BenchmarkBean;
import com.galsario.remote.session.TrackingHelper;
import com.galsario.remote.tracking.SessionHeartbeatEntry;

import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HeartbeatDetector extends BenchmarkDetector.BenchmarkListenerAdapter {

    private final Logger logger = LoggerFactory.getLogger("ST-Heartbeat");

    /**
     * 300, the seconds in five minutes; it is the window size, which matches the heartbeat length
     * in seconds when samples arrive once per second, as with DefaultBenchmarkDetector's 1000 ms
     * interval.
     */
    private static final int DEFAULT_PERIOD_SECONDS = (int) TimeUnit.MINUTES.toSeconds(5);

    private HeartbeatCallback.HeartbeatListener callback;
    private SessionHeartbeatEntry sessionEntry;
    private final IntegerWindow pingWindow;
    private final NumberWindow<Float> fpsWindow;
    private final NumberWindow<Float> bandwidthWindow;

    private final int periodSeconds;
    /**
     * Wall-clock time of construction or of the last heartbeat; onStop measures the final duration
     * from it.
     */
    private long lastHeartbeatMillis;

    public HeartbeatDetector(int period) {
        super();
        if (period <= 0) {
            throw new IllegalArgumentException("IllegalArgument \"period\" should larger than 0");
        }
        pingWindow = new IntegerWindow(period);
        fpsWindow = new NumberWindow<>(period);
        bandwidthWindow = new NumberWindow<>(period);

        periodSeconds = period;
        lastHeartbeatMillis = System.currentTimeMillis();
    }

    public HeartbeatDetector() {
        this(DEFAULT_PERIOD_SECONDS);
    }

    private void doHeartbeat(int duration) {
        lastHeartbeatMillis = System.currentTimeMillis();

        // An average is null when its window is empty, for example when onStop follows a heartbeat
        // before any new sample; nulls pass on to tracking and the listener.
        final Integer ping = pingWindow.average();
        final Float fps = fpsWindow.average();
        //scale bandwidth down by 1000
        Float bandwidth = bandwidthWindow.average();
        if (bandwidth != null) {
            // Example: an average of 2,500,000 becomes 2500.0.
            bandwidth = bandwidth / 1000.0F;
        }

        //Clean the window
        pingWindow.clear();
        fpsWindow.clear();
        bandwidthWindow.clear();

        // Do session heartbeat tracking
        if (sessionEntry != null) {
            sessionEntry.setSessionDuration(duration)
                    .setBenchmarkPing(ping)
                    .setBenchmarkBandwidth(bandwidth)
                    .setBenchmarkFps(fps);
            // Do tracking
            try {
                TrackingHelper.report(sessionEntry);
            } catch (NullPointerException e) {
                logger.warn("doSessionHeartbeatTracking tracking exception:", e);
            }
        }

        if (callback != null) {
            callback.onHeartbeat(duration, ping, fps, bandwidth);
        }
    }

    public HeartbeatDetector setListener(HeartbeatCallback.HeartbeatListener listener) {
        this.callback = listener;
        return this;
    }

    public HeartbeatDetector setTracking(SessionHeartbeatEntry entry) {
        this.sessionEntry = entry;
        return this;
    }

    @Override
    public void onStop() {
        // Whole seconds, truncated. Example: 125,400 ms since the last heartbeat gives 125.
        int duration = (int) (System.currentTimeMillis() - lastHeartbeatMillis);
        duration = (int) TimeUnit.MILLISECONDS.toSeconds(duration);
        doHeartbeat(duration);
    }

    @Override
    public void onBenchmark(BenchmarkBean benchmarkBean) {
        if (benchmarkBean != null) {
            pingWindow.add(benchmarkBean.ping.value);
            fpsWindow.add((float) benchmarkBean.fps.value);
            // Video and audio bps are summed into one bandwidth sample.
            bandwidthWindow.add((float) benchmarkBean.bps.value + benchmarkBean.audioBps.value);
            // Each bean adds one entry to all three windows, so they fill together and the ping
            // window alone decides when to emit.
            if (pingWindow.isFull()) {
                // A full window reports periodSeconds as the duration rather than the measured
                // time.
                doHeartbeat(periodSeconds);
            }
        }
    }
}
