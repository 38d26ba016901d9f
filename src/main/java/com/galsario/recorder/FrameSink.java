/*
 * Binds MediaInput's type parameters to MediaFrame and AudioBufferInfo2, adding nothing.
 */
package com.galsario.recorder;

public interface FrameSink extends MediaInput<MediaFrame,AudioBufferInfo2> {

}
