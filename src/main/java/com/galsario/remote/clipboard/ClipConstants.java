/*
 * Integer constants shared by the clipboard code: three source format values, a no-flags value,
 * bit offsets 0 to 9, and one single-bit mask per offset. Some masks are named after content
 * kinds, and SessionClipData and ClipDataUtils switch on those masks as format codes.
 */
package com.galsario.remote.clipboard;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface ClipConstants {
    @Retention(RetentionPolicy.SOURCE)
    @interface SourceFormat {
    }

    @Retention(RetentionPolicy.SOURCE)
    @interface SourceFlags {
    }

    @interface ClipMarker {
    }

    int SOURCE_FORMAT_0 = 0;
    int SOURCE_FORMAT_1 = 1;
    int SOURCE_FORMAT_2 = 2;

    int SOURCE_FLAGS_NONE = 0;

    // Bit offsets 0..9
    int FLAG_BIT_0 = 0;
    int FLAG_BIT_1 = 1;
    int FLAG_BIT_2 = 2;
    int FLAG_BIT_3 = 3;
    int FLAG_BIT_4 = 4;
    int FLAG_BIT_5 = 5;
    int FLAG_BIT_6 = 6;
    int FLAG_BIT_7 = 7;
    int FLAG_BIT_8 = 8;
    int FLAG_BIT_9 = 9;

    // Bit masks 1 << 0 .. 1 << 9
    int FORMAT_TEXT = 0x01;
    int FORMAT_MASK_2 = 0x02;
    int FORMAT_MASK_4 = 0x04;
    /**
     * 0x08 equals 1 << FLAG_BIT_3. Since these masks serve as switch case labels, each value must
     * stay distinct.
     */
    int FORMAT_IMAGE = 0x08;
    int FORMAT_HTML = 0x10;
    int FORMAT_MASK_32 = 0x20;
    int FORMAT_FILE = 0x40;
    int FORMAT_MIME_DESCRIPTION = 0x80;
    int FORMAT_MASK_256 = 0x100;
    int FORMAT_MASK_512 = 0x200;
}
