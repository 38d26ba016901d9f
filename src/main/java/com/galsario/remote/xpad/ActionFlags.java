package com.galsario.remote.xpad;

/**
 * Bit values that can be OR-ed together, so 0x03 means both press and release.
 */
public class ActionFlags {
    public static final int FLAG_PRESS = 0x01;
    public static final int FLAG_RELEASE = 0x02;
}
