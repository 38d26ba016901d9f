package com.galsario.remote.audio;

import androidx.annotation.NonNull;

import com.galsario.media.audio.AudioDataSink;
import com.galsario.recorder.AudioBufferInfo2;
import com.galsario.recorder.MediaFrame;
import com.galsario.recorder.StreamInput;
import com.galsario.recorder.StreamInputPuller;

/**
 * Base for recorders that take audio through AudioDataSink callbacks and feed frames to the stream
 * input puller.
 */
public abstract class AudioRecorderBase extends StreamInputPuller<MediaFrame, AudioBufferInfo2> implements AudioDataSink {

    public AudioRecorderBase(@NonNull StreamInput.InputMode mode) {
        super(mode);
    }

    /**
     * Always false here. Subclasses push frames unless they override this.
     */
    public boolean isPullMode() {
        return false;
    }

}
