/*
 * Sends a create support session request for a session and keeps the returned action data. Step 0
 * turns sessionId into a decimal string, passes action through setChannelId and actionParam
 * through setName, and submits the request under step 1. Step 1 stores the reply data when the
 * status is 2 and the result is SUCCESS. Every step then returns the superclass handler's result.
 */
package com.galsario.braravik.task.src;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.ResponseCodes;
import com.galsario.braravik.api.BraravikApi;
import com.galsario.braravik.api.src.CreateSupportSessionRequest;
import com.galsario.braravik.json.BraravikActionSSJson;
import com.galsario.braravik.response.BraravikResponse;
import com.galsario.braravik.task.RequestTask;

public class SendActionSsTask extends RequestTask {
    private final int sessionId;
    private final String action;
    private final String actionParam;

    private BraravikActionSSJson actionSs;

    public SendActionSsTask(BraravikClient client, int sessionId, String action, String actionParam) {
        super(client);
        this.sessionId = sessionId;
        this.action = action;
        this.actionParam = actionParam;
    }

    /**
     * Null until a step 1 reply has both status 2 and SUCCESS.
     */
    public BraravikActionSSJson getActionSs() {
        return actionSs;
    }

    @Override
    protected boolean onResult(int step, BraravikApi request, int statusCode, BraravikResponse response) {
        switch (step) {
            case 0:
                submitRequest(1, new CreateSupportSessionRequest.CreateSupportSessionBuilder(getContext(), String.valueOf(sessionId))
                        .setChannelId(action)
                        .setName(actionParam)
                        .build());
                break;
            case 1:
                if (statusCode == 2 && response.getResult() == ResponseCodes.SUCCESS) {
                    actionSs = (BraravikActionSSJson) response.getData();
                }
                break;
        }
        return super.onResult(step, request, statusCode, response);
    }
}
