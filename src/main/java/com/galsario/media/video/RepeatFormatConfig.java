/*
 * Sets the repeat-previous-frame delay on a format produced upstream, converting seconds to the
 * microseconds that the key expects. Requires API 19 for that key.
 */
package com.galsario.media.video;

import android.media.MediaFormat;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@RequiresApi(19)
public class RepeatFormatConfig extends BaseFormatConfig {
    private static final Logger LOG = LoggerFactory.getLogger("ST-Media");

    final int repeatIntervalSeconds;

    public RepeatFormatConfig(ChannelInfoProvider.Provider<MediaFormat> provider, int repeatIntervalSeconds) {
        super(provider);
        LOG.trace("repeatInterval=<{}>", repeatIntervalSeconds);
        this.repeatIntervalSeconds = repeatIntervalSeconds;
    }

    @Override
    public MediaFormat transform(@Nullable final MediaFormat in) {
        // Null passes through unchanged. Otherwise the format is changed in place: with 2 seconds
        // the key gets 2,000,000 microseconds, after which a surface-input encoder re-sends the
        // last frame if no new one has arrived.
        if (in != null) {
            in.setLong(MediaFormat.KEY_REPEAT_PREVIOUS_FRAME_AFTER,
                    TimeUnit.SECONDS.toMicros(repeatIntervalSeconds));
        }
        LOG.trace("fmt=<{}>", in);
        return in;
    }
}
