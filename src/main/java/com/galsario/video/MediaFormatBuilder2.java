package com.galsario.video;

import android.media.MediaFormat;

import androidx.annotation.Nullable;

import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import com.galsario.media.video.FormatBuilder;

/**
 * Implementation of the {@link FormatBuilder} to build a {@link MediaFormat}
 *
 */
public class MediaFormatBuilder2 implements FormatBuilder {

    private final String mimeType;
    private final int width;
    private final int height;

    /**
     * Insertion order decides which key each pop drops: the most recently added key goes first.
     * Putting an existing key again replaces its value but keeps its original position.
     */
    private final Map<String, Object> values = new LinkedHashMap<>();

    /**
     * Number of formats still to pop. It equals the key count plus one for the base format, and 0
     * once everything has been popped.
     */
    private int pendingCount;

    /**
     * Constructor for the builder
     *
     * @param mimeType video mime type for the format, see {@link MediaFormat} for details
     * @param width    video width
     * @param height   video height
     */
    public MediaFormatBuilder2(String mimeType, int width, int height) {
        this.mimeType = mimeType;
        this.width = width;
        this.height = height;

        // With no keys queued, the first pop still yields one format holding only MIME, width and
        // height.
        this.pendingCount = 1;
    }

    /**
     * Queue a key/value data pair and update the pending count
     *
     * @param key   data key
     * @param value data value
     */
    @Override
    public void set(@Nullable String key, @Nullable Object value) {
        // Null keys or values are ignored and do not change the pending count.
        if (key == null || value == null) {
            return;
        }
        values.put(key, value);
        // one base data for MediaFormat.KEY_MIME, MediaFormat.KEY_HEIGHT and MediaFormat.KEY_WIDTH, so +1 more
        pendingCount = values.size() + 1;
    }

    /**
     * Pop a MediaFormat
     *
     * @return a {@link MediaFormat} or {@code null} when none is built
     */
    @Nullable
    @Override
    public MediaFormat pop() {
        final MediaFormat format;
        // Example: put a, put b gives 3; the pops return {a,b}, then {a}, then a base-only format,
        // then null.
        if (pendingCount == 1) {
            // last pop will just create one with MIME, width, and height
            format = MediaFormat.createVideoFormat(this.mimeType, width, height);
            pendingCount--;
        } else if (pendingCount > 1) {
            format = MediaFormat.createVideoFormat(this.mimeType, width, height);

            Iterator<Map.Entry<String, Object>> iterator = values.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, Object> entry = iterator.next();
                final Object value = entry.getValue();
                final int typeCode = ValueTypeCode.getTypeCode(value);
                // Values whose type code matches none of these cases are left out of the format
                // without any error.
                switch (typeCode) {
                    case 1:
                        format.setInteger(entry.getKey(), (Integer) value);
                        break;
                    case 4:
                        format.setString(entry.getKey(), (String) value);
                        break;
                    case 2:
                        format.setLong(entry.getKey(), (Long) value);
                        break;
                    case 3:
                        format.setFloat(entry.getKey(), (Float) value);
                        break;
                    case 5:
                        format.setByteBuffer(entry.getKey(), (ByteBuffer) value);
                        break;
                }
            }
            // Drop the last key so the next pop builds a format with one key fewer
            iterator.remove();

            // This keeps pendingCount equal to the remaining key count plus one, so a later put
            // recomputes it consistently.
            pendingCount--;
        } else {
            format = null;
        }

        return format;
    }

    /**
     * @return number of pending data or format to build
     */
    @Override
    public int size() {
        return pendingCount;
    }

}
