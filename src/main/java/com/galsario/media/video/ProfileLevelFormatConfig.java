/*
 * Adds codec profile and level keys to a format produced upstream, changing that format in place.
 * Requires API 23 because MediaFormat.KEY_LEVEL was added there.
 */
package com.galsario.media.video;

import android.media.MediaFormat;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@RequiresApi(23)
public class ProfileLevelFormatConfig extends BaseFormatConfig {
    private static final Logger LOG = LoggerFactory.getLogger("ST-Media");

    final int profile;
    final int level;

    public ProfileLevelFormatConfig(ChannelInfoProvider.Provider<MediaFormat> provider, int profile, int level) {
        super(provider);
        LOG.trace("profile=0x{} level=0x{}", Integer.toHexString(profile), Integer.toHexString(level));
        this.profile = profile;
        this.level = level;
    }

    @Override
    public MediaFormat transform(@Nullable final MediaFormat in) {
        // A null input passes through as null. Otherwise the same object is modified and returned,
        // so anyone else holding a reference to it also sees the new keys.
        if (in != null) {
            in.setInteger(MediaFormat.KEY_PROFILE, profile);
            in.setInteger(MediaFormat.KEY_LEVEL, level);
        }
        LOG.trace("fmt=<{}>", in);
        return in;
    }
}
