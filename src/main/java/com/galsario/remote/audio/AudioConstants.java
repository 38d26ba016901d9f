/*
 * Holds two player-type codes and a marker annotation for values that carry them. It also defines
 * an immutable record of category, sample rate and enabled flag, with a provider interface that
 * builds one.
 */
package com.galsario.remote.audio;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

public interface AudioConstants {
    static final int PLAYER_REMOTE     = 1;
    static final int PLAYER_VOICE_CALL = 2;

    /**
     * This annotation has no Retention annotation, so it gets the default class retention and
     * cannot be read through reflection at run time.
     */
    @Target({ElementType.FIELD, ElementType.PARAMETER})
    public @interface PlayerTypeDef {}

    class AudioFormatInfo {
        public final int category;
        public final int sampleRate;
        public final boolean enabled;

        public AudioFormatInfo(int category, int sampleRate, boolean enabled) {
            this.category = category;
            this.sampleRate = sampleRate;
            this.enabled = enabled;
        }

        public interface FormatProvider {
            public AudioFormatInfo create();
        }

    }
}
