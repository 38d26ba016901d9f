/*
 * Groups integer status codes into membership tests, each returning true only for the listed
 * values.
 */
package com.galsario.remote.utils;

import android.annotation.SuppressLint;

/**
 * Suppresses the lint check for switches over int-constant annotations.
 */
@SuppressLint("SwitchIntDef")
public class StatusCodes {
    public static boolean isState12Or13(int status) {
        return (status == 12) || (status == 13);
    }

    public static boolean isState2Or13(int status) {
        return (status == 2) || (status == 13);
    }

    public static boolean isState0Or1Or6Or12(int status) {
        return (status == 0) || (status == 1) || (status == 6) || (status == 12);
    }

    public static boolean isState4(int status) {
        return (status == 4);
    }

    public static boolean isState3(int status) {
        return (status == 3);
    }

    /**
     * Accepts the union of the sets in isState0Or1Or6Or12 and isState2Or13: 0, 1, 2, 6, 12 and 13.
     */
    public static boolean isState0To2Or6Or12Or13(int status) {
        return (status == 0) || (status == 1) || (status == 2) || (status == 6) || (status == 12) || (status == 13);
    }

    public static boolean isState3To5Or10(int status) {
        return (status == 3) || (status == 4) || (status == 5) || (status == 10);
    }

    public static boolean isState3To5Or10Alt(int status) {
        return (status == 3) || (status == 4) || (status == 5) || (status == 10);
    }

    /**
     * The order of the comparisons does not matter; the accepted set is 5, 10, 11 and 14.
     */
    public static boolean isState5Or10Or11Or14(int status) {
        return (status == 5) || (status == 14) || (status == 10) || (status == 11);
    }
}
