package com.galsario.recorder;

/**
 * Receives the audio frames of a recorder's audio input, as VideoFrameCallback does the video.
 */
public interface AudioFrameCallback extends StreamCallback<MediaFrame, AudioBufferInfo2> {
}
