/*
 * Three reminder mode constants, ST_INIT, ST_TOAST and ST_DISABLE, with no behaviour of their own.
 */
package com.galsario.remote.detector;

public enum ReminderMode {
    ST_INIT,
    ST_TOAST,
    ST_DISABLE
}
