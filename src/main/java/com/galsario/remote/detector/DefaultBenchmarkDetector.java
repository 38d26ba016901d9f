/*
 * Polls a BenchmarkProvider on a java.util.Timer and passes each result to a LiveData and to
 * registered listeners. The listener count drives sampling: when a listener is added and the count
 * is one, a 1000 ms fixed-rate timer starts; removing the last listener cancels it. stop is final,
 * because start refuses to run afterwards. setProvider must come before the first addListener,
 * since start throws without a provider.
 */
package com.galsario.remote.detector;

import androidx.lifecycle.MutableLiveData;

import com.galsario.remote.bean.BenchmarkBean;

import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultBenchmarkDetector implements BenchmarkDetector {

    private final Logger logger = LoggerFactory.getLogger("ST-BenchmarkDetector");

    private static final int INTERVAL_MS = 1000;

    /**
     * Set from the timer thread with postValue, so observers get the newest sample on the main
     * thread and intermediate values may be merged.
     */
    public final MutableLiveData<BenchmarkBean> benchmarkResult = new MutableLiveData<>();

    private BenchmarkProvider provider;
    /**
     * Guarded by its own lock; callbacks run on a snapshot copied under that lock, so a listener
     * can add or remove listeners from inside a callback.
     */
    private final Vector<BenchmarkListener> listeners = new Vector<>();
    private Timer timer;

    /**
     * Set by stop and never cleared, which blocks every later start.
     */
    private boolean stopped;

    @Override
    public int getInterval() {
        return INTERVAL_MS;
    }

    @Override
    public void setProvider(BenchmarkProvider provider) {
        logger.trace("");
        this.provider = provider;
    }

    @Override
    public void addListener(BenchmarkListener listener) {
        logger.trace("");
        synchronized (listeners) {
            if (!listeners.contains(listener)) {
                listeners.addElement(listener);
            }
            // Checked after the add; when the count is one, start runs, and start does nothing and
            // returns false if the timer is already running.
            if (listeners.size() == 1) {
                start(INTERVAL_MS);
            }
        }
    }

    @Override
    public void removeListener(BenchmarkListener listener) {
        logger.trace("");
        synchronized (listeners) {
            listeners.removeElement(listener);
            // Once the last listener leaves, the timer is cancelled; a later addListener can start
            // it again unless stop has been called.
            if (listeners.isEmpty()) {
                stopAndNotify();
            }
        }
    }

    private void stopAndNotify() {
        logger.trace("");
        // Repeated stops are tolerated: with no timer there is nothing to cancel and no onStop is
        // sent.
        if (timer == null) {
            logger.warn("BenchmarkDetector had already stopped");
            return;
        }

        timer.cancel();
        timer = null;
        Object list[];
        synchronized (listeners) {
            // onStop reaches only the listeners still registered at this point.
            list = listeners.toArray();
        }
        for (Object listener : list) {
            ((BenchmarkListener) listener).onStop();
        }
    }

    /**
     * Returns false when already running or after stop, and throws IllegalStateException without a
     * provider.
     */
    @Override
    public synchronized boolean start(int interval) {
        logger.info("interval:{}", interval);
        if (provider == null) {
            throw new IllegalStateException("\"BenchmarkProvider\" haven't assign");
        }
        if (timer != null) {
            logger.warn("BenchmarkDetector had already started");
            return false;
        }
        if (stopped) {
            logger.warn("BenchmarkDetector had already quit, not allow to start again");
            return false;
        }
        timer = new Timer();
        // The first sample is taken at once (delay 0), then every interval ms on the timer's
        // single background thread.
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // Whatever the provider returns, including null, is posted and handed to listeners
                // unchanged.
                final BenchmarkBean benchmarkBean = provider.provide();

                // apply to live data
                benchmarkResult.postValue(benchmarkBean);

                Object list[];
                synchronized (listeners) {
                    list = listeners.toArray();
                }
                for (Object listener : list) {
                    ((BenchmarkListener) listener).onBenchmark(benchmarkBean);
                }
            }
        }, 0, interval);
        return true;
    }

    @Override
    public synchronized void stop() {
        logger.info("BenchmarkDetector stop");
        stopAndNotify();

        stopped = true;
    }
}
