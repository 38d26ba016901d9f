/*
 * Declares two single-bit flags with values 1 and 2, and a marker annotation kept only in source.
 */
package com.galsario.video;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface VideoConstants {
    int FLAG_ONE = 1 << 0;
    int FLAG_TWO = 1 << 1;

    @Retention(RetentionPolicy.SOURCE)
    @interface SourceOnlyMarker {}
}
