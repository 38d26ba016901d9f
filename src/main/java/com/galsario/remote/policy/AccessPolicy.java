package com.galsario.remote.policy;

/**
 * The access policy an enterprise deployment puts on the app. None is installed in this build,
 * so it is off.
 */
public class AccessPolicy {
    private static AccessPolicy instance;

    public static boolean isEnabled() {
        return instance != null;
    }
}
