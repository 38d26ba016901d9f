package com.galsario.remote;

import com.galsario.braravik.json.BraravikFeaturesJson;

import java.util.Observable;

/**
 * The account's teams as the web API last reported them (its features JSON); observers hear of
 * each new report.
 */
public class TeamFeatureManager extends Observable {
    private static final TeamFeatureManager instance = new TeamFeatureManager();

    private BraravikFeaturesJson features;

    public static TeamFeatureManager getInstance() {
        return instance;
    }

    public synchronized void update(BraravikFeaturesJson features) {
        this.features = features;
        setChanged();
        notifyObservers();
    }

    /**
     * The team of that name ("business_team", "support_team", ...) or null when the account has none.
     */
    public synchronized BraravikFeaturesJson.BraravikTeamJson getTeam(String name) {
        if (null == features) return null;
        switch (name) {
            case "business_team":
                return features.getBusinessTeam();
            case "support_team":
                return features.getSupportTeam();
            case "classroom_team":
                return features.getClassroomTeam();
            case "rmm_team":
                return features.getRmmTeam();
            default:
                return null;
        }
    }
}
