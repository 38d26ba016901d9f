/*
 * Fetches the team list with one TeamListApi request. Step 0 submits it as STEP_LIST, and that
 * step stores the list on SUCCESS when code is 2. The listed failure results, among them 40401,
 * TOKEN_INVALID and FEATURE_DISABLED, call sleep(2000) and store nothing.
 */
package com.galsario.braravik.task;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.ResponseCodes;
import com.galsario.braravik.api.BraravikApi;
import com.galsario.braravik.api.TeamListApi;
import com.galsario.braravik.json.BraravikTeamListJson;
import com.galsario.braravik.response.BraravikResponse;

public class TeamListTask extends RequestTask {

    /**
     * Null until a SUCCESS answer arrives; a failed answer or a code other than 2 keeps the
     * earlier value.
     */
    private BraravikTeamListJson teamList;
    private static final int STEP_LIST = 1;

    public BraravikTeamListJson getTeamList() {
        return teamList;
    }

    public TeamListTask(BraravikClient client) {
        super(client);
    }

    @Override
    protected boolean onResult(int step, BraravikApi api, int code, BraravikResponse response) {
        switch (step) {
            case 0:
                submitRequest(STEP_LIST,new TeamListApi(getContext()));
                break;
            case STEP_LIST:
                if (code == 2) {
                    switch (response.getResult()) {
                        case ResponseCodes.SUCCESS:
                            teamList = (BraravikTeamListJson) response.getData();
                            break;
                        case 40401:
                        case ResponseCodes.FEATURE_DISABLED:
                        case ResponseCodes.ITEM_NOT_FOUND:
                        case ResponseCodes.EXPECTATION_FAILED:
                        case ResponseCodes.UNPROCESSABLE_ENTITY:
                        case ResponseCodes.TOKEN_INVALID:
                            sleep(2000);
                            break;

                    }
                }
                break;
            default:
                break;
        }
        return super.onResult(step, api, code, response);
    }
}
