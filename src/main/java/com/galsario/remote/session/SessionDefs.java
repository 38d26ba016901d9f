/*
 * Integer constants for modes (-1 to 2) and levels (0 to 2), each with a source-retained marker
 * annotation that is absent from compiled classes.
 */
package com.galsario.remote.session;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface SessionDefs {

    @Retention(RetentionPolicy.SOURCE)
    @interface ModeDef {
    }

    int MODE_NONE = -1;
    int MODE_DEFAULT = 0;
    int MODE_ONE = 1;
    int MODE_TWO = 2;

    @Retention(RetentionPolicy.SOURCE)
    @interface LevelDef {
    }

    int LEVEL_DEFAULT = 0;
    int LEVEL_ONE = 1;
    int LEVEL_TWO = 2;
}
