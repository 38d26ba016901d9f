/*
 * Four int status codes, 100 to 103, gathered in a source-retained IntDef so lint can check ints
 * annotated with StatusDef.
 */
package com.galsario.remote.session;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface SessionStatus {

    int CODE_A = 100;
    int CODE_B = 101;
    int CODE_C = 102;
    int CODE_D = 103;

    @IntDef({
            CODE_A,
            CODE_B,
            CODE_C,
            CODE_D
    })
    @Retention(RetentionPolicy.SOURCE)
    @interface StatusDef {
    }
}
