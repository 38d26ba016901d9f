package com.galsario.media.video;

import android.media.MediaFormat;

import androidx.annotation.Nullable;

/**
 * Collects the keys of a decoder's MediaFormat: each pop() gives the format with the keys set so
 * far and removes the last one, so a decoder that refuses a format can retry with fewer keys.
 */
public interface FormatBuilder {
    void set(@Nullable String key, @Nullable Object value);

    @Nullable
    MediaFormat pop();

    int size();
}
