/*
 * Upgrades a team's trial with a POST to team_upgrade_trial/<team id> and parses the reply as
 * BraravikUpgradeTrialJson. No form or query parameters are added.
 */
package com.galsario.braravik.api.src;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.api.BraravikApi;
import com.galsario.braravik.executor.BraravikHttpRequest;
import com.galsario.braravik.json.BraravikUpgradeTrialJson;

import java.lang.reflect.Type;
import java.util.Locale;

public class UpgradeTrialRequest extends BraravikApi {

    public UpgradeTrialRequest(BraravikClient braravikClient, String teamId) {
        super(braravikClient);
        // The team id goes into the path without URL encoding, so for team t1 the path is
        // team_upgrade_trial/t1.
        setSubPath(String.format(Locale.US, "team_upgrade_trial/%s", teamId));
    }

    @Override
    public int getApiCode() {
        return 126;
    }

    @Override
    public Type getResponseType() {
        return BraravikUpgradeTrialJson.class;
    }

    @Override
    public String getEndpointName() {
        return "upgrade_trial";
    }

    @Override
    public BraravikHttpRequest.BraravikHttpMethod getHttpMethod() {
        return BraravikHttpRequest.BraravikHttpMethod.POST;
    }
}
