/*
 * Chooses an encoder bitrate from frame size and display count; the nested implementation scales
 * the result with pixel count.
 */
package com.galsario.media.video;

public interface BitrateStrategy {
    int getBitrate(int width, int height, int displays);

    class Rounded implements BitrateStrategy {
        @Override
        public int getBitrate(int width, int height, int displays) {
            // Rounds the pixel count to the nearest million: 1920x1080 gives 2.0736, then
            // floor(2.5736) is 2, so the result is 2,000,000. Frames under 500,000 pixels round to
            // 0, which the max lifts to 1,000,000.
            final int bitrate = (int) Math.floor((width * height) / (1000000f) + 0.5f) * 1000000;
            return Math.max(bitrate, 1000000);
        }
    }
}
