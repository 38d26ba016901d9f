/*
 * Callback pair receiving a stream's format and each frame's info with its buffer.
 */
package com.galsario.recorder;

import androidx.annotation.Nullable;

import java.nio.ByteBuffer;

public interface StreamCallback<F, I> {
    void onFrame(@Nullable I i, ByteBuffer byteBuffer);
    void onFormat3(@Nullable F f);
}
