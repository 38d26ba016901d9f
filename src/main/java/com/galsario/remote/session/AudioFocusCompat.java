/*
 * Holds a static hook with an empty body, called before API 26 focus requests.
 */
package com.galsario.remote.session;

public final class AudioFocusCompat {
    public static void ensureApi26() {
    }

}
