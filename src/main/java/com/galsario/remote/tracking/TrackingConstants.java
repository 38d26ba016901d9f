/*
 * Holds no members, and its private constructor blocks instantiation.
 */
package com.galsario.remote.tracking;

public final class TrackingConstants {
    private TrackingConstants() {
    }
}
