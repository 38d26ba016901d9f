/*
 * Interface for deciding whether a reset is needed, based on a vid and a ResetSource.
 */
package com.galsario.remote.video;

public interface ResetCondition {
    public static interface ResetSource {
        boolean isPending();
        long getCount();
    }

    ResetCondition setVid(int vid);
    boolean needsReset();
}
