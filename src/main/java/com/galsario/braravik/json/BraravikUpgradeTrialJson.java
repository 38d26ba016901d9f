/*
 * Maps two trial time-left values as primitive longs, so a missing key reads as 0, the same as an
 * explicit 0.
 */
package com.galsario.braravik.json;

import com.google.gson.annotations.SerializedName;

public class BraravikUpgradeTrialJson {

    @SerializedName("sba_pro_trial_time_left")
    private long sbaProTrialTimeLeft;
    @SerializedName("srs_premium_trial_time_left")
    private long srsPremiumTrialTimeLeft;

    public long getSbaProTrialTimeLeft() {
        return sbaProTrialTimeLeft;
    }

    public long getSrsPremiumTrialTimeLeft() {
        return srsPremiumTrialTimeLeft;
    }
}
