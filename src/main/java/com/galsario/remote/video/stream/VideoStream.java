/*
 * Declares one video stream that is itself a VideoSink. It takes format and buffer callbacks,
 * keeps sinks by uid plus a set of active sinks, and is driven through start, sendToken, stop and
 * release.
 */
package com.galsario.remote.video.stream;

import androidx.annotation.Nullable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface VideoStream extends VideoSink {

    interface VideoStreamFactory {
        VideoStream create(final int vid);
    }

    /**
     * StatusDef has SOURCE retention, so it is gone at run time.
     */
    interface StatusValues {
        int PAUSED = 0;
        int RUNNING = 1;

        @Retention(RetentionPolicy.SOURCE)
        @interface StatusDef {
        }
    }

    int getId();

    int getStatus();

    @Nullable VideoSink getSink(final String uid);

    void addSink(final String uid, final VideoSink sink);

    void removeSink(final String uid);

    void addActiveSink(VideoSink sink);

    void removeActiveSink(VideoSink sink);

    void start();

    void sendToken();

    void stop();

    void release();
}
