package com.galsario.recorder;

/**
 * Sharing one instance between audio and video puts both streams on a common timeline.
 */
public interface PtsClock {

    long getOffset();

    long getBaseTime();

    /**
     * return pts based on how it be created
     * Synchronize with audio and video  if use same instance of PtsClock
     */
    long get(long pts) throws IllegalArgumentException;

    long last();
}
