/*
 * Paces NAL units to real time. After the unit is passed to the next filter, the calling thread
 * sleeps until the unit's microsecond timestamp is due, minus an optional lead time. An anchor
 * maps stream time to System.nanoTime; it is taken when unset and again at every IDR slice, so
 * jumps in the timestamps reset there.
 */
package com.galsario.media.video.nal;

import java.nio.ByteBuffer;
import java.util.concurrent.TimeUnit;

public class ThrottleNalFilter extends NalFilter.DelegatingNalFilter {
    private final long leadTimeNanos;
    private long ptsOffsetNanos;
    private ThrottleListener listener;

    public interface ThrottleListener {
        void onThrottled(long millis);

        void onDelay(long millis);
    }


    public ThrottleNalFilter(NalFilter out) {
        this(out, 0L);
    }

    public ThrottleNalFilter(NalFilter out, long leadTimeMillis) {
        super(out);
        leadTimeNanos = TimeUnit.MILLISECONDS.toNanos(leadTimeMillis);
    }

    @Override
    public FilterResult filter(NalParser.NalUnit nal, ByteBuffer bb, int pos, int len) {
        FilterResult result = super.filter(nal, bb, pos, len);

        long nowNanos = System.nanoTime();
        // nal is used without a null check here.
        if (ptsOffsetNanos == 0L || nal.type == NalParser.NalType.NAL_IDR_SLICE) {
            ptsOffsetNanos = TimeUnit.MICROSECONDS.toNanos(nal.timestamp) - nowNanos;
        }

        // This is how far the unit is ahead of the anchored clock, e.g. a timestamp 40 ms after
        // the anchor unit, reached 10 ms later, gives about 30 ms.
        long ptsForwardNanos = TimeUnit.MICROSECONDS.toNanos(nal.timestamp) - nowNanos - ptsOffsetNanos;

        if (listener != null) {
            // onDelay is reported for every unit, with negative values when the stream is behind.
            listener.onDelay(TimeUnit.NANOSECONDS.toMillis(ptsForwardNanos));
        }

        // Example: with a lead of 100 ms and 140 ms ahead, the thread sleeps 40 ms; anything at or
        // below the lead does not sleep.
        long forwardBackNanos = ptsForwardNanos - leadTimeNanos;
        long forwardBackMillis = TimeUnit.NANOSECONDS.toMillis(forwardBackNanos);
        if (forwardBackMillis > 0L) {
            try {
                Thread.sleep(forwardBackMillis);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }

            if (listener != null) {
                // The planned duration is reported even if the sleep was interrupted early.
                listener.onThrottled(forwardBackMillis);
            }
        }

        return result;
    }

    public void setListener(ThrottleListener listener) {
        this.listener = listener;
    }
}
