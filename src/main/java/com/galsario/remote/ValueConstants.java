/*
 * Holds the string constants "0", "1" and "2" and a marker annotation retained only in source.
 */
package com.galsario.remote;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface ValueConstants {
    String VALUE_0 = "0";
    String VALUE_1 = "1";
    String VALUE_2 = "2";

    @Retention(RetentionPolicy.SOURCE)
    @interface SourceRetention {
    }
}
