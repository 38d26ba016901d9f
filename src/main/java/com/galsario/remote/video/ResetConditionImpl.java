/*
 * Answers whether a reset is needed from a stored vid and a ResetSource's count and pending flag.
 */
package com.galsario.remote.video;

import androidx.annotation.NonNull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ResetConditionImpl implements ResetCondition {
    private final Logger logger = LoggerFactory.getLogger("ST-Video");

    @NonNull
    private final ResetSource source;

    private int vid = 0;
    private boolean pending;

    public ResetConditionImpl(ResetSource source) {
        this.source = source;
    }

    @Override
    public ResetCondition setVid(int id) {
        vid = id;
        return this;
    }

    @Override
    public boolean needsReset() {
        boolean ret = false;
        // The checks run in order and stop at the first that is true, so the source is queried
        // only when vid is 0 or less. For example, vid 0, count 1 and not pending gives false.
        if (vid > 0) {
            ret = true;
        } else if (source.getCount() > 1) {
            ret = true;
        } else if (source.isPending()) {
            ret = true;
        }

        return ret;
    }
}
