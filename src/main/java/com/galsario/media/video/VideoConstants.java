/*
 * Shared constants: a source-retention marker annotation and two integer format codes.
 */
package com.galsario.media.video;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface VideoConstants {
    @Retention(RetentionPolicy.SOURCE)
    @interface SourceMarker {}


    int FORMAT_A = 1;
    int FORMAT_B = 2;
}
