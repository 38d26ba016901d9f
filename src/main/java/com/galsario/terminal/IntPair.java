package com.galsario.terminal;

/**
 * To easy manipulations with a pair of Integers
 */
public class IntPair {

    /**
     * Both values are final, so a pair cannot change once constructed.
     */
    public final int first;
    public final int second;

    public IntPair(int first, int second) {
        this.first = first;
        this.second = second;
    }
}
