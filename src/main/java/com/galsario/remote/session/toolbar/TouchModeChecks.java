package com.galsario.remote.session.toolbar;

public final class TouchModeChecks {

    /**
     * @param mode mode value to test
     * @return true if mode is 0 or 2
     */
    public static boolean isTouchCompatible(int mode){

        // Mode 0 passes both checks; mode 2 passes only this one.
        return mode == 0 || 2 == mode;
    }

    /**
     * @param mode mode value to test
     * @return true if mode is 0 or 1
     */
    public static boolean isGestureCompatible(int mode){

        // Mode 1 passes only this one; any other value fails.
        return mode == 0 || 1 == mode;
    }
}
