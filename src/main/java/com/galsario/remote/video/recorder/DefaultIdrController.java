/*
 * Counts the frames it is told about and asks its listener for a key frame (IDR) whenever the
 * count of non-IDR frames reaches the interval. An IDR frame arriving on its own resets the count,
 * so requests only fill gaps between natural key frames. While paused, every frame is ignored
 * until reset is called; forceIdr requests immediately and ignores pause and count.
 */
package com.galsario.remote.video.recorder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultIdrController implements IdrController {
    private final Logger logger = LoggerFactory.getLogger("ST-Video");
    private int counter;
    private int interval;
    private boolean paused = false;
    private IdrListener listener;

    public DefaultIdrController(int nStartInterval) {
        // A zero start interval selects DEFAULT_IDR_INTERVAL (300 frames); any other value,
        // negative included, is kept as given.
        if (0 == nStartInterval) {
            this.interval = DEFAULT_IDR_INTERVAL;
        } else {
            this.interval = nStartInterval;
        }
    }

    @Override
    public int getInterval() {
        return interval;
    }

    @Override
    public void pause() {
        paused = true;
    }

    @Override
    public void onFrame(boolean idr) {
        if (paused) {
            return;
        }
        if (idr) {
            reset();
            return;
        }

        counter++;
        // Interval must be non-zero, since the modulo throws ArithmeticException on zero. With
        // interval 300, the 300th non-IDR frame since the last reset fires one request, and the
        // counter restarts at 0.
        if (counter % interval == 0) {
            logger.trace("requestIdr");

            // Reading the field once into a local means a concurrent setListener(null) between the
            // check and the call cannot cause a NullPointerException.
            final IdrListener l = listener;
            if (l != null) {
                l.onIdrRequest();
            }
            counter  = 0;
        }
    }

    @Override
    public void forceIdr() {
        final IdrListener l = listener;
        if (l != null) {
            l.onIdrRequest();
        }
    }

    @Override
    public IdrController setListener(IdrListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void setInterval(int newIdrInterval) {
        interval = newIdrInterval;
    }

    @Override
    public void reset() {
        logger.trace("");
        counter = 0;
        // Only reset clears pause, because onFrame returns before its IDR branch while paused.
        paused = false;
    }
}
