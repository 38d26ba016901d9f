package com.galsario.remote;

/**
 * Interface to get the flag
 */
public interface FlagChecker {
    /**
     * The checkers here treat bitIndex as a zero-based position, not a mask.
     */
    boolean isSet(int bitIndex);
}
