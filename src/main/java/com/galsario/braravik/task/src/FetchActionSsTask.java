/*
 * Requests updated support session info for a session and channel, passing token as the name, and
 * keeps the returned action data. Step 0 turns both ids into decimal strings, builds the request
 * and submits it under step 1. Step 1 stores the reply data when the status is 2 and the result is
 * SUCCESS. Both steps then hand off to the superclass handler.
 */
package com.galsario.braravik.task.src;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.ResponseCodes;
import com.galsario.braravik.api.BraravikApi;
import com.galsario.braravik.api.src.UpdateSupportSessionInfoRequest;
import com.galsario.braravik.json.BraravikActionSSJson;
import com.galsario.braravik.response.BraravikResponse;
import com.galsario.braravik.task.RequestTask;

public class FetchActionSsTask extends RequestTask {
    private final int sessionId;
    private final int channelId;
    private final String token;

    private BraravikActionSSJson actionSs;

    public FetchActionSsTask(BraravikClient client, int sessionId, int channelId, String token) {
        super(client);
        this.sessionId = sessionId;
        this.channelId = channelId;
        this.token = token;
    }

    /**
     * Returns null until a step 1 reply succeeds, since that is the only place actionSs is
     * assigned.
     */
    public BraravikActionSSJson getActionSs() {
        return actionSs;
    }

    @Override
    protected boolean onResult(int step, BraravikApi request, int statusCode, BraravikResponse response) {
        switch (step) {
            case 0:
                submitRequest(1, new UpdateSupportSessionInfoRequest.UpdateSupportSessionInfoBuilder(getContext(),
                        String.valueOf(sessionId), String.valueOf(channelId))
                        .setName(token)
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
