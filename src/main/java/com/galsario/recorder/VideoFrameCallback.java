/*
 * Binds the stream callback to VideoFormat2 formats and VideoBufferInfo2 frame info.
 */
package com.galsario.recorder;

public interface VideoFrameCallback extends StreamCallback<VideoFormat2, VideoBufferInfo2> {
}
