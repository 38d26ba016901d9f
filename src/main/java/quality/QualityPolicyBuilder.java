package quality;

import app.capability.FpsCapability;
import com.galsario.remote.FlagChecker;
import com.galsario.remote.bean.feature.FeatureManager;

/**
 * The plan's rule for a session's video quality. Flag 0: the quality may be changed, which a
 * personal session always may and a team's session may with paid access. A session that may not
 * is held to a frame rate limit.
 */
public class QualityPolicyBuilder {
    private final FeatureManager features;
    private boolean personal;
    private Integer teamType;

    public QualityPolicyBuilder(FeatureManager features) {
        this.features = features;
    }

    public QualityPolicyBuilder setPersonal(boolean personal) {
        this.personal = personal;
        return this;
    }

    public QualityPolicyBuilder setTeamType(Integer teamType) {
        this.teamType = teamType;
        return this;
    }

    public FlagChecker getFlags() {
        final boolean adjustable = personal || (teamType != null && features != null && features.isAdvancedQuality());
        return bit -> bit == 0 && adjustable;
    }

    public QualityPolicy build() {
        return new QualityPolicy(getFlags().isSet(0) ? null : FpsCapability.FPS_30);
    }
}
