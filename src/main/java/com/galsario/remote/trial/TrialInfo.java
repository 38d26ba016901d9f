/*
 * Holds the outcome of a trial request: status -1 with no time when unknown, or status 0 with the
 * remaining trial time.
 */
package com.galsario.remote.trial;

import com.galsario.remote.BaseResult;

public class TrialInfo extends BaseResult {
    public Long timeLeft;

    public static TrialInfo createUnknown() {
        return new TrialInfo(-1);
    }

    public static TrialInfo createWithTimeLeft(Long timeLeft) {
        TrialInfo info = new TrialInfo(0);
        info.timeLeft = timeLeft;
        return info;
    }

    public TrialInfo(int status) {
        super(status);
    }
}
