/*
 * Holds int constants for status and mode values, failures being negative, plus three empty
 * source-only marker annotations.
 */
package com.galsario.remote.session.channel;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface ErrorCodes {
    int STATUS_OK = 0;
    int STATUS_PENDING = 2;
    int STATUS_ACTIVE = 3;
    int STATUS_PAUSED = 4;

    /**
     * Shares value 0 with STATUS_OK, so a compare against either also matches the other.
     */
    int STATUS_NONE = 0;
    int STATUS_FAILED = -1;
    int STATUS_REJECTED = -2;
    int STATUS_TIMEOUT = -3;
    int STATUS_CANCELED = -4;
    int STATUS_INVALID = -5;
    int STATUS_ERROR_100 = -100;
    int STATUS_ERROR_101 = -101;
    int STATUS_ERROR_102 = -102;

    int STATUS_UNKNOWN = -999;

    int MODE_OFF = 0;
    int MODE_ON = 1;
    int MODE_AUTO = 2;

    @Retention(RetentionPolicy.SOURCE)
    @interface StatusDef {

    }

    @Retention(RetentionPolicy.SOURCE)
    @interface ModeDef {

    }

    @Retention(RetentionPolicy.SOURCE)
    @interface AckDef {

    }
}
