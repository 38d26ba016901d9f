/*
 * Two int session kinds, primary 0 and secondary 1, with a source-only marker annotation.
 */
package com.galsario.remote.session;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface SessionKind {
    int KIND_PRIMARY = 0;
    int KIND_SECONDARY = 1;

    @Retention(RetentionPolicy.SOURCE)
    @interface SessionKindMarker {
    }
}
