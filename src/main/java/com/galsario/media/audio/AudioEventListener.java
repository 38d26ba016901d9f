/*
 * Callback contract for enabled-state changes and integer status reports, with two int constants
 * and a source-only marker.
 */
package com.galsario.media.audio;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface AudioEventListener {
    int VALUE_TWO = 2;
    int VALUE_THIRTY_NINE = 39;

    void onEnabledChanged(boolean enabled);


    void onStatus(int status);


    @Retention(RetentionPolicy.SOURCE)
    @interface SourceRetainedMarker {
    }
}
