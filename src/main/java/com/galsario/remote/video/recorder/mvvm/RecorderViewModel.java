/*
 * Drives a Recorder and publishes its progress as LiveData of Resource<RecorderResult>. start
 * prepares the recorder with a callback that posts RUNNING on start, ERROR on each progress report
 * and SUCCESS with the collected file paths on stop, then starts it. setSources must come before
 * start, because the sources are handed to the recorder only then. Video buffers and formats are
 * forwarded to the video source, audio callbacks are ignored, and close simply stops.
 */
package com.galsario.remote.video.recorder.mvvm;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;

import com.galsario.recorder.MediaInput;
import com.galsario.recorder.Recorder;
import com.galsario.remote.audio.AudioBufferInfo;
import com.galsario.remote.audio.AudioFormat;
import com.galsario.remote.audio.AudioRecorderBase;
import com.galsario.remote.video.VideoBufferInfo;
import com.galsario.remote.video.VideoFormat;
import com.galsario.remote.video.input.AbstractVideoRecorder;
import com.galsario.remote.video.stream.VideoSink;

import java.io.Closeable;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RecorderViewModel extends ViewModel implements RecorderViewModelApi, Closeable {

    private final Logger logger = LoggerFactory.getLogger("ST-Video");
    /**
     * Updated with postValue so recorder callbacks may arrive on any thread; a post not yet
     * applied is not visible to getValue in start.
     */
    private final MutableLiveData<Resource<RecorderResult>> state = new MutableLiveData<>();
    /**
     * Filled by onFileCreated and cleared at each start; each result takes a copy.
     */
    private final List<String> outputPaths = new ArrayList<>();

    private AudioRecorderBase audioSource;
    private AbstractVideoRecorder videoSource;

    private final Recorder recorder;
    private long limitSize;

    public RecorderViewModel(Recorder recorder) {
        this.recorder = recorder;
        if (recorder == null) {
            throw new IllegalArgumentException("RecorderViewModel recorder should not null");
        }
    }

    private void startRecording(@NonNull Recorder.FileInfoProvider fileInfoProvider, int maxDurationSec, @Nullable MediaInput audioInput, @Nullable MediaInput videoInput) {
        logger.trace("");
        // Cleared before prepare so paths from an earlier session do not appear in this one's
        // results.
        outputPaths.clear();

        this.recorder.prepare(fileInfoProvider, maxDurationSec, audioInput, videoInput, new Recorder.RecorderCallback() {
            @Override
            public void onStart() {
                state.postValue(Resource.running(RecorderResult.ofRunning(RecorderViewModel.this.limitSize)));
            }

            @Override
            public void onProgress(int progress) {
                // Each progress report is published as an ERROR resource whose errorCode is the
                // reported value, together with the paths created so far.
                state.postValue(Resource.error(RecorderResult.ofError(outputPaths, progress, RecorderViewModel.this.limitSize)));
            }

            @Override
            public void onFileCreated(String filePath) {
                logger.info("output:{}", filePath);
                outputPaths.add(filePath);
            }

            @Override
            public void onStop() {
                // SUCCESS carries every path reported through onFileCreated since this start.
                state.postValue(Resource.success(RecorderResult.ofSuccess(outputPaths, RecorderViewModel.this.limitSize)));
            }
        });

        this.recorder.start();
    }

    @Override
    public void setSources(@Nullable AudioRecorderBase audioSource, @Nullable AbstractVideoRecorder videoSource) {
        this.audioSource = audioSource;
        this.videoSource = videoSource;
    }


    @Override
    public void close() throws IOException {
        logger.trace("+");
        stop();
        logger.trace("-");
    }

    @Override
    synchronized public LiveData<Resource<RecorderResult>> start(@NonNull Recorder.FileInfoProvider fileInfoProvider, int maxDurationSec, long whenFlyMs) {
        logger.trace("");
        Resource<RecorderResult> result = this.state.getValue();
        // A second start while the last posted state is RUNNING is ignored and returns the same
        // LiveData. A null, SUCCESS or ERROR state lets a new session begin.
        if (result != null && result.status == Resource.Status.RUNNING) {
            logger.warn("RecorderViewModel already in running");
        } else {
            this.limitSize = whenFlyMs;
            startRecording(fileInfoProvider, maxDurationSec, audioSource, videoSource);
        }
        return this.state;
    }

    @Override
    public LiveData<Resource<RecorderResult>> get() {
        return state;
    }

    @Override
    public void onFormat(@NonNull AudioFormat audioFormat) {

    }

    @Override
    synchronized public void stop() {
        logger.trace("");
        // Passed to the recorder whatever the current state.
        this.recorder.stop();
    }

    @Override
    public void onBuffer(int frameNumber, @NonNull VideoBufferInfo bufferInfo, ByteBuffer byteBuffer) {
        // The field is read once so a concurrent setSources cannot null it between the check and
        // the call.
        VideoSink videoSource = this.videoSource;
        if (videoSource != null) {
            videoSource.onBuffer(frameNumber, bufferInfo, byteBuffer);
        }
    }

    @Override
    public void onData2(@NonNull AudioBufferInfo info, ByteBuffer data) {

    }

    @Override
    public void onFormat(int format, @NonNull VideoFormat videoFormat) {
        VideoSink videoSource = this.videoSource;
        if (videoSource != null) {
            videoSource.onFormat(format, videoFormat);
        }
    }
}
