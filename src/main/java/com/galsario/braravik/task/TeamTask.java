/*
 * Fetches one team by the id given at construction. Step 0 submits a TeamApi for teamId as
 * STEP_FETCH, and that step stores the result on SUCCESS when code is 2, or calls sleep(2000) for
 * the listed failures.
 */
package com.galsario.braravik.task;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.ResponseCodes;
import com.galsario.braravik.api.BraravikApi;
import com.galsario.braravik.api.TeamApi;
import com.galsario.braravik.json.BraravikTeamsJson;
import com.galsario.braravik.response.BraravikResponse;

public class TeamTask extends RequestTask {
    /**
     * teamId is stored as given, with no null or empty check, and cannot change later because
     * there is no setter.
     */
    public TeamTask(BraravikClient client, String teamId) {
        super(client);
        this.teamId = teamId;
    }

    private String teamId;
    /**
     * Null until the fetch succeeds.
     */
    private BraravikTeamsJson teams;
    private static final int STEP_FETCH = 1;

    public String getTeamId() {
        return teamId;
    }

    public BraravikTeamsJson getTeams() {
        return teams;
    }

    @Override
    protected boolean onResult(int step, BraravikApi api, int code, BraravikResponse response) {
        // There is no default case, so any other step number goes straight to super.onResult.
        switch (step) {
            case 0:
                submitRequest(STEP_FETCH,new TeamApi(getContext(),teamId));
                break;
            case STEP_FETCH:
                if (code == 2) {
                    switch (response.getResult()) {
                        case ResponseCodes.SUCCESS:
                            teams = (BraravikTeamsJson) response.getData();
                            break;
                        case ResponseCodes.ITEM_NOT_FOUND:
                        case ResponseCodes.INVALID_OR_NOT_ACCESSIBLE:
                        case ResponseCodes.EXPECTATION_FAILED:
                        case ResponseCodes.UNPROCESSABLE_ENTITY:
                        case ResponseCodes.UNAUTHORIZED_WRONG_PASSWORD:
                        case ResponseCodes.ACCOUNT_FORBIDDEN:
                        case ResponseCodes.ACCOUNT_NOT_FOUND:
                            sleep(2000);
                            break;
                    }
                }
                break;
        }
        return super.onResult(step, api, code, response);
    }
}
