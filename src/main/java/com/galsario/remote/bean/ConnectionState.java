/*
 * Int codes for a connection's state, plus a source-only IntDef that lets lint restrict annotated
 * ints to these four values.
 */
package com.galsario.remote.bean;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface ConnectionState {
    int STATE_UNSET = -1;
    int STATE_OFF = 0;
    int STATE_ON = 1;
    int STATE_CONNECTED = 2;

    @IntDef({
            STATE_UNSET,
            STATE_OFF,
            STATE_ON, STATE_CONNECTED,
    })
    @Retention(RetentionPolicy.SOURCE)
    @interface StateMarker {
    }
}
