/*
 * Chooses the audio, video codec, frame rate and video encoding capabilities for the session from
 * team entries held by a FeatureManager. Callers set supportMode and rmmMode through the chaining
 * setters, then call the resolve methods. Those methods read both flags on every call and share no
 * other state. Each resolver follows the same path: pick a team by mode, read a primary or
 * secondary value from its feature set, and fall back to a fixed default when no team qualifies or
 * the value is null.
 */
package app.capability;

import com.galsario.remote.bean.feature.FeatureManager;
import com.galsario.remote.bean.feature.TeamInfo;

public class CapabilityResolver {
    /**
     * Checked first by every resolver; when it is true, rmmMode is ignored.
     */
    private boolean supportMode;
    /**
     * Consulted only when supportMode is false, where it selects rmm_team instead of
     * business_team.
     */
    private boolean rmmMode;
    private final FeatureManager featureSet;

    public CapabilityResolver(FeatureManager featureSet) {
        this.featureSet = featureSet;
    }

    /**
     * In support mode, reads getSecondaryPolicy from support_team if its seat is active, otherwise
     * from business_team if it has available seats. Outside support mode, reads getPrimaryPolicy
     * from rmm_team or business_team when that team's seat is active.
     */
    public AudioCapability resolveAudioCapability() {
        // The default applies when no team qualifies or the policy is null. It is the medium tier,
        // which AudioQuality.fromIndex maps to MEDIUM.
        AudioCapability capability = new AudioCapability(AudioCapability.INDEX_MEDIUM);
        AudioCapability temp;
        if (supportMode) {
            TeamInfo teamInfo = featureSet.getTeam("support_team");
            final boolean seatActive = teamInfo != null && teamInfo.isSeatActive();
            if (seatActive) {
                temp = teamInfo.getFeatureSet().getSecondaryPolicy();
            } else {//fallback to business team
                teamInfo = featureSet.getTeam("business_team");
                // The business fallback tests hasAvailableSeats, not isSeatActive as the
                // support_team test above does.
                if (teamInfo != null && teamInfo.hasAvailableSeats()) {
                    temp = teamInfo.getFeatureSet().getSecondaryPolicy();
                } else {
                    temp = null;
                }
            }
        } else {
            // If the chosen team has no active seat, the result stays at the default, even if the
            // other team would qualify.
            final TeamInfo teamInfo = rmmMode ? featureSet.getTeam("rmm_team") : featureSet.getTeam("business_team");
            final boolean seatActive = teamInfo != null && teamInfo.isSeatActive();
            if (seatActive) {
                temp = teamInfo.getFeatureSet().getPrimaryPolicy();
            } else {
                temp = null;
            }
        }

        // A null result from any path keeps the default, so this method never returns null.
        if (temp != null) {
            capability = temp;
        }
        return capability;
    }

    public VideoCodecCapability resolveVideoCodecCapability() {
        // The default value 1 has only bit 0 set, so isSet(0) is true and isSet is false for every
        // other bit.
        VideoCodecCapability codecCapability = new VideoCodecCapability(1);
        VideoCodecCapability temp;
        if (supportMode) {
            TeamInfo teamInfo = featureSet.getTeam("support_team");
            final boolean seatActive = teamInfo != null && teamInfo.isSeatActive();
            if (seatActive) {
                temp = teamInfo.getFeatureSet().getSecondaryLimit();
            } else {//fallback to business team
                teamInfo = featureSet.getTeam("business_team");
                if (teamInfo != null && teamInfo.hasAvailableSeats()) {
                    temp = teamInfo.getFeatureSet().getSecondaryLimit();
                } else {
                    temp = null;
                }
            }
        } else {
            final TeamInfo teamInfo = rmmMode ? featureSet.getTeam("rmm_team") : featureSet.getTeam("business_team");
            final boolean seatActive = teamInfo != null && teamInfo.isSeatActive();
            if (seatActive) {
                temp = teamInfo.getFeatureSet().getPrimaryLimit();
                // This applies only in the primary path. A null limit together with feature 24
                // yields 5, which sets bits 0 and 2. The support paths have no such fallback.
                if (temp == null && teamInfo.hasFeature(24)) {
                    temp = new VideoCodecCapability(5);
                }
            } else {
                temp = null;
            }
        }

        if (temp != null) {
            codecCapability = temp;
        }
        return codecCapability;
    }

