/*
 * Binds the media input to VideoFormat2 formats and VideoBufferInfo2 frame info.
 */
package com.galsario.recorder;

public interface VideoFrameSource extends MediaInput<VideoFormat2, VideoBufferInfo2>{
}
