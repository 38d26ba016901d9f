/*
 * Joins the recorder's stream puller, typed to VideoFormat2 and VideoBufferInfo2, with VideoSink
 * so one object can take pushed stream callbacks; the input mode goes straight to the superclass.
 */
package com.galsario.remote.video.input;

import androidx.annotation.NonNull;

import com.galsario.recorder.MediaInput;
import com.galsario.recorder.StreamInputPuller;
import com.galsario.recorder.VideoBufferInfo2;
import com.galsario.recorder.VideoFormat2;
import com.galsario.remote.video.stream.VideoSink;

public abstract class AbstractVideoRecorder extends StreamInputPuller<VideoFormat2, VideoBufferInfo2> implements VideoSink {
    public AbstractVideoRecorder(@NonNull MediaInput.InputMode mode) {
        super(mode);
    }
}
