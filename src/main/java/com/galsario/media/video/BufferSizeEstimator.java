/*
 * Contract for sizing a buffer from a capture rectangle, with a version number.
 */
package com.galsario.media.video;

public interface BufferSizeEstimator {
    int getVersion();

    int estimateBufferSize(final int grabRectWidth, final int grabRectHeight, final int estimateTimes);
}
