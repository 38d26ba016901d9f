/*
 * Copies ByteBuffer contents into a new heap buffer, a new direct buffer or a buffer the caller
 * supplies, and renders a buffer's remaining bytes as printable ASCII or as hex. Each copy method
 * reads the source from position zero and rewinds it afterwards, so callers find the source at
 * position 0.
 */
package com.galsario.remote.utils;

import java.nio.Buffer;
import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.nio.ReadOnlyBufferException;

public class ByteBufferUtils {
    public static ByteBuffer copy(final ByteBuffer src) throws BufferOverflowException, IllegalArgumentException,
            ReadOnlyBufferException {
        // Capacity matches the source, so put cannot overflow. After flip the copy's limit equals
        // the bytes copied: a source with capacity 16 and limit 10 gives a 16-byte copy whose
        // limit is 10.
        final ByteBuffer dst = ByteBuffer.allocate(src.capacity());

        ((Buffer) src).rewind();

        dst.put(src);
        ((Buffer) src).rewind();

        ((Buffer) dst).flip();

        return dst;
    }

    public static ByteBuffer copyDirect(final ByteBuffer src) throws BufferOverflowException, IllegalArgumentException,
            ReadOnlyBufferException {
        final ByteBuffer dst = ByteBuffer.allocateDirect(src.capacity());

        ((Buffer) src).rewind();

        dst.put(src);
        ((Buffer) src).rewind();

        ((Buffer) dst).flip();

        return dst;
    }

    public static void copyInto(final ByteBuffer src, final ByteBuffer dst) throws BufferOverflowException,
            IllegalArgumentException, ReadOnlyBufferException {
        ((Buffer) src).rewind();

        ((Buffer) dst).clear();
        // Clearing dst first discards its old position and limit, so its full capacity is
        // available. A source limit larger than that capacity throws BufferOverflowException, and
        // a read-only dst throws ReadOnlyBufferException.
        dst.put(src);
        ((Buffer) src).rewind();

        ((Buffer) dst).flip();
    }

    public static String toAsciiString(final ByteBuffer buffer) {
        final StringBuilder builder = new StringBuilder();
        // Reads from the current position to the limit, then restores the position, so the
        // caller's read state is unchanged.
        final int position = buffer.position();

        while (buffer.hasRemaining()) {
            // get returns a signed byte, so values 128 to 255 arrive negative and print as '.'.
            final int value = buffer.get();

            // Filter only ASCII printable characters.
            if (value < 32 || value > 126) {
                builder.append('.');
            } else {
                builder.append((char) value);
            }
        }

        // Restore original position.
        ((Buffer) buffer).position(position);

        return builder.toString();
    }

    public static String toHexString(final ByteBuffer buffer) {
        final StringBuilder builder = new StringBuilder();
        final int position = buffer.position();

        while (buffer.hasRemaining()) {
            // Masking with 0xFF keeps a negative byte to two digits, so -1 prints FF, and trim
            // drops the last separator: bytes 0x0A and 0xFF give "0A FF".
            builder.append(String.format("%02X ", buffer.get() & 0xFF));
        }

        // Restore original position.
        ((Buffer) buffer).position(position);

        return builder.toString().trim();
    }
}
