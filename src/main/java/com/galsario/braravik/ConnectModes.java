/*
 * Three single-bit int constants, 1, 2 and 4, that combine into distinct values with bitwise OR.
 */
package com.galsario.braravik;

public final class ConnectModes {
    public static final int MODE_A = 0b0001;
    public static final int MODE_B = 0b0010 ;
    public static final int MODE_C = 0b0100;

}
