/*
 * Declares the two server mode strings, on-prem and cloud, and an empty source-retained
 * annotation.
 */
package com.galsario.remote;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface ServerMode {
    @Retention(RetentionPolicy.SOURCE)
    @interface ServerModeRef {
    }

    String ON_PREM = "on-prem";
    String CLOUD = "cloud";
}
