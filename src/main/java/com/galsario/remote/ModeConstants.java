/*
 * Two int mode values, none as 0 and all as 1, plus an annotation kept only in source.
 */
package com.galsario.remote;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface ModeConstants {
    @Retention(RetentionPolicy.SOURCE)
    @interface IntModeDef {
    }

    int MODE_NONE = 0;
    int MODE_ALL = 1;
}
