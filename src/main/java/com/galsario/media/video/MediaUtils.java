package com.galsario.media.video;

import android.media.MediaCodec;

import java.nio.ByteBuffer;

/**
 * Helpers shared by the MediaCodec audio codecs. Final, so it cannot be subclassed.
 */
public final class MediaUtils {

    /**
     * The AAC tables (ISO/IEC 14496-3 sampling frequency index and channel configuration) and the
     * codec's buffers by index.
     */
    public static final class CodecBuffers {
        private static final int[] SAMPLE_RATES = {
                96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000, 7350
        };

        /**
         * A rate outside the table gives 15, the escape value for an explicit frequency.
         */
        public static int getSampleRateIndex(int sampleRate) {
            for (int i = 0; i < SAMPLE_RATES.length; i++) {
                if (SAMPLE_RATES[i] == sampleRate) {
                    return i;
                }
            }
            return 15;
        }

        /**
         * 1 to 6 channels are their own configuration, 8 channels (7.1) is 7; any other count gives
         * 0, defined in the stream itself.
         */
        public static int getChannelConfigIndex(int channelCount) {
            if (channelCount >= 1 && channelCount <= 6) {
                return channelCount;
            }
            return channelCount == 8 ? 7 : 0;
        }

        public static ByteBuffer getInputBuffer(MediaCodec codec, int index) {
            return codec.getInputBuffer(index);
        }

        public static ByteBuffer getOutputBuffer(MediaCodec codec, int index) {
            return codec.getOutputBuffer(index);
        }
    }
}
