/*
 * Builds a new encoder format from fixed settings and ignores any input: MIME type, size, frame
 * rate, bit rate, key-frame interval and surface color format.
 */
package com.galsario.media.video;

import android.media.MediaCodecInfo.CodecCapabilities;
import android.media.MediaFormat;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@RequiresApi(18)
public class VideoFormatConfig extends BaseFormatConfig {
    private static final Logger LOG = LoggerFactory.getLogger("ST-Media");

    final String mime;
    final int width;
    final int height;
    final int frameRate;
    final int bitRate;
    final int keyFrameInterval;

    /**
     * Uses the implicit no-argument parent constructor, so no upstream provider is supplied.
     */
    public VideoFormatConfig(String mime, int width, int height, int frameRate, int bitRate, int keyFrameInterval) {
        LOG.trace("mime=<{}> width={} height={} frameRate={} bitRate={} keyFrameInterval={}", mime, width, height, frameRate, bitRate, keyFrameInterval);
        this.mime = mime;
        this.width = width;
        this.height = height;
        this.frameRate = frameRate;
        this.bitRate = bitRate;
        this.keyFrameInterval = keyFrameInterval;
    }

    @Override
    public MediaFormat transform(@Nullable final MediaFormat in) {
        // The input is never read, so keys already set on it are not carried over into the result.
        final MediaFormat out = MediaFormat.createVideoFormat(mime, width, height);
        out.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
        out.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
        // KEY_I_FRAME_INTERVAL is in seconds, so a value of 2 at 30 fps asks for a key frame
        // roughly every 60 frames.
        out.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, keyFrameInterval);
        // COLOR_FormatSurface makes the encoder take its frames from an input Surface rather than
        // from buffers; this needs API 18.
        out.setInteger(MediaFormat.KEY_COLOR_FORMAT, CodecCapabilities.COLOR_FormatSurface);
        LOG.trace("fmt=<{}>", out);
        return out;
    }
}
