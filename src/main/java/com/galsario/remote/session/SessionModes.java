/*
 * Defines four integer session mode constants, 0 to 3, and a source-only marker annotation.
 */
package com.galsario.remote.session;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface SessionModes {

    int MODE_ZERO = 0;

    int MODE_ONE = 1;

    int MODE_TWO = 2;

    int MODE_THREE = 3;


    @Retention(RetentionPolicy.SOURCE)
    @interface SessionModesAnnotation {
    }
}
