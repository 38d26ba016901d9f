/*
 * Stand-in for the Amazon In-App Purchasing SDK v1 (com.amazon.inapp.purchasing), which no package
 * registry serves. Only the members the app calls. No store is reached: every request is answered
 * FAILED to the registered observer, so nothing is ever bought (unpaid).
 */
package com.amazon.inapp.purchasing;

/** Where the next purchase-updates request starts: an opaque token kept between requests. */
public final class Offset {
    public static final Offset BEGINNING = new Offset("BEGINNING");

    private final String token;

    private Offset(String token) {
        this.token = token;
    }

    public static Offset fromString(String token) {
        return BEGINNING.token.equals(token) ? BEGINNING : new Offset(token);
    }

    @Override
    public String toString() {
        return token;
    }
}
