/*
 * Maps a frame's pixel count to a buffer size in four tiers, larger frames getting larger sizes,
 * and reports a fixed version of 1.
 */
package com.galsario.media.video;

import androidx.annotation.RequiresApi;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@RequiresApi(21)
public class ApiBufferSizeEstimator implements BufferSizeEstimator {
    private static final Logger logger = LoggerFactory.getLogger("ST-Media");

    @Override
    public int estimateBufferSize(int width, int height, int rate) {
        int size = 256;
        // Tiers compare width*height against fixed areas: for example, 1920x1080 is 2,073,600,
        // which is above 983,040 (1280*768) and within 2,228,224 (2048*1088), so the result is
        // 1024.
        if (width * height <= 1280 * 768) {
            size = 256;
        } else if (width * height <= 2048 * 1088) {
            size = 1024;
        } else if (width * height <= 4096 * 2176) {
            size = 16 * 1024;
        } else {
            size = 1024 * 1024;
        }

        return size;
    }

    @Override
    public int getVersion() {
        return 1;
    }
}
