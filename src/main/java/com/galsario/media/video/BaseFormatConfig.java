/*
 * Abstract base for format configs that rewrite a MediaFormat by overriding transform, and the
 * shared source of the AVC and HEVC MIME strings.
 */
package com.galsario.media.video;

import android.media.MediaFormat;

public abstract class BaseFormatConfig extends ChannelInfoProvider.Provider.TransformingProvider<MediaFormat> {
    public static final String AVC_MIME = "video/avc";
    public static final String HEVC_MIME = "video/hevc";

    public BaseFormatConfig() {
        super();
    }

    public BaseFormatConfig(ChannelInfoProvider.Provider<MediaFormat> provider) {
        super(provider);
    }
}
