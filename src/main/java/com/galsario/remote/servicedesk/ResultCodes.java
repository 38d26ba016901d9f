/*
 * Shared int codes from -1 to 2, plus an annotation kept only in source.
 */
package com.galsario.remote.servicedesk;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface ResultCodes {

    int INVALID = -1;
    int DISABLED = 0;
    int ENABLED = 1;
    int ALTERNATE = 2;

    @Retention(RetentionPolicy.SOURCE)
    @interface SourceMarker {}

}
