/*
 * Two groups of integer codes, each with its own source-only IntDef: TypeDef covers the five modes
 * and StateDef the two alternate states.
 */
package com.galsario.remote;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface ConnectionModes {

    @Retention(RetentionPolicy.SOURCE)
    @IntDef(value = {
            MODE_NONE,
            MODE_PRIMARY,
            MODE_SECONDARY,
            MODE_TERTIARY,
            MODE_QUATERNARY,
    })
    @interface TypeDef {}

    @Retention(RetentionPolicy.SOURCE)
    @IntDef(value = {
            MODE_ALT,
            MODE_ALT_SECONDARY
    })
    @interface StateDef {}

    int MODE_NONE = 0;
    int MODE_PRIMARY = 1;
    int MODE_SECONDARY = 2;
    int MODE_TERTIARY = 3;
    int MODE_QUATERNARY = 4;

    /**
     * These reuse 1 and 2 from the mode group, so a bare int doesn't show which group it belongs
     * to; only the annotations keep them apart.
     */
    int MODE_ALT = 1;
    int MODE_ALT_SECONDARY = 2;
}
