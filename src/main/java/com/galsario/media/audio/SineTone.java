/*
 * Immutable description of one tone: frequency in hertz, duration in milliseconds and a volume
 * clamped to 0..1, read by the tone generator.
 */
package com.galsario.media.audio;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SineTone {
    private static final Logger logger = LoggerFactory.getLogger("ST-Media");

    private final int durationMillis;
    private final int frequencyHz ;
    private final float volume; /* 0.0~1.0 */

    public SineTone(int frequencyHz, int durationMillis) {
        // Defaults to full volume, 1.0.
        this(frequencyHz, durationMillis, 1.0f);
    }

    public SineTone(int frequencyHz, int durationMillis, float volume) {
        logger.trace("frequency:{}Hz duration:{}ms volume:{}%", frequencyHz, durationMillis, volume * 100.0f);
        this.frequencyHz = frequencyHz;

        this.durationMillis = durationMillis;
        // Clamps the volume to 0..1, e.g. 1.5 becomes 1.0 and -0.2 becomes 0. Frequency and
        // duration are stored unchecked.
        this.volume = Math.max(0, Math.min(1.0f, volume));
    }

    public int getDurationMillis() {
        return durationMillis;
    }

    public int getFrequencyHz() {
        return frequencyHz;
    }

    public float getVolume() {
        return volume;
    }

    @Override
    public String toString() {
        return "SineTone{" +
                "frequencyHz=" + frequencyHz +
                ", durationMillis=" + durationMillis +
                ", volume=" + volume +
                '}';
    }
}
