/*
 * Stores key/value pairs, and on each pop builds a fresh MediaFormat from the MIME type, the size
 * and the remaining pairs, then drops the newest pair. Successive pops therefore yield formats
 * with fewer keys, down to the bare format, and then null. size reports how many formats pops will
 * still return.
 */
package com.galsario.media.video;

import android.media.MediaFormat;
import android.os.Build;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

@RequiresApi(Build.VERSION_CODES.JELLY_BEAN)
public class MapFormatBuilder implements FormatBuilder {
    private final String mime;
    private final int width;
    private final int height;
    /**
     * Insertion order decides which key each pop drops. Setting an existing key again updates its
     * value but keeps its position and does not raise count.
     */
    private final Map<String, Object> entries = new LinkedHashMap<>();

    /**
     * Starts at 1 for the bare format; set keeps it at the number of entries plus one.
     */
    private int count;

    /**
     * Constructor for {@code MapFormatBuilder}.
     *
     * @param mime   The mime type of the built {@link MediaFormat}.
     * @param width  The width of the built {@code MediaFormat}.
     * @param height The height of the built {@code MediaFormat}.
     */
    public MapFormatBuilder(String mime, int width, int height) {
        this.mime = mime;
        this.width = width;
        this.height = height;
        this.count = 1;
    }

    @Override
    public void set(@Nullable String key, @Nullable Object value) {
        // Null keys or values are ignored. An unsupported value type is accepted here but makes
        // typeOf throw later, during pop.
        if (key == null || value == null) return;
        entries.put(key, value);
        count = entries.size() + 1;
    }

    @Nullable
    @Override
    public MediaFormat pop() {
        // With no entries left, the bare format is returned once and count drops to 0; after that
        // pop returns null.
        if (count == 1) {
            MediaFormat ret = MediaFormat.createVideoFormat(mime, width, height);
            count--;
            return ret;

        } else if (count > 1) {
            MediaFormat ret = MediaFormat.createVideoFormat(mime, width, height);
            Iterator<Map.Entry<String, Object>> iter = entries.entrySet().iterator();

            while  (iter.hasNext()) {
                Map.Entry<String, Object> entry = iter.next();
                switch (MediaFormatTypes.typeOf(entry.getValue())) {
                    case MediaFormatTypes.kMediaFormatTypeInt32:
                        ret.setInteger(entry.getKey(), (int) entry.getValue());
                        break;
                    case MediaFormatTypes.kMediaFormatTypeInt64:
                        ret.setLong(entry.getKey(), (long) entry.getValue());
                        break;
                    case MediaFormatTypes.kMediaFormatTypeFloat:
                        ret.setFloat(entry.getKey(), (float) entry.getValue());
                        break;
                    case MediaFormatTypes.kMediaFormatTypeString:
                        ret.setString(entry.getKey(), (String) entry.getValue());
                        break;
                    case MediaFormatTypes.kMediaFormatTypeByteBuffer:
                        ret.setByteBuffer(entry.getKey(), (ByteBuffer) entry.getValue());
                        break;
                }
            }
            // After the loop the iterator still sits on the last entry, so this removes the most
            // recently inserted key. With A then B set, pops give {A,B}, then {A}, then the bare
            // format, then null.
            iter.remove();
            count--;
            return ret;
        }
        return null;
    }

    @Override
    public int size() {
        return count;
    }
}
