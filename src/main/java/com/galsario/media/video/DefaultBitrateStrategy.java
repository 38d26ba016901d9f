/*
 * Picks a bitrate from pixel count in four steps of 2, 4, 8 and 16 million, ignoring the display
 * count.
 */
package com.galsario.media.video;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultBitrateStrategy implements BitrateStrategy {
    private static final Logger logger = LoggerFactory.getLogger("ST-Media");

    @Override
    public int getBitrate(int width, int height, int displays) {
        int bitrate = 2000000;
        // Checks run in ascending order, so each later match overwrites the earlier one, and the
        // comparisons are strict. For example, 1920x1080 (2,073,600) exceeds 921,600 but not
        // 2,088,960 (1920*1088), giving 4,000,000.
        if (width * height > 1280 * 720) {
            bitrate = 4000000;
        }
        if (width * height > 1920 * 1088) {
            bitrate = 8000000;
        }
        if (width * height > 2560 * 1440) {
            bitrate = 16000000;
        }
        return bitrate;
    }
}
