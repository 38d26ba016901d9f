package com.galsario.remote.utils;

import java.nio.ByteBuffer;

public final class BufferUtils {
    private BufferUtils() {
    }

    /**
     * A heap copy of the whole buffer, with the same position, limit and byte order, so offsets
     * into the source stay valid in the copy after the source is reused.
     */
    public static ByteBuffer copy(ByteBuffer source) {
        ByteBuffer all = source.duplicate();
        all.clear();
        ByteBuffer copy = ByteBuffer.allocate(source.capacity()).order(source.order());
        copy.put(all);
        copy.limit(source.limit());
        copy.position(source.position());
        return copy;
    }
}
