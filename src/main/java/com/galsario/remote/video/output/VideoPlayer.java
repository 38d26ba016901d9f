/*
 * Contract for a video sink that can be shown in a container, started with a policy, stopped and
 * closed. Its state moves through the integer PlayerStatus values, which a single registered
 * StatusListener receives.
 */
package com.galsario.remote.video.output;

import android.graphics.Point;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.lifecycle.LiveData;

import com.galsario.remote.video.VideoPolicy;
import com.galsario.remote.video.VideoViewContainer;
import com.galsario.remote.video.stream.VideoSink;

import java.io.Closeable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface VideoPlayer extends VideoSink, Closeable {

    @UiThread
    void attach(VideoViewContainer container);

    int getCodec();

    @UiThread
    void detach(VideoViewContainer container);


    interface PlayerStatus {
        int INIT = 0;
        int STARTED = 1;
        int STOPPED = 2;

        /**
         * Marks int parameters as PlayerStatus values; source retention keeps it to source-level
         * checks.
         */
        @Retention(RetentionPolicy.SOURCE)
        @interface StatusDef {
        }
    }

    interface StatusListener {
        void onStatusChanged(@PlayerStatus.StatusDef int status);
    }

    void setStatusListener(@Nullable StatusListener statusCallback);

    LiveData<Resource> get();


    /**
     * VideoOutputPlayer returns null from start, stop and get, while VideoPlayerViewModel returns
     * its state.
     */
    LiveData<Resource> start(@NonNull VideoPolicy policy);

    @Nullable
    public VideoPolicy getPolicy();


    LiveData<Resource> stop();


    public Point getSize();
}
