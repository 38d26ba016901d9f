/*
 * Version 1 estimator that maps the capture area to a buffer size in fixed steps; estimateTimes is
 * not read.
 */
package com.galsario.media.video;

import android.os.Build;

import androidx.annotation.RequiresApi;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@RequiresApi(16)
public class DefaultBufferSizeEstimator implements BufferSizeEstimator {
    private static final Logger LOG = LoggerFactory.getLogger("ST-Media");

    @Override
    public int getVersion() {
        return 1;
    }

    @Override
    public int estimateBufferSize(final int grabRectWidth, final int grabRectHeight, final int estimateTimes) {
        final int kScaleForBufferSizeEstimateOnAPILevel28 = 256;
        // The area is divided by 256 before comparing it with the thresholds. For 1920x1080 this
        // gives 8100, which is above 3600 but not above 8192, so the result is 2048.
        int grabRectEstimateSize = grabRectWidth * grabRectHeight / kScaleForBufferSizeEstimateOnAPILevel28;
        int ret = grabRectEstimateSize > 3600 ? 2048 : 512;
        if (grabRectEstimateSize > 8192) ret = 16384;
        if (grabRectEstimateSize > 22080) ret = 32768;

        // Only on Android 10 and later does an area above 36864 get 131072. For 3840x2160 the area
        // is 32400, so it stays at 32768.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && grabRectEstimateSize > 36864) {
            return 131072;
        }
        return ret;
    }
}
