/*
 * Defines three integer status constants, 0 to 2, with a source-only marker annotation.
 */
package com.galsario.remote.session;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface SessionStatus2 {
    @Retention(RetentionPolicy.SOURCE)
    @interface SessionStatus2Annotation {
    }

    int STATUS_ZERO = 0;

    int STATUS_ONE = 1;

    int STATUS_TWO = 2;
}
