/*
 * Three int constants 1 to 3, plus a source-only IntDef annotation limiting annotated ints to
 * them.
 */
package com.galsario.remote.utils;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface ConstantValues {
    int FIRST = 1;
    int SECOND = 2;
    int THIRD = 3;

    @IntDef({FIRST, SECOND,THIRD})
    @Retention(RetentionPolicy.SOURCE)
    @interface SourceMarker {}
}
