/*
 * Mutable two-int holder whose public fields callers read and write directly; it serializes with
 * Java's default mechanism.
 */
package com.galsario.remote.bean;

import java.io.Serializable;

public class IntPair implements Serializable {
    private static final long serialVersionUID = 1L;

    public int first;
    public int second;

    public IntPair(int first, int second) {
        this.first = first;
        this.second = second;
    }
}
