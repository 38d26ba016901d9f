/*
 * Builds one MediaFormat from a MIME type and frame size, then yields progressively reduced
 * versions of it through pop. set stores each typed value and pushes its key onto keyStack; pop
 * first returns the format unchanged and then removes the newest key per call. Every set resets
 * both depth counters, so calling set after some pops restarts the sequence with the current
 * format.
 */
package com.galsario.video;

import android.media.MediaFormat;
import android.os.Build;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import java.nio.ByteBuffer;
import java.util.EmptyStackException;
import java.util.Stack;

import com.galsario.media.video.FormatBuilder;

/**
 * FormatBuilder over one MediaFormat. Successive pops give the full format, then the format with set
 * keys removed one at a time, newest first, then null.
 */
@RequiresApi(api = Build.VERSION_CODES.Q)
public class MediaFormatBuilder implements FormatBuilder {
    private final Stack<String> keyStack = new Stack<>();
    private final MediaFormat format;
    /**
     * depth counts the formats pop can still return; when it equals committedDepth the next pop
     * returns the format untouched.
     */
    private int depth;
    private int committedDepth;

    public MediaFormatBuilder(String mimeType, int width, int height) {
        format = MediaFormat.createVideoFormat(mimeType, width, height);
        depth = 1;
        committedDepth = 1;
    }

    @Override
    public void set(@Nullable String key, @Nullable Object value) {
        if (key == null || value == null) {
            return;
        }

        // Codes come from ValueTypeCode: 1 Integer, 2 Long, 3 Float, 4 String, 5 ByteBuffer; an
        // unsupported type throws there.
        switch (ValueTypeCode.getTypeCode(value)) {
            case 1:
                format.setInteger(key, (Integer) value);
                break;
            case 2:
                format.setLong(key, (Long) value);
                break;
            case 3:
                format.setFloat(key, (Float) value);
                break;
            case 4:
                format.setString(key, (String) value);
                break;
            case 5:
                format.setByteBuffer(key, (ByteBuffer) value);
                break;
            default:
                return;
        }

        keyStack.push(key);
        depth = keyStack.size() + 1;
        committedDepth = keyStack.size() + 1;
    }

    @Override
    public @Nullable MediaFormat pop() {
        // The first pop returns the full format; later pops drop the most recently set key
        if (depth == committedDepth) {
            --depth;
            return format;
        }

        // Example with two keys set: depth starts at 3, and pops return the full format, then the
        // format without the second key, then without both, then null.
        if (depth == 0) {
            return null;
        }

        try {
            String key = keyStack.pop();
            format.removeKey(key);
        } catch (EmptyStackException e) {
            // ignore
        }

        --depth;
        return format;
    }

    @Override
    public int size() {
        return depth;
    }
}
