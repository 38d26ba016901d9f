package com.galsario.remote.audio;

import androidx.annotation.NonNull;

import com.galsario.recorder.AudioBufferInfo2;
import com.galsario.recorder.MediaFrame;
import com.galsario.recorder.MediaInput;
import com.galsario.recorder.StreamInputPuller;

/**
 * Base for recorders that take audio through com.galsario.media.audio.AudioSink callbacks and feed frames to the stream
 * input puller.
 */
public abstract class AudioRecorderBase extends StreamInputPuller<MediaFrame, AudioBufferInfo2> implements com.galsario.media.audio.AudioSink {

    public AudioRecorderBase(@NonNull MediaInput.InputMode mode) {
        super(mode);
    }

    /**
     * Always false here. Subclasses push frames unless they override this.
     */
    public boolean isPullMode() {
        return false;
    }

}
