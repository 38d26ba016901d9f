/*
 * Three int scan status codes, 0 to 2, listed in a source-retained IntDef so lint can check values
 * annotated with ScanStatusDef.
 */
package com.galsario.remote.session;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface ScanStatus {
    int STATUS_ZERO = 0;
    int STATUS_ONE = 1;
    int STATUS_TWO = 2;

    @IntDef({
            STATUS_ZERO,
            STATUS_ONE,
            STATUS_TWO
    })
    @Retention(RetentionPolicy.SOURCE)
    @interface ScanStatusDef {
    }
}
