/*
 * Writes each key straight into one MediaFormat and records the keys on a stack. The first pop
 * returns the full format, each later pop removes the newest key, down to the bare format, and
 * then pop returns null. Every pop returns the same object, so formats returned earlier change as
 * well. MediaFormat.removeKey needs API 29.
 */
package com.galsario.media.video;

import android.media.MediaFormat;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import java.nio.ByteBuffer;
import java.util.EmptyStackException;
import java.util.Stack;

@RequiresApi(29)
public class StackingFormatBuilder implements FormatBuilder {
    private final Stack<String> pendingKeys = new Stack<>();

    private final MediaFormat format;
    /**
     * depth counts how many pops will still return a format. maxDepth marks the full state, so
     * depth == maxDepth means no key has been removed yet.
     */
    private int depth;
    private int maxDepth;

    public StackingFormatBuilder(String mime, int width, int height) {
        this.format = MediaFormat.createVideoFormat(mime, width, height);
        this.depth = 1;
        this.maxDepth = 1;
    }

    @Override
    public void set(@Nullable String key, @Nullable Object object) {
        if (key == null || object == null) return;
        boolean needCount = true;

        switch (MediaFormatTypes.typeOf(object)) {
            case MediaFormatTypes.kMediaFormatTypeInt32:
                format.setInteger(key, (int) object);
                break;
            case MediaFormatTypes.kMediaFormatTypeInt64:
                format.setLong(key, (long) object);
                break;
            case MediaFormatTypes.kMediaFormatTypeFloat:
                format.setFloat(key, (float) object);
                break;
            case MediaFormatTypes.kMediaFormatTypeString:
                format.setString(key, (String) object);
                break;
            case MediaFormatTypes.kMediaFormatTypeByteBuffer:
                format.setByteBuffer(key, (ByteBuffer) object);
                break;
            default:
                needCount = false;
                break;
        }

        // Each set resets depth to maxDepth, so setting a key after some pops restarts from the
        // full format. A key set twice is pushed twice and takes two pops to clear.
        if (needCount) {
            pendingKeys.push(key);
            depth = pendingKeys.size() + 1;
            maxDepth = pendingKeys.size() + 1;
        }
    }

    @Nullable
    @Override
    public MediaFormat pop() {
        if (depth == maxDepth) {
            depth--;
            return format;
        } else if (depth == 0) {
            return null;
        }

        // Example: setting A then B gives depth 3; pops then return the full format, the format
        // without B, the format without A, and finally null.
        try {
            String key = pendingKeys.pop();
            format.removeKey(key);
        } catch (EmptyStackException ex) {
            // fall-through
        }
        depth--;
        return format;
    }

    @Override
    public int size() {
        return depth;
    }
}
