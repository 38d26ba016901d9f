/*
 * Contract for a recorder view model that also acts as a video and audio sink. Callers set
 * sources, start a session and observe its state, read the same LiveData again through get, and
 * stop.
 */
package com.galsario.remote.video.recorder.mvvm;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;

import com.galsario.recorder.Recorder;
import com.galsario.remote.audio.AudioRecorderBase;
import com.galsario.remote.audio.AudioSink2;
import com.galsario.remote.video.input.AbstractVideoRecorder;
import com.galsario.remote.video.stream.VideoSink;

public interface RecorderViewModelApi extends VideoSink, AudioSink2 {
    void setSources(@Nullable AudioRecorderBase audioSource, @Nullable AbstractVideoRecorder videoSource);

    LiveData<Resource<RecorderResult>> start(@NonNull Recorder.FileInfoProvider fileInfoProvider, int maxDurationSec, long whenFlyMs);

    LiveData<Resource<RecorderResult>> get();

    void stop();
}
