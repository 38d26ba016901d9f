/*
 * Uses the same four pixel-count tiers as the default strategy, with lower upper rates of 2, 4, 6
 * and 12 million.
 */
package com.galsario.media.video;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StandardBitrateStrategy implements BitrateStrategy {
    private static final Logger logger = LoggerFactory.getLogger("ST-Media");

    @Override
    public int getBitrate(int width, int height, int displays) {
        int bitrate = 2000000;
        // The comparisons are strict: 2560x1440 is exactly 3,686,400, which is not above the last
        // threshold, so it gets 6,000,000; only larger frames get 12,000,000.
        if (width * height > 1280 * 720) {
            bitrate = 4000000;
        }
        if (width * height > 1920 * 1088) {
            bitrate = 6000000;
        }
        if (width * height > 2560 * 1440) {
            bitrate = 12000000;
        }
        return bitrate;
    }
}