    public FpsCapability resolveFpsCapability() {
        // The default resolves to 30 frames per second through resolveFps.
        FpsCapability capability = new FpsCapability(FpsCapability.INDEX_2);
        FpsCapability temp;
        if (supportMode) {
            TeamInfo teamInfo = featureSet.getTeam("support_team");
            final boolean seatActive = teamInfo != null && teamInfo.isSeatActive();
            if (seatActive) {
                temp = teamInfo.getFeatureSet().getSecondaryQuota();
            } else {//fallback to business team
                teamInfo = featureSet.getTeam("business_team");
                if (teamInfo != null && teamInfo.hasAvailableSeats()) {
                    temp = teamInfo.getFeatureSet().getSecondaryQuota();
                } else {
                    temp = null;
                }
            }
        } else {
            final TeamInfo teamInfo = rmmMode ? featureSet.getTeam("rmm_team") : featureSet.getTeam("business_team");
            final boolean seatActive = teamInfo != null && teamInfo.isSeatActive();
            if (seatActive) {
                temp = teamInfo.getFeatureSet().getPrimaryQuota();
                // Feature 27 without a primary quota yields INDEX_3, which resolveFps maps to 60.
                // For example, business_team active, quota null and feature 27 present gives 60
                // instead of the default 30.
                if (temp == null && teamInfo.hasFeature(27)) {
                    temp = new FpsCapability(FpsCapability.INDEX_3);
                }
            } else {
                temp = null;
            }
        }

        if (temp != null) {
            capability = temp;
        }
        return capability;
    }

    public VideoEncodeCapability resolveVideoCapability() {
        // The default KIND_NONE is 0, so isSet returns false for every flag.
        VideoEncodeCapability videoCapability = new VideoEncodeCapability(VideoEncodeCapability.KIND_NONE);
        VideoEncodeCapability temp;
        if (supportMode) {
            TeamInfo teamInfo = featureSet.getTeam("support_team");
            final boolean seatActive = teamInfo != null && teamInfo.isSeatActive();
            if (seatActive) {
                temp = teamInfo.getFeatureSet().getSecondaryRule();
            } else {//fallback to business team
                teamInfo = featureSet.getTeam("business_team");
                if (teamInfo != null && teamInfo.hasAvailableSeats()) {
                    temp = teamInfo.getFeatureSet().getSecondaryRule();
                } else {
                    temp = null;
                }
            }
        } else {
            final TeamInfo teamInfo = rmmMode ? featureSet.getTeam("rmm_team") : featureSet.getTeam("business_team");
            final boolean seatActive = teamInfo != null && teamInfo.isSeatActive();
            if (seatActive) {
                temp = teamInfo.getFeatureSet().getPrimaryRule();
                // Primary path only: feature 25 without a rule yields KIND_FIRST, value 1, so
                // isSet(0) becomes true.
                if (temp == null && teamInfo.hasFeature(25)) {
                    temp = new VideoEncodeCapability(VideoEncodeCapability.KIND_FIRST);
                }
            } else {
                temp = null;
            }
        }

        if (temp != null) {
            videoCapability = temp;
        }
        return videoCapability;
    }

    /**
     * Returns this so both setters can be chained before a resolve call.
     */
    public CapabilityResolver setRmmMode(boolean rmmMode) {
        this.rmmMode = rmmMode;
        return this;
    }

    public CapabilityResolver setSupportMode(boolean supportMode) {
        this.supportMode = supportMode;
        return this;
    }
}
