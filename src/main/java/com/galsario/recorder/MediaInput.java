/*
 * Generic source of frames (F) and frame info (I): a StreamCallback can be registered, readFrame
 * and readInfo return them on request, and close ends the source.
 */
package com.galsario.recorder;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.nio.ByteBuffer;

public interface MediaInput<F, I> {

    enum InputMode {
        PUSH,
        PULL
    }

    void setListener(@NonNull StreamCallback<F, I> callback);

    @Nullable F readFrame() throws IllegalStateException;

    @Nullable I readInfo(@NonNull ByteBuffer buffer) throws IllegalStateException;

    void close();
}
