/*
 * Integer result codes: zero means none, positive values mean success or acceptance, negative
 * values name kinds of failure; the ResultCode annotation is dropped after compilation.
 */
package com.galsario.usb;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface ResultCodes {
    /**
     * Result Code Types
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface ResultCode{}

    int RESULT_NONE = 0;
    int RESULT_OK = 1;
    int RESULT_ACCEPTED = 2;
    int RESULT_ERROR = -1;
    int RESULT_BUSY = -2;
    int RESULT_TIMEOUT = -3;
    int RESULT_CANCELLED = -4;
    int RESULT_NOT_FOUND = -5;
    int RESULT_UNSUPPORTED = -6;
    int RESULT_INVALID = -7;
}
