/*
 * Binds StreamCallback's type parameters to MediaFrame and AudioBufferInfo2, adding nothing.
 */
package com.galsario.recorder;

public interface FrameSource extends StreamCallback<MediaFrame,AudioBufferInfo2> {
}
