package com.galsario.remote.policy;

/**
 * The access policy an enterprise deployment puts on the app. None is installed in this build,
 * so it is off.
 */
public class AccessPolicy {
    private static AccessPolicy instance;

    /** Minutes without input after which a session is ended; 0 for none. */
    private int idleTimeoutMinutes;

    public static boolean isEnabled() {
        return instance != null;
    }

    public static AccessPolicy getInstance() {
        return instance;
    }

    public int getIdleTimeoutMinutes() {
        return idleTimeoutMinutes;
    }
}
