/*
 * Integer client type codes, with a source-only IntDef so lint can check parameters annotated with
 * TypeDef against the three values.
 */
package com.galsario.remote;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface ClientTypes {
    @Retention(RetentionPolicy.SOURCE)
    @IntDef(value = {
            TYPE_NONE,
            TYPE_DESKTOP,
            TYPE_MOBILE
    })
    @interface TypeDef {}

    int TYPE_NONE                       = 0;
    int TYPE_DESKTOP                    = 1;
    int TYPE_MOBILE                     = 2;
}
