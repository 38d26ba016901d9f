/*
 * Contract for a VideoSink that also keeps one stream per vid. open and close bracket its use, and
 * callbacks receive status and pending events per vid. The setters pass option and display choices
 * on, and getStream returns null for a vid it does not know.
 */
package com.galsario.remote.video;

import androidx.annotation.Nullable;

import com.galsario.remote.video.stream.VideoSink;
import com.galsario.remote.video.stream.VideoStream;

public interface VideoClient extends VideoSink {
    void open();

    void close();

    void addCallback(@Nullable VideoClientCallback callback);

    void removeCallback(@Nullable VideoClientCallback callback);

    @Nullable
    VideoStream getStream(int vid);

    void setOption(int optionId);

    void setDisplayOption(int displayOption);

    void setDisplayIds(int[] dispIds, int dispIdsCount, int displayListOption);

    void requestDisplay(int displayId);

    @Deprecated
    VideoIdSet getIdSet();

    interface VideoClientCallback {
        void onStatus(int vid, int streamStatus);

        void onPending(int vid);
    }

    void setConcurrentClients(long cnt);
}
